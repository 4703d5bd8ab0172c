package nlk.event.cmap;

import core.base.Module;

/**
 * Request to deselect a linking phrase; it adds no fields to the deselect request.
 */
public class CMapDeselectLinkingPhraseEvt extends CMapDeselectEntityEvt{
    public CMapDeselectLinkingPhraseEvt(Module source) {super(source);}
    /**
     * Null source; the type, not a field, says which kind of entity.
     */
    public CMapDeselectLinkingPhraseEvt() {super(null);}
    public CMapDeselectLinkingPhraseEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
