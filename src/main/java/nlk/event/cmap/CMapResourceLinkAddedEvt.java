package nlk.event.cmap;

import core.base.Module;

/**
 * Notice that a resource link was added; _xcp holds the error when it could not be.
 */
public class CMapResourceLinkAddedEvt extends CMapEntityAddedEvt{
    public CMapResourceLinkAddedEvt(Module source) {super(source);}
    /**
     * Passes null as the source; this class adds no fields to its parent.
     */
    public CMapResourceLinkAddedEvt() {super(null);}
    public CMapResourceLinkAddedEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
