/*
 * Select event for resource groups that adds nothing beyond its parent. Each constructor forwards
 * its arguments, and the no-argument form passes a null source.
 */
package nlk.event.cmap;

import core.base.Module;

public class CMapSelectResourceGroupEvt extends CMapSelectEntityEvt{
    public CMapSelectResourceGroupEvt(Module source) {super(source);}
    public CMapSelectResourceGroupEvt() {super(null);}
    public CMapSelectResourceGroupEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
