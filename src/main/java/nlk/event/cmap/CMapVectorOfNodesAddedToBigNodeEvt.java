package nlk.event.cmap;

import core.base.Module;

/**
 * Notice that the nodes of the inherited _vNodes were put into the big node _geBigNode.
 */
public class CMapVectorOfNodesAddedToBigNodeEvt extends CMapBigNodeChildrenModifiedEvt{
    public CMapVectorOfNodesAddedToBigNodeEvt(Module source) {super(source);}
    /**
     * Passes null as the source; _vNodes and _geBigNode come from the parent.
     */
    public CMapVectorOfNodesAddedToBigNodeEvt() {super(null);}
    public CMapVectorOfNodesAddedToBigNodeEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
