package nlk.event.cmap;

import core.base.Module;

/**
 * Request to deselect a concept; it adds no fields to the deselect request.
 */
public class CMapDeselectConceptEvt extends CMapDeselectEntityEvt{
    public CMapDeselectConceptEvt(Module source) {super(source);}
    /**
     * Null source, passed through CMapDeselectEntityEvt to CMapEntityEvt without change.
     */
    public CMapDeselectConceptEvt() {super(null);}
    public CMapDeselectConceptEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
