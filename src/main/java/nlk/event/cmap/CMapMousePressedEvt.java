package nlk.event.cmap;

import core.base.Module;

/**
 * Base of the mouse press events on a map; the subclass tells what lay under the pointer.
 */
public class CMapMousePressedEvt extends CMapMouseEvt{
    /**
     * A test for this type also matches every subclass, so test the subclasses first.
     */
    public CMapMousePressedEvt(Module source) {super(source);}
    public CMapMousePressedEvt() {super(null);}
    public CMapMousePressedEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
