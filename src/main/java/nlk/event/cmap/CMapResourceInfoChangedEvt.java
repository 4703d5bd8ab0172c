package nlk.event.cmap;

import core.base.Module;

/**
 * Notice that the resource information of a map (its name, description and the like) changed.
 */
public class CMapResourceInfoChangedEvt extends CMapChangedEvt{
    public CMapResourceInfoChangedEvt(Module source) {super(source);}
    /**
     * The no-argument form records no sender; the parent receives null as source.
     */
    public CMapResourceInfoChangedEvt() {super(null);}
    public CMapResourceInfoChangedEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
