package nlk.event.cmap;

import core.base.Module;

import nlk.base.GraphicalEntity;

/**
 * Request to put the entity in _geNew in the place of the entity in _ge.
 */
public class CMapReplaceEntityEvt extends CMapEntityEvt{
    public CMapReplaceEntityEvt(Module source) {super(source);}
    public CMapReplaceEntityEvt() {super(null);}
    public CMapReplaceEntityEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
    /**
     * Null until the sender assigns it; the inherited _ge holds the entity being replaced.
     */
    public GraphicalEntity _geNew;
}
