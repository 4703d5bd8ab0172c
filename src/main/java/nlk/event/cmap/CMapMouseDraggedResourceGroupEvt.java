package nlk.event.cmap;

import core.base.Module;

/**
 * Mouse drag on a resource group; the mouse event is in _mevt and the entity in _ge.
 */
public class CMapMouseDraggedResourceGroupEvt extends CMapMouseDraggedEvt{
    /**
     * Adds no fields; only the event type tells a handler that a resource group was dragged.
     */
    public CMapMouseDraggedResourceGroupEvt(Module source) {super(source);}
    public CMapMouseDraggedResourceGroupEvt() {super(null);}
    public CMapMouseDraggedResourceGroupEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
