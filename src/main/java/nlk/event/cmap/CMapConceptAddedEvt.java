package nlk.event.cmap;

import core.base.Module;

/**
 * Notice that a concept was added; the entity is in the inherited _ge.
 */
public class CMapConceptAddedEvt extends CMapEntityAddedEvt{
    public CMapConceptAddedEvt(Module source) {super(source);}
    /**
     * super(null) reaches CMapDSChangedEvt(Module), so _bRequiresPerms starts true.
     */
    public CMapConceptAddedEvt() {super(null);}
    public CMapConceptAddedEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
