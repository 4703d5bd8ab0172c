package nlk.event.cmap;

import core.base.Module;
import core.event.ModuleEvt;

import java.awt.Point;
import java.util.Vector;

import nlk.base.GraphicalEntity;
import nlk.util.CMapComponent;

/**
 * Request to link the resources in _folderEntries to _ge, or to add them at _pt, in the map in
 * _cmc.
 */
public class CMapAddResourcesEvt extends ModuleEvt{
    public CMapAddResourcesEvt(Module source) {super(source);}
    public CMapAddResourcesEvt() {super(null);}
    /**
     * Keeps the given references without copying them, so later changes to the vector or the point
     * show through this event; null arguments stay null.
     */
    public CMapAddResourcesEvt(Module source, Vector folderEntries, GraphicalEntity ge, CMapComponent cmc, Point pt) {
	super(source);
	_folderEntries = folderEntries;
	_ge = ge;
	_cmc = cmc;
	_pt = pt;
    }
    public Vector _folderEntries;
    public GraphicalEntity _ge;
    public CMapComponent _cmc;
    public Point _pt;
}
