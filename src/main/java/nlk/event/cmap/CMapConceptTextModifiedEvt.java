package nlk.event.cmap;

import core.base.Module;

/**
 * Notice that the text of a concept changed; it adds no fields to its parent.
 */
public class CMapConceptTextModifiedEvt extends CMapEntityTextModifiedEvt{
    public CMapConceptTextModifiedEvt(Module source) {super(source);}
    /**
     * Null source, so _bRequiresPerms is true; _text and _localStyles start null.
     */
    public CMapConceptTextModifiedEvt() {super(null);}
    public CMapConceptTextModifiedEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
