package nlk.event.cmap;

import core.base.Module;

/**
 * Request to add a connection, given in the inherited _ge, to the map in _cmapComp.
 */
public class CMapAddConnectionEvt extends CMapAddEntityEvt{
    public CMapAddConnectionEvt(Module source) {super(source);}
    /**
     * Needed to deserialize the event and to register handlers; no sender.
     */
    public CMapAddConnectionEvt() {super(null);}
    public CMapAddConnectionEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
