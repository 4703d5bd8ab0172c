package nlk.event.cmap;

import core.base.Module;

/**
 * Notice that the nodes of the inherited _vNodes were taken out of the big node _geBigNode.
 */
public class CMapVectorOfNodesRemovedFromBigNodeEvt extends CMapBigNodeChildrenModifiedEvt{
    public CMapVectorOfNodesRemovedFromBigNodeEvt(Module source) {super(source);}
    /**
     * No sender is recorded; the node fields are inherited and set by the poster.
     */
    public CMapVectorOfNodesRemovedFromBigNodeEvt() {super(null);}
    public CMapVectorOfNodesRemovedFromBigNodeEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
