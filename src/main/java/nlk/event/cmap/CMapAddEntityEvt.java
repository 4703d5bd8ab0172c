package nlk.event.cmap;

import core.base.Module;

/**
 * Base of the requests to add an entity; _bTransient marks an entity that is not saved with the
 * map.
 */
public class CMapAddEntityEvt extends CMapEntityEvt{
    public CMapAddEntityEvt(Module source) {super(source);}
    public CMapAddEntityEvt() {super(null);}
    public CMapAddEntityEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
    /**
     * Declared here, apart from the _bTransient of CMapDSChangedEvt, since this request does not
     * extend it.
     */
    public boolean _bTransient = false;
}
