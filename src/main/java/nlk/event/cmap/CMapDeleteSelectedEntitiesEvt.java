package nlk.event.cmap;

import core.base.Module;

/**
 * Request to delete every selected entity of the map in _cmapComp.
 */
public class CMapDeleteSelectedEntitiesEvt extends CMapEntityEvt{
    public CMapDeleteSelectedEntitiesEvt(Module source) {super(source);}
    /**
     * _ge may stay null here, since the whole selection of _cmapComp is the target.
     */
    public CMapDeleteSelectedEntitiesEvt() {super(null);}
    public CMapDeleteSelectedEntitiesEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
