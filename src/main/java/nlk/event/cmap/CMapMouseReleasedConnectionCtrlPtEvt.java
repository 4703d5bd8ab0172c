package nlk.event.cmap;

import core.base.Module;

/**
 * Mouse release on a connection control point; the mouse event is in _mevt and _ctrlPt is the index
 * of the control point.
 */
public class CMapMouseReleasedConnectionCtrlPtEvt extends CMapMouseReleasedEvt{
    public CMapMouseReleasedConnectionCtrlPtEvt(Module source) {super(source);}
    public CMapMouseReleasedConnectionCtrlPtEvt() {super(null);}
    public CMapMouseReleasedConnectionCtrlPtEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
    /**
     * No constructor sets this; it stays 0 until the sender assigns the index.
     */
    public int _ctrlPt;
}
