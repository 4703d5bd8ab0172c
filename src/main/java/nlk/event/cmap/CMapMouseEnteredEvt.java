package nlk.event.cmap;

import core.base.Module;

/**
 * Mouse entered the map component; the mouse event is in the inherited _mevt.
 */
public class CMapMouseEnteredEvt extends CMapMouseEvt{
    /**
     * Adds no fields; handlers tell entering from leaving only by the event type.
     */
    public CMapMouseEnteredEvt(Module source) {super(source);}
    public CMapMouseEnteredEvt() {super(null);}
    public CMapMouseEnteredEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
