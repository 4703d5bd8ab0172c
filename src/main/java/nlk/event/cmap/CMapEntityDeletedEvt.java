package nlk.event.cmap;

import core.base.Module;

/**
 * Notice that the entity in the inherited _ge was deleted.
 */
public class CMapEntityDeletedEvt extends CMapDSChangedEvt{
    public CMapEntityDeletedEvt(Module source) {super(source);}
    /**
     * Each instance starts with an empty _undoEvents of its own.
     */
    public CMapEntityDeletedEvt() {super(null);}
    public CMapEntityDeletedEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
