package nlk.event.cmap;

import core.base.Module;

/**
 * Mouse left the map component; the mouse event is in the inherited _mevt.
 */
public class CMapMouseExitedEvt extends CMapMouseEvt{
    /**
     * Adds no fields; handlers tell leaving from entering only by the event type.
     */
    public CMapMouseExitedEvt(Module source) {super(source);}
    public CMapMouseExitedEvt() {super(null);}
    public CMapMouseExitedEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
