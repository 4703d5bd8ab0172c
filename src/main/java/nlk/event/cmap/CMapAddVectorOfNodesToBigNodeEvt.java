package nlk.event.cmap;

import core.base.Module;

import java.util.Vector;

/**
 * Request to put every node of _vNodes into the inherited big node _geBigNode.
 */
public class CMapAddVectorOfNodesToBigNodeEvt extends CMapAddNodeToBigNodeEvt{
    public CMapAddVectorOfNodesToBigNodeEvt(Module source) {super(source);}
    public CMapAddVectorOfNodesToBigNodeEvt() {super(null);}
    public CMapAddVectorOfNodesToBigNodeEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
    /**
     * Starts null; the sender fills it, and the inherited _geBigNode receives every node in it.
     */
    public Vector _vNodes;
}
