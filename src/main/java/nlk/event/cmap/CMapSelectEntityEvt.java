package nlk.event.cmap;

import core.base.Module;

/**
 * Request to select the entity in the inherited _ge.
 */
public class CMapSelectEntityEvt extends CMapEntityEvt{
    public CMapSelectEntityEvt(Module source) {super(source);}
    public CMapSelectEntityEvt() {super(null);}
    /**
     * Forwards viewModeChange to the parent without change; this class adds no fields.
     */
    public CMapSelectEntityEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
