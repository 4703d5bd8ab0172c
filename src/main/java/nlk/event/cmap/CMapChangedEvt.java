package nlk.event.cmap;

import core.base.Module;

import nlk.base.GraphicalEntity;

/**
 * Base of the notices that a map changed, in its data or in its selection; _ge is the entity
 * concerned.
 */
public class CMapChangedEvt extends CMapEvt{
    public CMapChangedEvt(Module source) {super(source);}
    public CMapChangedEvt() {super(null);}
    public CMapChangedEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
    /**
     * Shared by data and selection notices; nothing here sets it, so it starts null.
     */
    public GraphicalEntity _ge;
}
