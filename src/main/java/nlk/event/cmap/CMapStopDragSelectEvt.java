package nlk.event.cmap;

import core.base.Module;

/**
 * Request to end the rectangle selection at _x, _y.
 */
public class CMapStopDragSelectEvt extends CMapEvt{
    public CMapStopDragSelectEvt(Module source) {super(source);}
    public CMapStopDragSelectEvt() {super(null);}
    public CMapStopDragSelectEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
    /**
     * Default to 0 until set; no constructor takes the end point.
     */
    public int _x;
    public int _y;
}
