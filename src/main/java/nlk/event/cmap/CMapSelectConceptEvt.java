package nlk.event.cmap;

import core.base.Module;

/**
 * Request to select a concept; it adds no fields to the select request.
 */
public class CMapSelectConceptEvt extends CMapSelectEntityEvt{
    public CMapSelectConceptEvt(Module source) {super(source);}
    /**
     * Passes null as the source; _ge is set by the sender afterwards.
     */
    public CMapSelectConceptEvt() {super(null);}
    public CMapSelectConceptEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
