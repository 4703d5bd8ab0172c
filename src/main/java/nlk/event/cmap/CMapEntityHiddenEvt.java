package nlk.event.cmap;

import core.base.Module;

/**
 * Notice that the entity in the inherited _ge was hidden.
 */
public class CMapEntityHiddenEvt extends CMapDSChangedEvt{
    public CMapEntityHiddenEvt(Module source) {super(source);}
    /**
     * A null source leaves _bRequiresPerms true, so this notice needs write permission.
     */
    public CMapEntityHiddenEvt() {super(null);}
    public CMapEntityHiddenEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
