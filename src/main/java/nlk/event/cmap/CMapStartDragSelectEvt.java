package nlk.event.cmap;

import core.base.Module;

/**
 * Request to start a rectangle selection at _x, _y.
 */
public class CMapStartDragSelectEvt extends CMapEvt{
    public CMapStartDragSelectEvt(Module source) {super(source);}
    public CMapStartDragSelectEvt() {super(null);}
    public CMapStartDragSelectEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
    /**
     * Both default to 0 until the sender sets them; no constructor takes them.
     */
    public int _x;
    public int _y;
}
