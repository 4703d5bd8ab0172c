package nlk.event.cmap;

import core.base.Module;

/**
 * Mouse click on the map background; the mouse event is in _mevt, and _ge is the map itself.
 */
public class CMapMouseClickedBackgroundEvt extends CMapMouseClickedEvt{
    /**
     * A test for CMapMouseClickedEvt also matches this type, so check this type before the base.
     */
    public CMapMouseClickedBackgroundEvt(Module source) {super(source);}
    public CMapMouseClickedBackgroundEvt() {super(null);}
    public CMapMouseClickedBackgroundEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
