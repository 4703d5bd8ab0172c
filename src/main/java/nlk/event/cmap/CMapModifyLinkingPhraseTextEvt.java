package nlk.event.cmap;

import core.base.Module;

/**
 * Request to change the text of a linking phrase; the new text is in the inherited _text.
 */
public class CMapModifyLinkingPhraseTextEvt extends CMapModifyEntityTextEvt{
    /**
     * A test for CMapModifyEntityTextEvt matches this type too, so check this type before it.
     */
    public CMapModifyLinkingPhraseTextEvt(Module source) {super(source);}
    public CMapModifyLinkingPhraseTextEvt() {super(null);}
    public CMapModifyLinkingPhraseTextEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
