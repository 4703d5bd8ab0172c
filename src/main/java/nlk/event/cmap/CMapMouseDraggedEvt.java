package nlk.event.cmap;

import core.base.Module;

/**
 * Base of the mouse drag events on a map; the subclass tells what lay under the pointer.
 */
public class CMapMouseDraggedEvt extends CMapMouseEvt{
    /**
     * A test for this type also matches every subclass, so test the subclasses first.
     */
    public CMapMouseDraggedEvt(Module source) {super(source);}
    public CMapMouseDraggedEvt() {super(null);}
    public CMapMouseDraggedEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
