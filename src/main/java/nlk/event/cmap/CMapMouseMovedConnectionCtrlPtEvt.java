package nlk.event.cmap;

import core.base.Module;

/**
 * Mouse move on a connection control point; the mouse event is in _mevt and _ctrlPt is the index of
 * the control point.
 */
public class CMapMouseMovedConnectionCtrlPtEvt extends CMapMouseMovedEvt{
    public CMapMouseMovedConnectionCtrlPtEvt(Module source) {super(source);}
    public CMapMouseMovedConnectionCtrlPtEvt() {super(null);}
    public CMapMouseMovedConnectionCtrlPtEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
    /**
     * Defaults to 0 if the sender never sets it; no constructor assigns it.
     */
    public int _ctrlPt;
}
