package nlk.event.cmap;

import core.base.Module;

/**
 * Notice that a layout was applied; _modifyLayoutRequestingEvt is the request that did it.
 */
public class CMapModifiedLayoutEvt extends CMapDSChangedEvt{
    public CMapModifiedLayoutEvt(Module source) {super(source);}
    public CMapModifiedLayoutEvt() {super(null);}
    public CMapModifiedLayoutEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
    /**
     * Null unless the sender sets it; no constructor here fills it in.
     */
    public CMapModifyLayoutEvt _modifyLayoutRequestingEvt;
}
