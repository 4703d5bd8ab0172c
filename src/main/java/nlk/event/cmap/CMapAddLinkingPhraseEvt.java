package nlk.event.cmap;

import core.base.Module;

/**
 * Request to add a linking phrase, given in the inherited _ge, to the map in _cmapComp.
 */
public class CMapAddLinkingPhraseEvt extends CMapAddEntityEvt{
    public CMapAddLinkingPhraseEvt(Module source) {super(source);}
    public CMapAddLinkingPhraseEvt() {super(null);}
    /**
     * Forwards viewModeChange unchanged; this class only narrows the kind of entity requested.
     */
    public CMapAddLinkingPhraseEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
