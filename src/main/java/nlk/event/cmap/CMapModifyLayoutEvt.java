/*
 * A layout request names its target map either through the inherited _cmapComp, optionally with
 * the previous layout, or through _gcmap with no previous layout.
 */
package nlk.event.cmap;

import core.base.Module;

import nlk.autolayout.RestoreInfoCMapLayout;
import nlk.base.GraphicalConceptMap;
import nlk.util.CMapComponent;

/**
 * Request to apply the layout _newLayout to a map; _prvLayout is the layout it replaces, if known.
 */
public class CMapModifyLayoutEvt extends CMapEvt{
    public CMapModifyLayoutEvt(Module source) {super(source);}
    public CMapModifyLayoutEvt() {super(null);}
    public CMapModifyLayoutEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
    /**
     * Leaves _gcmap null and _bViewModeChange false.
     */
    public CMapModifyLayoutEvt(Module source, CMapComponent cmapComp, RestoreInfoCMapLayout newLayout, RestoreInfoCMapLayout prvLayout) {
	super(source);
	_cmapComp = cmapComp;
	_newLayout = newLayout;
	_prvLayout = prvLayout;
    }
    /**
     * Leaves _cmapComp and _prvLayout null, so handlers must take the target from _gcmap.
     */
    public CMapModifyLayoutEvt(Module source, GraphicalConceptMap gcmap, RestoreInfoCMapLayout newLayout) {
	super(source);
	_gcmap = gcmap;
	_newLayout = newLayout;
    }
    public RestoreInfoCMapLayout _newLayout;
    public RestoreInfoCMapLayout _prvLayout;
    public GraphicalConceptMap _gcmap;
}
