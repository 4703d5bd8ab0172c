package nlk.event.cmap;

import core.base.Module;

/**
 * Base of the mouse click events on a map; the subclass tells what lay under the pointer.
 */
public class CMapMouseClickedEvt extends CMapMouseEvt{
    /**
     * A test for this type also matches every subclass, so test the subclasses first.
     */
    public CMapMouseClickedEvt(Module source) {super(source);}
    public CMapMouseClickedEvt() {super(null);}
    public CMapMouseClickedEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
