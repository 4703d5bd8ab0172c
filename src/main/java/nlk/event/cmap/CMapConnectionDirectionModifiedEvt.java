package nlk.event.cmap;

import core.base.Module;

/**
 * Notice that the direction of the connection in the inherited _ge changed.
 */
public class CMapConnectionDirectionModifiedEvt extends CMapDSChangedEvt{
    public CMapConnectionDirectionModifiedEvt(Module source) {super(source);}
    public CMapConnectionDirectionModifiedEvt() {super(null);}
    /**
     * CMapDSChangedEvt sets _bRequiresPerms to the negation of the viewModeChange passed here.
     */
    public CMapConnectionDirectionModifiedEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
