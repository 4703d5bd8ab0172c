package nlk.event.cmap;

import core.base.Module;

/**
 * Notice that a resource group was added; the entity is in the inherited _ge.
 */
public class CMapResourceGroupAddedEvt extends CMapEntityAddedEvt{
    public CMapResourceGroupAddedEvt(Module source) {super(source);}
    /**
     * Passes null as the source, so this notice names no sending module.
     */
    public CMapResourceGroupAddedEvt() {super(null);}
    public CMapResourceGroupAddedEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
