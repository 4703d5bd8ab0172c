package nlk.event.cmap;

import core.base.Module;

/**
 * Notice that the entity in _ge moved to _x, _y.
 */
public class CMapEntityLocationModifiedEvt extends CMapEntityModifiedEvt{
    public CMapEntityLocationModifiedEvt(Module source) {super(source);}
    public CMapEntityLocationModifiedEvt() {super(null);}
    public CMapEntityLocationModifiedEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
    /**
     * The new location; 0, 0 until set, since no constructor takes coordinates.
     */
    public int _x;
    public int _y;
}
