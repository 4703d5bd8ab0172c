package nlk.event.cmap;

import core.base.Module;

import java.awt.event.MouseEvent;

import nlk.base.GraphicalEntity;

/**
 * Notice that the dragged entity in _ge was dropped, on _geDropTarget; _mevt is the mouse event of
 * the drop.
 */
public class CMapDroppedEntityEvt extends CMapEntityEvt{
    public CMapDroppedEntityEvt(Module source) {super(source);}
    public CMapDroppedEntityEvt() {super(null);}
    public CMapDroppedEntityEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
    public MouseEvent _mevt;
    /**
     * Starts null, and no constructor takes it, so readers see null until the sender fills it.
     */
    public GraphicalEntity _geDropTarget;
}
