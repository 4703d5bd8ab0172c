/*
 * Deselect event for resource groups that holds no state of its own. Each constructor forwards its
 * arguments to the parent, and the no-argument form passes a null source.
 */
package nlk.event.cmap;

import core.base.Module;

public class CMapDeselectResourceGroupEvt extends CMapDeselectEntityEvt{
    public CMapDeselectResourceGroupEvt(Module source) {super(source);}
    public CMapDeselectResourceGroupEvt() {super(null);}
    public CMapDeselectResourceGroupEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
