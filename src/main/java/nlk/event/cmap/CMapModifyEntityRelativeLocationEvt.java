package nlk.event.cmap;

import core.base.Module;

/**
 * Request to move the entity in _ge by _x, _y in map coordinates.
 */
public class CMapModifyEntityRelativeLocationEvt extends CMapEntityEvt{
    public CMapModifyEntityRelativeLocationEvt(Module source) {super(source);}
    public CMapModifyEntityRelativeLocationEvt() {super(null);}
    public CMapModifyEntityRelativeLocationEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
    /**
     * These are offsets rather than a target, unlike CMapModifyEntityLocationEvt; both default to
     * 0.
     */
    public int _x;
    public int _y;
}
