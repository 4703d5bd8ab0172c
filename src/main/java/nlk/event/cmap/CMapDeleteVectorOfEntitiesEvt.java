/*
 * Delete-entity event for a batch of entities. getEntities hands back the public _vEntities field
 * directly rather than a copy, and yields null until someone sets it.
 */
package nlk.event.cmap;

import core.base.Module;

import java.util.Vector;

public class CMapDeleteVectorOfEntitiesEvt extends CMapDeleteEntityEvt implements CMapVectorEvtInterface{
    public CMapDeleteVectorOfEntitiesEvt(Module source) {super(source);}
    public CMapDeleteVectorOfEntitiesEvt() {super(null);}
    public CMapDeleteVectorOfEntitiesEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
    public Vector _vEntities = null;

    public Vector getEntities() {
        return _vEntities;
    }
}
