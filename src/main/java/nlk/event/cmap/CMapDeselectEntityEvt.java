package nlk.event.cmap;

import core.base.Module;

/**
 * Request to deselect the entity in the inherited _ge.
 */
public class CMapDeselectEntityEvt extends CMapEntityEvt{
    public CMapDeselectEntityEvt(Module source) {super(source);}
    /**
     * A request built on CMapEntityEvt, not a selection notice from CMapEntitySelectionEvt.
     */
    public CMapDeselectEntityEvt() {super(null);}
    public CMapDeselectEntityEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
