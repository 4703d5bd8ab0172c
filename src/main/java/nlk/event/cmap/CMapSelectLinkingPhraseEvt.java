package nlk.event.cmap;

import core.base.Module;

/**
 * Request to select a linking phrase; it adds no fields to the select request.
 */
public class CMapSelectLinkingPhraseEvt extends CMapSelectEntityEvt{
    public CMapSelectLinkingPhraseEvt(Module source) {super(source);}
    /**
     * The no-argument form passes a null source to the parent.
     */
    public CMapSelectLinkingPhraseEvt() {super(null);}
    public CMapSelectLinkingPhraseEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
