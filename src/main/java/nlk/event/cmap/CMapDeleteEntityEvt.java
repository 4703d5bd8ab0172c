package nlk.event.cmap;

import core.base.Module;

/**
 * Request to delete the entity in the inherited _ge.
 */
public class CMapDeleteEntityEvt extends CMapEntityEvt{
    public CMapDeleteEntityEvt(Module source) {super(source);}
    /**
     * Source stays null; set _ge to the entity before sending.
     */
    public CMapDeleteEntityEvt() {super(null);}
    public CMapDeleteEntityEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
