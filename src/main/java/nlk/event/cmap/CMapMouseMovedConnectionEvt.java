package nlk.event.cmap;

import core.base.Module;

/**
 * Mouse move on a connection; the mouse event is in _mevt and the entity in _ge.
 */
public class CMapMouseMovedConnectionEvt extends CMapMouseMovedEvt{
    /**
     * Adds no fields; only the type tells a handler that the pointer is over a connection.
     */
    public CMapMouseMovedConnectionEvt(Module source) {super(source);}
    public CMapMouseMovedConnectionEvt() {super(null);}
    public CMapMouseMovedConnectionEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
