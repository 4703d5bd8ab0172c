package nlk.event.cmap;

import core.base.Module;

/**
 * Mouse drag on a connection control point; the mouse event is in _mevt and _ctrlPt is the index of
 * the control point.
 */
public class CMapMouseDraggedConnectionCtrlPtEvt extends CMapMouseDraggedEvt{
    public CMapMouseDraggedConnectionCtrlPtEvt(Module source) {super(source);}
    public CMapMouseDraggedConnectionCtrlPtEvt() {super(null);}
    public CMapMouseDraggedConnectionCtrlPtEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
    /**
     * Defaults to 0 if the sender never sets it; no constructor assigns it.
     */
    public int _ctrlPt;
}
