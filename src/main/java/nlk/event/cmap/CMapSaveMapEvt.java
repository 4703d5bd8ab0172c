package nlk.event.cmap;

import core.base.Module;

/**
 * Request to save the map in _cmapComp; _bBackground saves it without asking the user anything.
 */
public class CMapSaveMapEvt extends CMapEvt{
    public CMapSaveMapEvt(Module source) {super(source);}
    public CMapSaveMapEvt() {super(null);}
    public CMapSaveMapEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
    /**
     * False unless set, so a plain save request is not a background one.
     */
    public boolean _bBackground = false;
}
