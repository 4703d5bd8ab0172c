package nlk.event.cmap;

import core.base.Module;

/**
 * Notice, sent before the map in _cmapComp is saved, for modules that put their data into it first.
 */
public class CMapSaveMapPreEvt extends CMapEvt{
    public CMapSaveMapPreEvt(Module source) {super(source);}
    /**
     * Passes null as the source; the event adds no fields of its own.
     */
    public CMapSaveMapPreEvt() {super(null);}
    public CMapSaveMapPreEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
