package nlk.event.cmap;

import core.base.Module;

/**
 * Drag event for a connection; it adds no state to the parent dragging event.
 */
public class CMapDraggingConnectionEvt extends CMapDraggingEntityEvt{
    public CMapDraggingConnectionEvt(Module source) {super(source);}
    public CMapDraggingConnectionEvt() {super(null);}
    /**
     * Forwards viewModeChange; the inherited _mevt carries the drag step.
     */
    public CMapDraggingConnectionEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
