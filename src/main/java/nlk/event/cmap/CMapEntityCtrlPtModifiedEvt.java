package nlk.event.cmap;

import core.base.Module;

/**
 * Notice that control point _ctrlPt of the entity in _ge changed; _x, _y is its location.
 */
public class CMapEntityCtrlPtModifiedEvt extends CMapEntityModifiedEvt{
    public CMapEntityCtrlPtModifiedEvt(Module source) {super(source);}
    public CMapEntityCtrlPtModifiedEvt() {super(null);}
    public CMapEntityCtrlPtModifiedEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
    /**
     * Default 0; the added, moved and removed subclasses all share these three fields.
     */
    public int _ctrlPt;
    public int _x;
    public int _y;
}
