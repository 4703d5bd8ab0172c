package nlk.event.cmap;

import core.base.Module;

/**
 * Mouse release on a resource link; the mouse event is in _mevt and the entity in _ge.
 */
public class CMapMouseReleasedResourceLinkEvt extends CMapMouseReleasedEvt{
    public CMapMouseReleasedResourceLinkEvt(Module source) {super(source);}
    /**
     * Same as the one-argument form called with null; no sender is recorded.
     */
    public CMapMouseReleasedResourceLinkEvt() {super(null);}
    public CMapMouseReleasedResourceLinkEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
