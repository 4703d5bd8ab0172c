package nlk.event.cmap;

import core.base.Module;

/**
 * Request to show the entity in the inherited _ge.
 */
public class CMapShowEntityEvt extends CMapEntityEvt{
    public CMapShowEntityEvt(Module source) {super(source);}
    /**
     * Passes null as the source, so no sender is recorded.
     */
    public CMapShowEntityEvt() {super(null);}
    public CMapShowEntityEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
