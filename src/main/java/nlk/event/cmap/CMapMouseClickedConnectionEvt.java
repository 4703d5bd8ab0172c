package nlk.event.cmap;

import core.base.Module;

/**
 * Mouse click on a connection; the mouse event is in _mevt and the entity in _ge.
 */
public class CMapMouseClickedConnectionEvt extends CMapMouseClickedEvt{
    /**
     * Adds no fields; only the type tells a handler that a connection was hit.
     */
    public CMapMouseClickedConnectionEvt(Module source) {super(source);}
    public CMapMouseClickedConnectionEvt() {super(null);}
    public CMapMouseClickedConnectionEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
