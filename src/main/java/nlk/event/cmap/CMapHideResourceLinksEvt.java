package nlk.event.cmap;

import core.base.Module;

/**
 * Request to close the open list of resource links in the map in _cmapComp.
 */
public class CMapHideResourceLinksEvt extends CMapEntityEvt{
    public CMapHideResourceLinksEvt(Module source) {super(source);}
    /**
     * This event has no source module; the sender must still set _cmapComp.
     */
    public CMapHideResourceLinksEvt() {super(null);}
    public CMapHideResourceLinksEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
