package nlk.event.cmap;

import core.base.Module;

/**
 * Request to move control point _ctrlPt of the entity in _ge to _x, _y.
 */
public class CMapModifyEntityCtrlPtLocationEvt extends CMapModifyEntityCtrlPtEvt{
    /**
     * Adds nothing; a test for CMapModifyEntityCtrlPtEvt matches it too, so test this type first.
     */
    public CMapModifyEntityCtrlPtLocationEvt(Module source) {super(source);}
    public CMapModifyEntityCtrlPtLocationEvt() {super(null);}
    public CMapModifyEntityCtrlPtLocationEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
