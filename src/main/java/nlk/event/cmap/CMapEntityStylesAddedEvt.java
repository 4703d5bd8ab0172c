package nlk.event.cmap;

import core.base.Module;

/**
 * Notice that the style attributes in the inherited _styles were added.
 */
public class CMapEntityStylesAddedEvt extends CMapEntityStylesModifiedEvt{
    public CMapEntityStylesAddedEvt(Module source) {super(source);}
    /**
     * Null source; _styles starts null and _bModifyDefault false until the sender sets them.
     */
    public CMapEntityStylesAddedEvt() {super(null);}
    public CMapEntityStylesAddedEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
