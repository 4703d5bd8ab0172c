package nlk.event.cmap;

import core.base.Module;

/**
 * Notice that a linking phrase was selected; the entity is in the inherited _ge.
 */
public class CMapLinkingPhraseSelectedEvt extends CMapEntitySelectedEvt{
    /**
     * A test for CMapEntitySelectedEvt also matches this type, so test this type first.
     */
    public CMapLinkingPhraseSelectedEvt(Module source) {super(source);}
    public CMapLinkingPhraseSelectedEvt() {super(null);}
    public CMapLinkingPhraseSelectedEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
