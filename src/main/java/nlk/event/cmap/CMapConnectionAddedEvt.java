package nlk.event.cmap;

import core.base.Module;

/**
 * Notice that a connection was added; the entity is in the inherited _ge.
 */
public class CMapConnectionAddedEvt extends CMapEntityAddedEvt{
    public CMapConnectionAddedEvt(Module source) {super(source);}
    /**
     * Each instance gets its own empty _undoEvents vector from CMapDSChangedEvt.
     */
    public CMapConnectionAddedEvt() {super(null);}
    public CMapConnectionAddedEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
