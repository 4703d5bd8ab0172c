package nlk.event.cmap;

import core.base.Module;

/**
 * Request to add _x, _y to the lasso being drawn.
 */
public class CMapUpdateLassoSelectEvt extends CMapEvt{
    public CMapUpdateLassoSelectEvt(Module source) {super(source);}
    public CMapUpdateLassoSelectEvt() {super(null);}
    public CMapUpdateLassoSelectEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
    /**
     * Both default to 0; the sender sets the point after construction.
     */
    public int _x;
    public int _y;
}
