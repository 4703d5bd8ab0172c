package nlk.event.cmap;

import core.base.Module;

/**
 * Request to select every entity of the map in _cmapComp.
 */
public class CMapSelectAllEntitiesEvt extends CMapEntityEvt{
    public CMapSelectAllEntitiesEvt(Module source) {super(source);}
    /**
     * Passes null as the source; the target map comes from _cmapComp.
     */
    public CMapSelectAllEntitiesEvt() {super(null);}
    public CMapSelectAllEntitiesEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
