package nlk.event.cmap;

import core.base.Module;

/**
 * Mouse press on the map background; the mouse event is in _mevt, and _ge is the map itself.
 */
public class CMapMousePressedBackgroundEvt extends CMapMousePressedEvt{
    /**
     * A test for CMapMousePressedEvt also matches this type, so check this type before the base.
     */
    public CMapMousePressedBackgroundEvt(Module source) {super(source);}
    public CMapMousePressedBackgroundEvt() {super(null);}
    public CMapMousePressedBackgroundEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
