package nlk.event.cmap;

import core.base.Module;

/**
 * Base of the requests that change the direction of the connection in the inherited _ge.
 */
public class CMapModifyConnectionDirectionEvt extends CMapEntityEvt{
    /**
     * A test for this type also matches its subclasses, so test those first.
     */
    public CMapModifyConnectionDirectionEvt(Module source) {super(source);}
    public CMapModifyConnectionDirectionEvt() {super(null);}
    public CMapModifyConnectionDirectionEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
