package nlk.event.cmap;

import core.base.Module;

/**
 * Notice that a control point was removed; it adds no fields to its parent.
 */
public class CMapEntityCtrlPtRemovedEvt extends CMapEntityCtrlPtModifiedEvt{
    public CMapEntityCtrlPtRemovedEvt(Module source) {super(source);}
    /**
     * Null source; the one-argument chain ends in CMapDSChangedEvt, so _bRequiresPerms is true.
     */
    public CMapEntityCtrlPtRemovedEvt() {super(null);}
    public CMapEntityCtrlPtRemovedEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
