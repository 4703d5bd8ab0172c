package nlk.event.cmap;

import core.base.Module;

/**
 * Notice that the connection in the inherited _ge became, or stopped being, bidirectional.
 */
public class CMapBidirectionalValueChangedEvt extends CMapConnectionDirectionModifiedEvt{
    public CMapBidirectionalValueChangedEvt(Module source) {super(source);}
    /**
     * The null source runs the one-argument chain down to CMapDSChangedEvt, so _bRequiresPerms is
     * true.
     */
    public CMapBidirectionalValueChangedEvt() {super(null);}
    public CMapBidirectionalValueChangedEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
