package nlk.event.cmap;

import core.base.Module;

/**
 * Request to add a control point to a connection; it adds no fields to its parent.
 */
public class CMapAddConnectionCtrlPtEvt extends CMapAddEntityCtrlPtEvt{
    public CMapAddConnectionCtrlPtEvt(Module source) {super(source);}
    /**
     * Needed to deserialize the event and to register handlers; no sender.
     */
    public CMapAddConnectionCtrlPtEvt() {super(null);}
    public CMapAddConnectionCtrlPtEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
