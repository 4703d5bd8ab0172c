/*
 * Dropped event for a batch of entities. getEntities returns the public _vEntities field itself
 * rather than a copy, so it is null until a caller sets it.
 */
package nlk.event.cmap;

import core.base.Module;

import java.util.Vector;

public class CMapDroppedVectorOfEntitiesEvt extends CMapDroppedEntityEvt implements CMapVectorEvtInterface{
    public CMapDroppedVectorOfEntitiesEvt(Module source) {super(source);}
    public CMapDroppedVectorOfEntitiesEvt() {super(null);}
    public CMapDroppedVectorOfEntitiesEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
    public Vector _vEntities = null;

    public Vector getEntities() {
        return _vEntities;
    }
}
