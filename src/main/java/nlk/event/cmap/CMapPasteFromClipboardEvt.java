package nlk.event.cmap;

import core.base.Module;

/**
 * Request to paste the clipboard into the map in _cmapComp.
 */
public class CMapPasteFromClipboardEvt extends CMapEntityEvt{
    public CMapPasteFromClipboardEvt(Module source) {super(source);}
    /**
     * Passes a null source; _cmapComp is set by the sender afterwards.
     */
    public CMapPasteFromClipboardEvt() {super(null);}
    public CMapPasteFromClipboardEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
