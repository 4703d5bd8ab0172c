package nlk.event.cmap;

import core.base.Module;

/**
 * Mouse drag on the map background; the mouse event is in _mevt, and _ge is the map itself.
 */
public class CMapMouseDraggedBackgroundEvt extends CMapMouseDraggedEvt{
    /**
     * A test for CMapMouseDraggedEvt also matches this type, so check this type before the base.
     */
    public CMapMouseDraggedBackgroundEvt(Module source) {super(source);}
    public CMapMouseDraggedBackgroundEvt() {super(null);}
    public CMapMouseDraggedBackgroundEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
