package nlk.event.cmap;

import core.base.Module;

/**
 * Request to move every selected entity by the inherited _x, _y.
 */
public class CMapModifySelectedRelativeLocationEvt extends CMapModifyEntityRelativeLocationEvt{
    /**
     * A test for CMapModifyEntityRelativeLocationEvt also matches this type, so handlers must test
     * this type first.
     */
    public CMapModifySelectedRelativeLocationEvt(Module source) {super(source);}
    public CMapModifySelectedRelativeLocationEvt() {super(null);}
    public CMapModifySelectedRelativeLocationEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
