package nlk.event.cmap;

import core.base.Module;

/**
 * Drop event for a concept; its constructors only forward to the parent.
 */
public class CMapDroppedConceptEvt extends CMapDroppedEntityEvt{
    public CMapDroppedConceptEvt(Module source) {super(source);}
    /**
     * Null source; the inherited _mevt and _geDropTarget start null until set.
     */
    public CMapDroppedConceptEvt() {super(null);}
    public CMapDroppedConceptEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
