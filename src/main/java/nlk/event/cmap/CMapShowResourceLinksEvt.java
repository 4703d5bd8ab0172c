package nlk.event.cmap;

import core.base.Module;

/**
 * Request to show the list of resource links of the entity in the inherited _ge.
 */
public class CMapShowResourceLinksEvt extends CMapEntityEvt{
    public CMapShowResourceLinksEvt(Module source) {super(source);}
    /**
     * Source is null here; _ge is filled in after construction.
     */
    public CMapShowResourceLinksEvt() {super(null);}
    public CMapShowResourceLinksEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
