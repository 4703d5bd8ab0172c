package nlk.event.cmap;

import core.base.Module;

/**
 * Request to select every linking phrase of the map in _cmapComp.
 */
public class CMapSelectAllLinkingPhrasesEvt extends CMapEntityEvt{
    public CMapSelectAllLinkingPhrasesEvt(Module source) {super(source);}
    /**
     * Source is null here; the sender sets _cmapComp after building the event.
     */
    public CMapSelectAllLinkingPhrasesEvt() {super(null);}
    public CMapSelectAllLinkingPhrasesEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
