package nlk.event.cmap;

import core.base.Module;
import core.event.ModuleEvt;

import java.awt.dnd.DropTargetDropEvent;

import nlk.base.GraphicalEntity;
import nlk.util.CMapComponent;

/**
 * Something was dropped on a map: _dtde is the drop, _ge the entity under it; the handler that
 * takes it sets _bWasHandledAlready.
 */
public class CMapDroppedObjectEvt extends ModuleEvt{
    public CMapDroppedObjectEvt(Module source) {super(source);}
    public CMapDroppedObjectEvt() {super(null);}
    /**
     * Not a CMapEvt, so the map goes in its own _cmc.
     */
    public CMapDroppedObjectEvt(Module source, DropTargetDropEvent dtde, GraphicalEntity ge, CMapComponent cmc) {
	super(source);
	_dtde = dtde;
	_ge = ge;
	_cmc = cmc;
    }
    public DropTargetDropEvent _dtde;
    public GraphicalEntity _ge;
    public CMapComponent _cmc;
    /**
     * Starts false; the handler that takes the drop sets it so later handlers can skip it.
     */
    public boolean _bWasHandledAlready = false;
}
