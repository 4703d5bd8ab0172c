package nlk.event.cmap;

import core.base.Module;

/**
 * Mouse release on a connection; the mouse event is in _mevt and the entity in _ge.
 */
public class CMapMouseReleasedConnectionEvt extends CMapMouseReleasedEvt{
    public CMapMouseReleasedConnectionEvt(Module source) {super(source);}
    public CMapMouseReleasedConnectionEvt() {super(null);}
    /**
     * Forwards viewModeChange unchanged to the parent; the shorter constructors do not pass it.
     */
    public CMapMouseReleasedConnectionEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
