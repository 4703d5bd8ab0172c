package nlk.event.cmap;

import core.base.Module;

/**
 * Mouse click on a resource link; the mouse event is in _mevt and the entity in _ge.
 */
public class CMapMouseClickedResourceLinkEvt extends CMapMouseClickedEvt{
    /**
     * Adds no fields; only the event type tells a handler that a resource link was hit.
     */
    public CMapMouseClickedResourceLinkEvt(Module source) {super(source);}
    public CMapMouseClickedResourceLinkEvt() {super(null);}
    public CMapMouseClickedResourceLinkEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
