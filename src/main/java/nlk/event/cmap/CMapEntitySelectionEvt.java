package nlk.event.cmap;

import core.base.Module;

/**
 * Base of the notices that the selection of a map changed.
 */
public class CMapEntitySelectionEvt extends CMapChangedEvt{
    public CMapEntitySelectionEvt(Module source) {super(source);}
    /**
     * Sits beside CMapDSChangedEvt, not under it, so its permission flag is not inherited.
     */
    public CMapEntitySelectionEvt() {super(null);}
    public CMapEntitySelectionEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
