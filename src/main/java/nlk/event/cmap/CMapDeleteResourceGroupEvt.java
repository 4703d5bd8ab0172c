package nlk.event.cmap;

import core.base.Module;

/**
 * Request to delete a resource group; it adds no fields to the delete request.
 */
public class CMapDeleteResourceGroupEvt extends CMapDeleteEntityEvt{
    public CMapDeleteResourceGroupEvt(Module source) {super(source);}
    /**
     * Null source passed to the one-argument CMapDeleteEntityEvt constructor; _ge is set
     * afterwards.
     */
    public CMapDeleteResourceGroupEvt() {super(null);}
    public CMapDeleteResourceGroupEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
