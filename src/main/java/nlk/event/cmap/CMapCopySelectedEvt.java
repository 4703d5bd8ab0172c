package nlk.event.cmap;

import core.base.Module;

/**
 * Request to copy the selected entities of the map in _cmapComp to the clipboard.
 */
public class CMapCopySelectedEvt extends CMapEntityEvt{
    public CMapCopySelectedEvt(Module source) {super(source);}
    /**
     * Inherits _ge but acts on the selection, so _ge may stay null.
     */
    public CMapCopySelectedEvt() {super(null);}
    public CMapCopySelectedEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
