/*
 * Entity-deleted event for resource groups that adds no fields. Its constructors forward the
 * source and view-mode flag, using a null source when none is given.
 */
package nlk.event.cmap;

import core.base.Module;

public class CMapResourceGroupDeletedEvt extends CMapEntityDeletedEvt{
    public CMapResourceGroupDeletedEvt(Module source) {super(source);}
    public CMapResourceGroupDeletedEvt() {super(null);}
    public CMapResourceGroupDeletedEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
