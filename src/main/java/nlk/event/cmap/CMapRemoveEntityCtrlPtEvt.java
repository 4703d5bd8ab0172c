package nlk.event.cmap;

import core.base.Module;

/**
 * Request to remove control point _ctrlPt from the entity in _ge.
 */
public class CMapRemoveEntityCtrlPtEvt extends CMapModifyEntityCtrlPtEvt{
    public CMapRemoveEntityCtrlPtEvt(Module source) {super(source);}
    public CMapRemoveEntityCtrlPtEvt() {super(null);}
    /**
     * Forwards viewModeChange unchanged; _ctrlPt and _ge come from the parent, set by the sender.
     */
    public CMapRemoveEntityCtrlPtEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
