package nlk.event.cmap;

import core.base.Module;

/**
 * Notice that the entity in _ge was added; _bTransient marks one that is not saved with the map.
 */
public class CMapEntityAddedEvt extends CMapDSChangedEvt{
    public CMapEntityAddedEvt(Module source) {super(source);}
    /**
     * Null source reaches CMapDSChangedEvt(Module); _bTransient starts false, so the entity is
     * saved.
     */
    public CMapEntityAddedEvt() {super(null);}
    public CMapEntityAddedEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
