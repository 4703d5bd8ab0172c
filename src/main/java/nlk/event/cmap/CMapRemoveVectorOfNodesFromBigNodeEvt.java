package nlk.event.cmap;

import core.base.Module;

import java.util.Vector;

import nlk.base.GraphicalNode;

/**
 * Request to take every node of _vNodes out of the big node _geBigNode.
 */
public class CMapRemoveVectorOfNodesFromBigNodeEvt extends CMapEntityEvt{
    public CMapRemoveVectorOfNodesFromBigNodeEvt(Module source) {super(source);}
    public CMapRemoveVectorOfNodesFromBigNodeEvt() {super(null);}
    public CMapRemoveVectorOfNodesFromBigNodeEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
    public GraphicalNode _geBigNode;
    /**
     * Raw Vector, so its elements are not type-checked; both fields stay null until assigned.
     */
    public Vector _vNodes;
}
