package edu.uwf.ds.graph;

import java.io.Serializable;

/**
 * The parameters of an automatic layout.
 */
public class AutolayoutParameters implements Serializable, Cloneable
{
    /** True for a hierarchical layout (levels), false for a force-directed one. */
    public boolean _hierarchicalMethod = true;
    /** Hierarchical: levels go from left to right instead of top to bottom. */
    public boolean _horizHierarchy = false;
    /** Hierarchical: longest-path layering, any number of nodes a level (else at most _maxNodesPerLevel). */
    public boolean _lpLayering = true;
    /** Hierarchical: the most nodes on one level when not _lpLayering. */
    public int _maxNodesPerLevel = 8;
    /** Hierarchical: the least space between nodes (pixels). */
    public int _minSpacingX = 25;
    /**
     * _minSpacingX and _minSpacingY are also the gaps removeOverlaps keeps in the force-directed
     * layout.
     */
    public int _minSpacingY = 25;
    /** Hierarchical: the selected nodes are put on the top level. */
    public boolean _selOnTop = false;
    /**
     * _selOnTop holds only while this is true; validateParams clears it otherwise.
     */
    public boolean _selOnTopEnabled = false;
    /** Force-directed: the ideal distance between connected nodes (pixels). */
    public int _forceSpacingParam = 100;
    /** The shape of the lines: 1 straight, 2 polylines, 3 beziers, 4 splines. */
    public int _lineShape = 1;
    /** Lay out the selected nodes only. */
    public boolean _applyToSelOnly = false;
    /**
     * _applyToSelOnly holds only while this is true; validateParams clears it otherwise.
     */
    public boolean _applyToSelOnlyEnabled = false;
    /** Print what the layout does. */
    public boolean _verbose = false;

    /** Brings every parameter within its range. */
    public void validateParams()
    {
        // Changes this object in place rather than returning a copy.
        if (_maxNodesPerLevel < 1)
            _maxNodesPerLevel = 1;
        if (_minSpacingX < 0)
            _minSpacingX = 0;
        if (_minSpacingY < 0)
            _minSpacingY = 0;
        if (_forceSpacingParam < 1)
            _forceSpacingParam = 1;
        // A shape outside 1 to 4 becomes straight lines, which keeps AutoLayout's table index in
        // range.
        if (_lineShape < 1 || _lineShape > 4)
            _lineShape = 1;
        if (!_applyToSelOnlyEnabled)
            _applyToSelOnly = false;
        if (!_selOnTopEnabled)
            _selOnTop = false;
    }

    public Object clone()
    {
        try {
            // A field-by-field copy; every field is a primitive, so the copy changes
            // independently.
            return super.clone();
        } catch (CloneNotSupportedException e) {
            throw new InternalError(e.toString());
        }
    }

    static final private long serialVersionUID = 1L;
}
