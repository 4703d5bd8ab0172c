package nlk.event.cmap;

import core.base.Module;

/**
 * Notice that the style attributes in the inherited _styles were removed.
 */
public class CMapEntityStylesRemovedEvt extends CMapEntityStylesModifiedEvt{
    public CMapEntityStylesRemovedEvt(Module source) {super(source);}
    /**
     * Null source; _bModifyDefault starts false, so removal targets the entity unless it is
     * changed.
     */
    public CMapEntityStylesRemovedEvt() {super(null);}
    public CMapEntityStylesRemovedEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
