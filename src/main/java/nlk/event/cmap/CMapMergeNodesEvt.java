package nlk.event.cmap;

import core.base.Module;

import java.util.Vector;

/**
 * Request to merge the nodes of _vNodesToMerge into the node in the inherited _ge.
 */
public class CMapMergeNodesEvt extends CMapEntityEvt{
    public CMapMergeNodesEvt(Module source) {super(source);}
    public CMapMergeNodesEvt() {super(null);}
    public CMapMergeNodesEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
    /**
     * A raw Vector, null until set, so the compiler does not check its element type.
     */
    public Vector _vNodesToMerge;
}
