package nlk.event.cmap;

import core.base.Module;

/**
 * Mouse drag on a connection; the mouse event is in _mevt and the entity in _ge.
 */
public class CMapMouseDraggedConnectionEvt extends CMapMouseDraggedEvt{
    /**
     * Adds no fields; only the type tells a handler that a connection was dragged.
     */
    public CMapMouseDraggedConnectionEvt(Module source) {super(source);}
    public CMapMouseDraggedConnectionEvt() {super(null);}
    public CMapMouseDraggedConnectionEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
