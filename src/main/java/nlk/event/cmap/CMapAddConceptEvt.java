package nlk.event.cmap;

import core.base.Module;

/**
 * Request to add a concept, given in the inherited _ge, to the map in _cmapComp.
 */
public class CMapAddConceptEvt extends CMapAddEntityEvt{
    public CMapAddConceptEvt(Module source) {super(source);}
    /**
     * Needed to deserialize the event and to register handlers; no sender.
     */
    public CMapAddConceptEvt() {super(null);}
    public CMapAddConceptEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
