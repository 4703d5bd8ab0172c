package nlk.event.cmap;

import core.base.Module;

/**
 * Request to select every concept of the map in _cmapComp.
 */
public class CMapSelectAllConceptsEvt extends CMapEntityEvt{
    public CMapSelectAllConceptsEvt(Module source) {super(source);}
    /**
     * Passes null as the source, so no sending module is recorded.
     */
    public CMapSelectAllConceptsEvt() {super(null);}
    public CMapSelectAllConceptsEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
