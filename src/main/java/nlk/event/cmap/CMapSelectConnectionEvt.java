package nlk.event.cmap;

import core.base.Module;

/**
 * Request to select a connection; it adds no fields to the select request.
 */
public class CMapSelectConnectionEvt extends CMapSelectEntityEvt{
    public CMapSelectConnectionEvt(Module source) {super(source);}
    /**
     * Same as calling the one-argument constructor with a null source module.
     */
    public CMapSelectConnectionEvt() {super(null);}
    public CMapSelectConnectionEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
