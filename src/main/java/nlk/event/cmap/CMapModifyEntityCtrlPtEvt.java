package nlk.event.cmap;

import core.base.Module;

/**
 * Request on control point _ctrlPt of the entity in _ge; _x, _y is its location in map coordinates.
 */
public class CMapModifyEntityCtrlPtEvt extends CMapEntityEvt{
    public CMapModifyEntityCtrlPtEvt(Module source) {super(source);}
    public CMapModifyEntityCtrlPtEvt() {super(null);}
    public CMapModifyEntityCtrlPtEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
    /**
     * All three default to 0, so unset fields name control point 0 at 0, 0.
     */
    public int _ctrlPt;
    public int _x;
    public int _y;
}
