package nlk.event.cmap;

import core.base.Module;

/**
 * Notice that an entity, given in the inherited _ge, was deselected.
 */
public class CMapEntityDeselectedEvt extends CMapEntitySelectionEvt{
    public CMapEntityDeselectedEvt(Module source) {super(source);}
    /**
     * A selection notice, derived through CMapChangedEvt and not through CMapDSChangedEvt.
     */
    public CMapEntityDeselectedEvt() {super(null);}
    public CMapEntityDeselectedEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
