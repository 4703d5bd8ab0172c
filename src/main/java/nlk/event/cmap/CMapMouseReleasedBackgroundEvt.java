package nlk.event.cmap;

import core.base.Module;

/**
 * Mouse release on the map background; the mouse event is in _mevt, and _ge is the map itself.
 */
public class CMapMouseReleasedBackgroundEvt extends CMapMouseReleasedEvt{
    public CMapMouseReleasedBackgroundEvt(Module source) {super(source);}
    public CMapMouseReleasedBackgroundEvt() {super(null);}
    /**
     * The flag goes to the parent unchanged; this class adds nothing of its own.
     */
    public CMapMouseReleasedBackgroundEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
