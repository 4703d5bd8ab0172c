package nlk.event.cmap;

import core.base.Module;

/**
 * Request to deselect a connection; it adds no fields to the deselect request.
 */
public class CMapDeselectConnectionEvt extends CMapDeselectEntityEvt{
    public CMapDeselectConnectionEvt(Module source) {super(source);}
    public CMapDeselectConnectionEvt() {super(null);}
    /**
     * Forwards viewModeChange through CMapDeselectEntityEvt; this class adds nothing else.
     */
    public CMapDeselectConnectionEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
