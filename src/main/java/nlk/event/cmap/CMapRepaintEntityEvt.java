package nlk.event.cmap;

import core.base.Module;

/**
 * Request to repaint the entity in the inherited _ge.
 */
public class CMapRepaintEntityEvt extends CMapEntityEvt{
    public CMapRepaintEntityEvt(Module source) {super(source);}
    /**
     * Leaves the source null; _ge is assigned by the sender after construction.
     */
    public CMapRepaintEntityEvt() {super(null);}
    public CMapRepaintEntityEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
