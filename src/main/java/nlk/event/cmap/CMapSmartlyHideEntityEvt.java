package nlk.event.cmap;

import core.base.Module;

/**
 * Smart form of the hide request for the entity in the inherited _ge.
 */
public class CMapSmartlyHideEntityEvt extends CMapHideEntityEvt{
    public CMapSmartlyHideEntityEvt(Module source) {super(source);}
    public CMapSmartlyHideEntityEvt() {super(null);}
    /**
     * Forwards viewModeChange unchanged; it is still a CMapHideEntityEvt and adds no fields.
     */
    public CMapSmartlyHideEntityEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
