package nlk.event.cmap;

import core.base.Module;

/**
 * Smart form of the transparency request for the entity in the inherited _ge.
 */
public class CMapSmartlySetEntityTransparencyEvt extends CMapModifyEntityTransparencyEvt{
    public CMapSmartlySetEntityTransparencyEvt(Module source) {super(source);}
    /**
     * Passes null as the source; it remains a CMapModifyEntityTransparencyEvt and adds nothing.
     */
    public CMapSmartlySetEntityTransparencyEvt() {super(null);}
    public CMapSmartlySetEntityTransparencyEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
