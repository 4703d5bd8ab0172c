package nlk.event.cmap;

import core.base.Module;

/**
 * Notice that a linking phrase was added; the entity is in the inherited _ge.
 */
public class CMapLinkingPhraseAddedEvt extends CMapEntityAddedEvt{
    /**
     * A test for CMapEntityAddedEvt also matches this type, so test this type first.
     */
    public CMapLinkingPhraseAddedEvt(Module source) {super(source);}
    public CMapLinkingPhraseAddedEvt() {super(null);}
    public CMapLinkingPhraseAddedEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
