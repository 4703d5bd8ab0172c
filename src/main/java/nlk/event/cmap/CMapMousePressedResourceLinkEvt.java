package nlk.event.cmap;

import core.base.Module;

/**
 * Mouse press on a resource link; the mouse event is in _mevt and the entity in _ge.
 */
public class CMapMousePressedResourceLinkEvt extends CMapMousePressedEvt{
    public CMapMousePressedResourceLinkEvt(Module source) {super(source);}
    /**
     * Passes null as the source, so an event made this way carries no sender.
     */
    public CMapMousePressedResourceLinkEvt() {super(null);}
    public CMapMousePressedResourceLinkEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
