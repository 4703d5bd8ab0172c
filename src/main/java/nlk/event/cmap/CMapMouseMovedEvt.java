package nlk.event.cmap;

import core.base.Module;

/**
 * Base of the mouse move events on a map; the subclass tells what lay under the pointer.
 */
public class CMapMouseMovedEvt extends CMapMouseEvt{
    /**
     * A test for this type also matches every subclass, so test the subclasses first.
     */
    public CMapMouseMovedEvt(Module source) {super(source);}
    public CMapMouseMovedEvt() {super(null);}
    public CMapMouseMovedEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
