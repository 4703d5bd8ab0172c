package nlk.event.cmap;

import core.base.Module;

/**
 * Notice that control point _ctrlPt of the connection in _ge was dropped at _x, _y.
 */
public class CMapDroppedConnectionCtrlPointEvt extends CMapDroppedEntityEvt{
    public CMapDroppedConnectionCtrlPointEvt(Module source) {super(source);}
    public CMapDroppedConnectionCtrlPointEvt() {super(null);}
    public CMapDroppedConnectionCtrlPointEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
    /**
     * These start at 0, so an unset event reads as point 0 dropped at 0, 0.
     */
    public int _ctrlPt;
    public int _x;
    public int _y;
}
