package nlk.event.cmap;

import core.base.Module;

/**
 * Mouse move on a resource link; the mouse event is in _mevt and the entity in _ge.
 */
public class CMapMouseMovedResourceLinkEvt extends CMapMouseMovedEvt{
    /**
     * Adds no fields; only the type tells a handler that the pointer is over a resource link.
     */
    public CMapMouseMovedResourceLinkEvt(Module source) {super(source);}
    public CMapMouseMovedResourceLinkEvt() {super(null);}
    public CMapMouseMovedResourceLinkEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
