package nlk.event.cmap;

import core.base.Module;

/**
 * Request to select every connection of the map in _cmapComp.
 */
public class CMapSelectAllConnectionsEvt extends CMapEntityEvt{
    public CMapSelectAllConnectionsEvt(Module source) {super(source);}
    /**
     * The no-argument form hands null to the parent as the sending module.
     */
    public CMapSelectAllConnectionsEvt() {super(null);}
    public CMapSelectAllConnectionsEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
