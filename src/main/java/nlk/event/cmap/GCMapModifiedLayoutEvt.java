package nlk.event.cmap;

import core.base.Module;

/**
 * Reply to a layout change posted for a graphical concept map that no map component shows.
 */
public class GCMapModifiedLayoutEvt extends CMapChangedEvt{
    public GCMapModifiedLayoutEvt(Module source) {super(source);}
    /**
     * Passes null as the source; the class adds no fields to CMapChangedEvt.
     */
    public GCMapModifiedLayoutEvt() {super(null);}
    public GCMapModifiedLayoutEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
