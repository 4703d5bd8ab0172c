package nlk.event.cmap;

import core.base.Module;

/**
 * Mouse press on a connection; the mouse event is in _mevt and the entity in _ge.
 */
public class CMapMousePressedConnectionEvt extends CMapMousePressedEvt{
    /**
     * Adds no fields; only the type tells a handler that a connection was pressed.
     */
    public CMapMousePressedConnectionEvt(Module source) {super(source);}
    public CMapMousePressedConnectionEvt() {super(null);}
    public CMapMousePressedConnectionEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
