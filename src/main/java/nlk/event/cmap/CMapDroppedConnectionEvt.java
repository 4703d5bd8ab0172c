package nlk.event.cmap;

import core.base.Module;

/**
 * Drop event for a connection; its constructors only forward to the parent.
 */
public class CMapDroppedConnectionEvt extends CMapDroppedEntityEvt{
    public CMapDroppedConnectionEvt(Module source) {super(source);}
    /**
     * Forwards viewModeChange; the type alone separates it from the other drop events.
     */
    public CMapDroppedConnectionEvt() {super(null);}
    public CMapDroppedConnectionEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
