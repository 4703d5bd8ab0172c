package nlk.event.cmap;

import core.base.Module;

/**
 * Request to give the rollover focus to the entity in the inherited _ge.
 */
public class CMapSetRolloverFocusEvt extends CMapEntityEvt{
    public CMapSetRolloverFocusEvt(Module source) {super(source);}
    /**
     * Passes null as the source; _ge is assigned by the sender.
     */
    public CMapSetRolloverFocusEvt() {super(null);}
    public CMapSetRolloverFocusEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
