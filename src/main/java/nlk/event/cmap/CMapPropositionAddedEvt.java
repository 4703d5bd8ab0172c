/*
 * Proposition event for an addition that adds no fields. It inherits the _prop field from its
 * parent and only forwards constructor arguments.
 */
package nlk.event.cmap;

import core.base.Module;

public class CMapPropositionAddedEvt extends CMapPropositionEvt{
    public CMapPropositionAddedEvt(Module source) {super(source);}
    public CMapPropositionAddedEvt() {super(null);}
    public CMapPropositionAddedEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
