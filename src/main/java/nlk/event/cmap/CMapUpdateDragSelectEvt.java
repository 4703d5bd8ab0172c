package nlk.event.cmap;

import core.base.Module;

/**
 * Request to stretch the selection rectangle to _x, _y.
 */
public class CMapUpdateDragSelectEvt extends CMapEvt{
    public CMapUpdateDragSelectEvt(Module source) {super(source);}
    public CMapUpdateDragSelectEvt() {super(null);}
    public CMapUpdateDragSelectEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
    /**
     * Both stay 0 until the sender assigns the new corner; constructors leave them unset.
     */
    public int _x;
    public int _y;
}
