package nlk.event.cmap;

import core.base.Module;

/**
 * Base of the notices that an entity, in the inherited _ge, changed.
 */
public class CMapEntityModifiedEvt extends CMapDSChangedEvt{
    public CMapEntityModifiedEvt(Module source) {super(source);}
    /**
     * Null source; the one-argument chain sets _bRequiresPerms to true.
     */
    public CMapEntityModifiedEvt() {super(null);}
    public CMapEntityModifiedEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
