package nlk.event.cmap;

import core.base.Module;

import nlk.base.GraphicalEntity;

/**
 * Base of the requests that act on a map; _ge is the entity acted on, or null for requests on the
 * whole selection.
 */
public class CMapEntityEvt extends CMapEvt{
    public CMapEntityEvt(Module source) {super(source);}
    public CMapEntityEvt() {super(null);}
    public CMapEntityEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
    /**
     * Null for requests on the whole selection, such as copying or deleting it.
     */
    public GraphicalEntity _ge;
}
