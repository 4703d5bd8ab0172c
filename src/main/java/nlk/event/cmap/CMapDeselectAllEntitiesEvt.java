package nlk.event.cmap;

import core.base.Module;

/**
 * Request to clear the selection of the map in _cmapComp.
 */
public class CMapDeselectAllEntitiesEvt extends CMapEntityEvt{
    public CMapDeselectAllEntitiesEvt(Module source) {super(source);}
    /**
     * Only _cmapComp matters here; the inherited _ge can be left null.
     */
    public CMapDeselectAllEntitiesEvt() {super(null);}
    public CMapDeselectAllEntitiesEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
