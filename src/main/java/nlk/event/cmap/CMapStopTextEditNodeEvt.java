package nlk.event.cmap;

import core.base.Module;

/**
 * Request to stop editing the text of the node in the inherited _ge.
 */
public class CMapStopTextEditNodeEvt extends CMapEntityEvt{
    public CMapStopTextEditNodeEvt(Module source) {super(source);}
    /**
     * Passes null as the source; the node in _ge is set afterwards.
     */
    public CMapStopTextEditNodeEvt() {super(null);}
    public CMapStopTextEditNodeEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
