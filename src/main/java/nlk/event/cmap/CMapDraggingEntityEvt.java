package nlk.event.cmap;

import core.base.Module;

import java.awt.event.MouseEvent;

/**
 * Notice that the entity in _ge is being dragged; _mevt is the mouse event of the drag step.
 */
public class CMapDraggingEntityEvt extends CMapEntityEvt{
    public CMapDraggingEntityEvt(Module source) {super(source);}
    public CMapDraggingEntityEvt() {super(null);}
    public CMapDraggingEntityEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
    /**
     * Separate from the _mevt of CMapDroppedEntityEvt, as neither class extends the other; starts
     * null.
     */
    public MouseEvent _mevt;
}
