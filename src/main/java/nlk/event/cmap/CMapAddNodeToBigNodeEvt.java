package nlk.event.cmap;

import core.base.Module;

import nlk.base.GraphicalNode;

/**
 * Request to put the node in _ge into the big node _geBigNode.
 */
public class CMapAddNodeToBigNodeEvt extends CMapEntityEvt{
    public CMapAddNodeToBigNodeEvt(Module source) {super(source);}
    public CMapAddNodeToBigNodeEvt() {super(null);}
    public CMapAddNodeToBigNodeEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
    /**
     * The big node that receives the node; no constructor takes it, so it starts null until set.
     */
    public GraphicalNode _geBigNode;
}
