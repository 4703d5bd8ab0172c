package nlk.event.cmap;

import core.base.Module;

/**
 * Request to hide the entity in the inherited _ge.
 */
public class CMapHideEntityEvt extends CMapEntityEvt{
    public CMapHideEntityEvt(Module source) {super(source);}
    /**
     * This event has no source module; the only target is the inherited _ge.
     */
    public CMapHideEntityEvt() {super(null);}
    public CMapHideEntityEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
