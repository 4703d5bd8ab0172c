package nlk.event.cmap;

import core.base.Module;

import java.awt.event.MouseEvent;

/**
 * Base of the mouse events on a map: _mevt is the mouse event and _ge the entity under the pointer.
 */
public class CMapMouseEvt extends CMapEntityEvt{
    public CMapMouseEvt(Module source) {super(source);}
    public CMapMouseEvt() {super(null);}
    public CMapMouseEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
    /**
     * Starts null; no constructor sets it, so the sender must assign it before sending.
     */
    public MouseEvent _mevt;
}
