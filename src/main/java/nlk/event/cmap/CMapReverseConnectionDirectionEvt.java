package nlk.event.cmap;

import core.base.Module;

/**
 * Request to reverse the direction of the connection in the inherited _ge.
 */
public class CMapReverseConnectionDirectionEvt extends CMapModifyConnectionDirectionEvt{
    public CMapReverseConnectionDirectionEvt(Module source) {super(source);}
    public CMapReverseConnectionDirectionEvt() {super(null);}
    /**
     * Forwards viewModeChange to the parent as is; no fields are added here.
     */
    public CMapReverseConnectionDirectionEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
