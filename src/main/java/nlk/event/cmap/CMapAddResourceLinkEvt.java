package nlk.event.cmap;

import core.base.Module;

import nlk.base.GraphicalEntity;

/**
 * Request to add a resource link (in _ge) to the node or resource group in _geAddTo.
 */
public class CMapAddResourceLinkEvt extends CMapAddEntityEvt{
    public CMapAddResourceLinkEvt(Module source) {super(source);}
    public CMapAddResourceLinkEvt() {super(null);}
    public CMapAddResourceLinkEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
    /**
     * The node or resource group that receives the link; no constructor sets it, so it starts
     * null.
     */
    public GraphicalEntity _geAddTo;
}
