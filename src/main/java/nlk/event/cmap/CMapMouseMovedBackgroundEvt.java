package nlk.event.cmap;

import core.base.Module;

/**
 * Mouse move on the map background; the mouse event is in _mevt, and _ge is the map itself.
 */
public class CMapMouseMovedBackgroundEvt extends CMapMouseMovedEvt{
    /**
     * A test for CMapMouseMovedEvt also matches this type, so check it before the base.
     */
    public CMapMouseMovedBackgroundEvt(Module source) {super(source);}
    public CMapMouseMovedBackgroundEvt() {super(null);}
    public CMapMouseMovedBackgroundEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
