package nlk.event.cmap;

import core.base.Module;

import java.util.Vector;

import nlk.base.GraphicalNode;

/**
 * Notice that the nodes of the big node _geBigNode changed; _vNodes holds the nodes concerned.
 */
public class CMapBigNodeChildrenModifiedEvt extends CMapEntityModifiedEvt{
    public CMapBigNodeChildrenModifiedEvt(Module source) {super(source);}
    public CMapBigNodeChildrenModifiedEvt() {super(null);}
    public CMapBigNodeChildrenModifiedEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
    /**
     * Its own field, separate from the _geBigNode of the add requests, since this class does not
     * extend them.
     */
    public GraphicalNode _geBigNode;
    public Vector _vNodes;
}
