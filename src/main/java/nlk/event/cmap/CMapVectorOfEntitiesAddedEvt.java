/*
 * Entity-added event for a batch of entities. getEntities returns the public _vEntities field
 * directly rather than a copy, so it is null until a caller fills it.
 */
package nlk.event.cmap;

import core.base.Module;

import java.util.Vector;

public class CMapVectorOfEntitiesAddedEvt extends CMapEntityAddedEvt implements CMapVectorEvtInterface{
    public CMapVectorOfEntitiesAddedEvt(Module source) {super(source);}
    public CMapVectorOfEntitiesAddedEvt() {super(null);}
    public CMapVectorOfEntitiesAddedEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
    public Vector _vEntities = null;

    public Vector getEntities() {
        return _vEntities;
    }
}
