package nlk.event.cmap;

import core.base.Module;

/**
 * Notice that the text of a linking phrase changed; it adds no fields to its parent.
 */
public class CMapLinkingPhraseTextModifiedEvt extends CMapEntityTextModifiedEvt{
    /**
     * A test for CMapEntityTextModifiedEvt also matches this type, so check this type before it.
     */
    public CMapLinkingPhraseTextModifiedEvt(Module source) {super(source);}
    public CMapLinkingPhraseTextModifiedEvt() {super(null);}
    public CMapLinkingPhraseTextModifiedEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
