/*
 * Proposition event for a text change that declares nothing new. The affected proposition travels
 * in the inherited _prop field, and the constructors only forward their arguments.
 */
package nlk.event.cmap;

import core.base.Module;

public class CMapPropositionTextModifiedEvt extends CMapPropositionEvt{
    public CMapPropositionTextModifiedEvt(Module source) {super(source);}
    public CMapPropositionTextModifiedEvt() {super(null);}
    public CMapPropositionTextModifiedEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
