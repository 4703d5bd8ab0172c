package nlk.event.cmap;

import core.base.Module;

/**
 * Notice that the connection in the inherited _ge was reversed.
 */
public class CMapReversedConnectionDirectionEvt extends CMapConnectionDirectionModifiedEvt{
    public CMapReversedConnectionDirectionEvt(Module source) {super(source);}
    /**
     * Passes null as the source, so the notice names no sending module.
     */
    public CMapReversedConnectionDirectionEvt() {super(null);}
    public CMapReversedConnectionDirectionEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
