package nlk.event.cmap;

import core.base.Module;

/**
 * Smart form of the show request for the entity in the inherited _ge.
 */
public class CMapSmartlyShowEntityEvt extends CMapShowEntityEvt{
    public CMapSmartlyShowEntityEvt(Module source) {super(source);}
    /**
     * Passes null as the source; as a CMapShowEntityEvt it adds no fields.
     */
    public CMapSmartlyShowEntityEvt() {super(null);}
    public CMapSmartlyShowEntityEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
