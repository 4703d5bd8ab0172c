package nlk.event.cmap;

import core.base.Module;

/**
 * Notice that a linking phrase was deleted; the entity is in the inherited _ge.
 */
public class CMapLinkingPhraseDeletedEvt extends CMapEntityDeletedEvt{
    /**
     * A test for CMapEntityDeletedEvt also matches this type, so test this type first.
     */
    public CMapLinkingPhraseDeletedEvt(Module source) {super(source);}
    public CMapLinkingPhraseDeletedEvt() {super(null);}
    public CMapLinkingPhraseDeletedEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
