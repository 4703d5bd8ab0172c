package nlk.event.cmap;

import core.base.Module;

/**
 * Request to remove a control point from a connection; it adds no fields to its parent.
 */
public class CMapRemoveConnectionCtrlPtEvt extends CMapRemoveEntityCtrlPtEvt{
    public CMapRemoveConnectionCtrlPtEvt(Module source) {super(source);}
    /**
     * Passes null up the chain, so the event carries no sending module.
     */
    public CMapRemoveConnectionCtrlPtEvt() {super(null);}
    public CMapRemoveConnectionCtrlPtEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
