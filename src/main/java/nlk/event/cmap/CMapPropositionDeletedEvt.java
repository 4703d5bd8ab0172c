/*
 * Proposition event for a deletion with no state of its own. It relies on the inherited _prop
 * field, and its no-argument constructor passes a null source.
 */
package nlk.event.cmap;

import core.base.Module;

public class CMapPropositionDeletedEvt extends CMapPropositionEvt{
    public CMapPropositionDeletedEvt(Module source) {super(source);}
    public CMapPropositionDeletedEvt() {super(null);}
    public CMapPropositionDeletedEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
