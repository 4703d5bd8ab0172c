package nlk.event.cmap;

import core.base.Module;

/**
 * Notice that a concept was deleted; the entity is in the inherited _ge.
 */
public class CMapConceptDeletedEvt extends CMapEntityDeletedEvt{
    public CMapConceptDeletedEvt(Module source) {super(source);}
    public CMapConceptDeletedEvt() {super(null);}
    /**
     * A true viewModeChange gives _bRequiresPerms false, through CMapDSChangedEvt.
     */
    public CMapConceptDeletedEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
