package nlk.event.cmap;

import core.base.Module;

/**
 * Request to copy the entity in the inherited _ge to the clipboard.
 */
public class CMapCopyEntityEvt extends CMapEntityEvt{
    public CMapCopyEntityEvt(Module source) {super(source);}
    /**
     * Extends CMapEntityEvt, not CMapDSChangedEvt; _ge starts null until the sender sets it.
     */
    public CMapCopyEntityEvt() {super(null);}
    public CMapCopyEntityEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
