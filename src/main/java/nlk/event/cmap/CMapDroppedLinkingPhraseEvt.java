package nlk.event.cmap;

import core.base.Module;

/**
 * Drop event for a linking phrase; its constructors only forward to the parent.
 */
public class CMapDroppedLinkingPhraseEvt extends CMapDroppedEntityEvt{
    public CMapDroppedLinkingPhraseEvt(Module source) {super(source);}
    /**
     * Null source; its fields come from CMapDroppedEntityEvt and start null.
     */
    public CMapDroppedLinkingPhraseEvt() {super(null);}
    public CMapDroppedLinkingPhraseEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
