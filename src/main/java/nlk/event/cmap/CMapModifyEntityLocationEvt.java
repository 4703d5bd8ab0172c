package nlk.event.cmap;

import core.base.Module;

/**
 * Request to move the entity in _ge to _x, _y in map coordinates.
 */
public class CMapModifyEntityLocationEvt extends CMapEntityEvt{
    public CMapModifyEntityLocationEvt(Module source) {super(source);}
    public CMapModifyEntityLocationEvt() {super(null);}
    public CMapModifyEntityLocationEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
    /**
     * An absolute target, unlike the offsets in CMapModifyEntityRelativeLocationEvt; both default
     * to 0.
     */
    public int _x;
    public int _y;
}
