package nlk.event.cmap;

import core.base.Module;

/**
 * Request to delete a resource link; it adds no fields to the delete request.
 */
public class CMapDeleteResourceLinkEvt extends CMapDeleteEntityEvt{
    public CMapDeleteResourceLinkEvt(Module source) {super(source);}
    public CMapDeleteResourceLinkEvt() {super(null);}
    /**
     * The class type is the only thing that differs from CMapDeleteEntityEvt.
     */
    public CMapDeleteResourceLinkEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
