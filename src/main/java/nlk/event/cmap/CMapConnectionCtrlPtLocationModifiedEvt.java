package nlk.event.cmap;

import core.base.Module;

/**
 * Notice that a control point of a connection moved; _NodeConnectionPt is the end it belongs to.
 */
public class CMapConnectionCtrlPtLocationModifiedEvt extends CMapEntityCtrlPtLocationModifiedEvt{
    public CMapConnectionCtrlPtLocationModifiedEvt(Module source) {super(source);}
    public CMapConnectionCtrlPtLocationModifiedEvt() {super(null);}
    public CMapConnectionCtrlPtLocationModifiedEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
    /**
     * Starts at 0 until set; the inherited _ctrlPt, _x and _y describe the point itself.
     */
    public int _NodeConnectionPt;
}
