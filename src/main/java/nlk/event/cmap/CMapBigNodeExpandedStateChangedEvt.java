package nlk.event.cmap;

import core.base.Module;

/**
 * Notice that the big node in the inherited _ge was expanded or shrunk.
 */
public class CMapBigNodeExpandedStateChangedEvt extends CMapDSChangedEvt{
    public CMapBigNodeExpandedStateChangedEvt(Module source) {super(source);}
    public CMapBigNodeExpandedStateChangedEvt() {super(null);}
    /**
     * A true viewModeChange clears the inherited _bRequiresPerms flag for this notice.
     */
    public CMapBigNodeExpandedStateChangedEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
