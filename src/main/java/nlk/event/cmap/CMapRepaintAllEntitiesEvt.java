package nlk.event.cmap;

import core.base.Module;

/**
 * Request to repaint every entity of the map in _cmapComp.
 */
public class CMapRepaintAllEntitiesEvt extends CMapEntityEvt{
    public CMapRepaintAllEntitiesEvt(Module source) {super(source);}
    /**
     * Passes null as the source, so the event names no sender.
     */
    public CMapRepaintAllEntitiesEvt() {super(null);}
    public CMapRepaintAllEntitiesEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
