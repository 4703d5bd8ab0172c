package nlk.event.cmap;

import core.base.Module;

/**
 * Mouse release on a resource group; the mouse event is in _mevt and the entity in _ge.
 */
public class CMapMouseReleasedResourceGroupEvt extends CMapMouseReleasedEvt{
    public CMapMouseReleasedResourceGroupEvt(Module source) {super(source);}
    /**
     * With no arguments the source is null, so the event records no posting module.
     */
    public CMapMouseReleasedResourceGroupEvt() {super(null);}
    public CMapMouseReleasedResourceGroupEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
