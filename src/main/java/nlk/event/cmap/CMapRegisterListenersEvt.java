package nlk.event.cmap;

import core.base.Module;

/**
 * Notice that the map component in _cmapComp was made, for modules that add their listeners to it.
 */
public class CMapRegisterListenersEvt extends CMapEvt{
    public CMapRegisterListenersEvt(Module source) {super(source);}
    /**
     * Passes null as the source; the sender fills _cmapComp after construction.
     */
    public CMapRegisterListenersEvt() {super(null);}
    public CMapRegisterListenersEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
