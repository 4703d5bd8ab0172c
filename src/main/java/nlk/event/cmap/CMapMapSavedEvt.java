package nlk.event.cmap;

import core.base.Module;

/**
 * Reply to a save request; _xcp holds the error, or null when the map was saved.
 */
public class CMapMapSavedEvt extends CMapEvt{
    public CMapMapSavedEvt(Module source) {super(source);}
    public CMapMapSavedEvt() {super(null);}
    public CMapMapSavedEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
    /**
     * Null by default, so an event whose _xcp is never assigned reads as a successful save.
     */
    public Exception _xcp;
}
