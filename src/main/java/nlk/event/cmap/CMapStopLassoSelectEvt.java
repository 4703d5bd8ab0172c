package nlk.event.cmap;

import core.base.Module;

/**
 * Request to close the lasso at _x, _y and select what it holds.
 */
public class CMapStopLassoSelectEvt extends CMapEvt{
    public CMapStopLassoSelectEvt(Module source) {super(source);}
    public CMapStopLassoSelectEvt() {super(null);}
    public CMapStopLassoSelectEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
    /**
     * Both stay 0 until the sender assigns the closing point.
     */
    public int _x;
    public int _y;
}
