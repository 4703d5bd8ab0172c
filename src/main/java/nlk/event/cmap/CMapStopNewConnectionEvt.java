package nlk.event.cmap;

import core.base.Module;

/**
 * Request to stop drawing the new connection; _iReason tells why.
 */
public class CMapStopNewConnectionEvt extends CMapEntityEvt{
    public CMapStopNewConnectionEvt(Module source) {super(source);}
    public CMapStopNewConnectionEvt() {super(null);}
    public CMapStopNewConnectionEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
    /**
     * Defaults to 0 until the sender assigns it; no constructor takes the reason.
     */
    public int _iReason;
}
