package nlk.event.cmap;

import core.base.Module;

/**
 * Request to expand (_bExpand true) or shrink the big node in the inherited _ge.
 */
public class CMapExpandShrinkBigNode extends CMapEntityEvt{
    public CMapExpandShrinkBigNode(Module source) {super(source);}
    public CMapExpandShrinkBigNode() {super(null);}
    public CMapExpandShrinkBigNode(Module source, boolean viewModeChange) {super(source, viewModeChange);}
    /**
     * Defaults to false, so an event sent without setting it asks for a shrink.
     */
    public boolean _bExpand = false;
}
