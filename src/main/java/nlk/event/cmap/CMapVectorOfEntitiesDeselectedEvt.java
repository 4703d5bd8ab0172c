/*
 * Entity-deselected event for a batch of entities. getEntities exposes the public _vEntities field
 * without copying it, so readers get null until some caller assigns the vector.
 */
package nlk.event.cmap;

import core.base.Module;

import java.util.Vector;

public class CMapVectorOfEntitiesDeselectedEvt extends CMapEntityDeselectedEvt implements CMapVectorEvtInterface{
    public CMapVectorOfEntitiesDeselectedEvt(Module source) {super(source);}
    public CMapVectorOfEntitiesDeselectedEvt() {super(null);}
    public CMapVectorOfEntitiesDeselectedEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
    public Vector _vEntities = null;

    public Vector getEntities() {
        return _vEntities;
    }
}
