package nlk.event.cmap;

import core.base.Module;

/**
 * Mouse move on a resource group; the mouse event is in _mevt and the entity in _ge.
 */
public class CMapMouseMovedResourceGroupEvt extends CMapMouseMovedEvt{
    /**
     * Adds no fields; only the event type tells a handler that the pointer is over a resource
     * group.
     */
    public CMapMouseMovedResourceGroupEvt(Module source) {super(source);}
    public CMapMouseMovedResourceGroupEvt() {super(null);}
    public CMapMouseMovedResourceGroupEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
