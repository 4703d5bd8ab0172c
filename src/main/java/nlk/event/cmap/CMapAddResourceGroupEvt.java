package nlk.event.cmap;

import core.base.Module;

/**
 * Request to add a resource group, given in the inherited _ge, to the map in _cmapComp.
 */
public class CMapAddResourceGroupEvt extends CMapAddEntityEvt{
    public CMapAddResourceGroupEvt(Module source) {super(source);}
    /**
     * A null source reaches the one-argument parent constructor; _ge is set after construction.
     */
    public CMapAddResourceGroupEvt() {super(null);}
    public CMapAddResourceGroupEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
