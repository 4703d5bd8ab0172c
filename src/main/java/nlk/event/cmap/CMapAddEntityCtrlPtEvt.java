package nlk.event.cmap;

import core.base.Module;

/**
 * Request to add control point _ctrlPt, at _x, _y, to the entity in _ge.
 */
public class CMapAddEntityCtrlPtEvt extends CMapModifyEntityCtrlPtEvt{
    public CMapAddEntityCtrlPtEvt(Module source) {super(source);}
    /**
     * Source stays null; the sender sets the inherited point and location fields afterwards.
     */
    public CMapAddEntityCtrlPtEvt() {super(null);}
    public CMapAddEntityCtrlPtEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
