/*
 * Deselect event for a batch of entities. getEntities exposes the public _vEntities field as is,
 * with no copy, so callers see null until it is filled.
 */
package nlk.event.cmap;

import core.base.Module;

import java.util.Vector;

public class CMapDeselectVectorOfEntitiesEvt extends CMapDeselectEntityEvt implements CMapVectorEvtInterface{
    public CMapDeselectVectorOfEntitiesEvt(Module source) {super(source);}
    public CMapDeselectVectorOfEntitiesEvt() {super(null);}
    public CMapDeselectVectorOfEntitiesEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
    public Vector _vEntities = null;

    public Vector getEntities() {
        return _vEntities;
    }
}
