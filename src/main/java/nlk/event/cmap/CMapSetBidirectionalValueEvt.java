package nlk.event.cmap;

import core.base.Module;

/**
 * Request to make the connection in _ge bidirectional or not, as _bidirectional says.
 */
public class CMapSetBidirectionalValueEvt extends CMapModifyConnectionDirectionEvt{
    public CMapSetBidirectionalValueEvt(Module source) {super(source);}
    public CMapSetBidirectionalValueEvt() {super(null);}
    public CMapSetBidirectionalValueEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
    /**
     * False unless the sender sets it, so an unset request asks for a connection that is not
     * bidirectional.
     */
    public boolean _bidirectional = false;
}
