package nlk.event.cmap;

import core.base.Module;

/**
 * Mouse drag on a resource link; the mouse event is in _mevt and the entity in _ge.
 */
public class CMapMouseDraggedResourceLinkEvt extends CMapMouseDraggedEvt{
    /**
     * Adds no fields; only the event type tells a handler that a resource link was dragged.
     */
    public CMapMouseDraggedResourceLinkEvt(Module source) {super(source);}
    public CMapMouseDraggedResourceLinkEvt() {super(null);}
    public CMapMouseDraggedResourceLinkEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
