package nlk.event.cmap;

import core.base.Module;

/**
 * Request to save the map in _cmapComp under a new name.
 */
public class CMapSaveMapAsEvt extends CMapSaveMapEvt{
    /**
     * Also inherits _bBackground, which is false unless the sender sets it.
     */
    public CMapSaveMapAsEvt(Module source) {super(source);}
    public CMapSaveMapAsEvt() {super(null);}
    public CMapSaveMapAsEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
