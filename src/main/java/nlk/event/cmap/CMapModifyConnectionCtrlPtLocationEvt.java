package nlk.event.cmap;

import core.base.Module;

/**
 * Request to move a control point of a connection; _NodeConnectionPt is the end the point belongs
 * to.
 */
public class CMapModifyConnectionCtrlPtLocationEvt extends CMapModifyEntityCtrlPtLocationEvt{
    public CMapModifyConnectionCtrlPtLocationEvt(Module source) {super(source);}
    public CMapModifyConnectionCtrlPtLocationEvt() {super(null);}
    public CMapModifyConnectionCtrlPtLocationEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
    /**
     * An int that defaults to 0 when the sender leaves it unset, so it is always present.
     */
    public int _NodeConnectionPt;
}
