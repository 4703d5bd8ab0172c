package nlk.event.cmap;

import core.base.Module;

import nlk.base.GraphicalEntity;

/**
 * Notice that the entity in _ge was replaced by the one in _geNew.
 */
public class CMapEntityReplacedEvt extends CMapEntityModifiedEvt{
    public CMapEntityReplacedEvt(Module source) {super(source);}
    public CMapEntityReplacedEvt() {super(null);}
    public CMapEntityReplacedEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
    /**
     * The replacement; _ge keeps the old entity, and this starts null until set.
     */
    public GraphicalEntity _geNew;
}
