/*
 * Dropped event for resource groups with no fields of its own. It only forwards constructor
 * arguments to the parent, using a null source when none is given.
 */
package nlk.event.cmap;

import core.base.Module;

public class CMapDroppedResourceGroupEvt extends CMapDroppedEntityEvt{
    public CMapDroppedResourceGroupEvt(Module source) {super(source);}
    public CMapDroppedResourceGroupEvt() {super(null);}
    public CMapDroppedResourceGroupEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
