package nlk.event.cmap;

import core.base.Module;

/**
 * Request to change the text of a concept; the new text is in the inherited _text.
 */
public class CMapModifyConceptTextEvt extends CMapModifyEntityTextEvt{
    /**
     * Adds nothing to its parent; a test for CMapModifyEntityTextEvt matches it too, so test this
     * first.
     */
    public CMapModifyConceptTextEvt(Module source) {super(source);}
    public CMapModifyConceptTextEvt() {super(null);}
    public CMapModifyConceptTextEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
