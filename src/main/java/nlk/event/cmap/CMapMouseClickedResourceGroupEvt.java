package nlk.event.cmap;

import core.base.Module;

/**
 * Mouse click on a resource group; the mouse event is in _mevt and the entity in _ge.
 */
public class CMapMouseClickedResourceGroupEvt extends CMapMouseClickedEvt{
    /**
     * Adds no fields; only the event type tells a handler that a resource group was hit.
     */
    public CMapMouseClickedResourceGroupEvt(Module source) {super(source);}
    public CMapMouseClickedResourceGroupEvt() {super(null);}
    public CMapMouseClickedResourceGroupEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
