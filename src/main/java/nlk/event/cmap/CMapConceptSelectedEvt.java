package nlk.event.cmap;

import core.base.Module;

/**
 * Notice that a concept was selected; the entity is in the inherited _ge.
 */
public class CMapConceptSelectedEvt extends CMapEntitySelectedEvt{
    public CMapConceptSelectedEvt(Module source) {super(source);}
    /**
     * Not derived from CMapDSChangedEvt, so the permission flag and undo list there do not apply.
     */
    public CMapConceptSelectedEvt() {super(null);}
    public CMapConceptSelectedEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
