package nlk.event.cmap;

import core.base.Module;

/**
 * Notice that an entity, given in the inherited _ge, was selected.
 */
public class CMapEntitySelectedEvt extends CMapEntitySelectionEvt{
    public CMapEntitySelectedEvt(Module source) {super(source);}
    /**
     * Null source, forwarded unchanged through CMapEntitySelectionEvt to CMapChangedEvt.
     */
    public CMapEntitySelectedEvt() {super(null);}
    public CMapEntitySelectedEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
