package nlk.event.cmap;

import core.base.Module;

/**
 * Request to start a lasso selection at _x, _y.
 */
public class CMapStartLassoSelectEvt extends CMapEvt{
    public CMapStartLassoSelectEvt(Module source) {super(source);}
    public CMapStartLassoSelectEvt() {super(null);}
    public CMapStartLassoSelectEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
    /**
     * Both stay 0 until assigned; the constructors do not take the point.
     */
    public int _x;
    public int _y;
}
