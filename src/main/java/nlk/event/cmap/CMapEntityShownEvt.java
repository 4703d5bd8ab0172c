package nlk.event.cmap;

import core.base.Module;

/**
 * Notice that the entity in the inherited _ge was shown.
 */
public class CMapEntityShownEvt extends CMapDSChangedEvt{
    public CMapEntityShownEvt(Module source) {super(source);}
    /**
     * A true viewModeChange clears _bRequiresPerms; a false one keeps it.
     */
    public CMapEntityShownEvt() {super(null);}
    public CMapEntityShownEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
