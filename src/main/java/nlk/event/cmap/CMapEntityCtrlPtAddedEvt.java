package nlk.event.cmap;

import core.base.Module;

/**
 * Notice that a control point was added; it adds no fields to its parent.
 */
public class CMapEntityCtrlPtAddedEvt extends CMapEntityCtrlPtModifiedEvt{
    public CMapEntityCtrlPtAddedEvt(Module source) {super(source);}
    /**
     * Null source; the inherited _ctrlPt, _x and _y start at 0 until set.
     */
    public CMapEntityCtrlPtAddedEvt() {super(null);}
    public CMapEntityCtrlPtAddedEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
