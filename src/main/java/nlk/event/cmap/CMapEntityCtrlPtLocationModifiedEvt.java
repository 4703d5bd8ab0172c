package nlk.event.cmap;

import core.base.Module;

/**
 * Notice that a control point moved; it adds no fields to its parent.
 */
public class CMapEntityCtrlPtLocationModifiedEvt extends CMapEntityCtrlPtModifiedEvt{
    public CMapEntityCtrlPtLocationModifiedEvt(Module source) {super(source);}
    /**
     * Base of the connection variant, which adds _NodeConnectionPt; a null source keeps
     * permissions required.
     */
    public CMapEntityCtrlPtLocationModifiedEvt() {super(null);}
    public CMapEntityCtrlPtLocationModifiedEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
