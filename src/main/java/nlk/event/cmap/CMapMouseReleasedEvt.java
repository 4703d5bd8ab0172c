package nlk.event.cmap;

import core.base.Module;

/**
 * Base of the mouse release events on a map; the subclass tells what lay under the pointer.
 */
public class CMapMouseReleasedEvt extends CMapMouseEvt{
    /**
     * Every release subclass calls these constructors, so what the parent does here applies to
     * all.
     */
    public CMapMouseReleasedEvt(Module source) {super(source);}
    public CMapMouseReleasedEvt() {super(null);}
    public CMapMouseReleasedEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
