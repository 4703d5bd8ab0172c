/*
 * Add-entity event that carries a batch of entities. getEntities returns the public _vEntities
 * field itself, not a copy, so it stays null until a caller assigns it.
 */
package nlk.event.cmap;

import core.base.Module;

import java.util.Vector;

public class CMapAddVectorOfEntitiesEvt extends CMapAddEntityEvt implements CMapVectorEvtInterface{
    public CMapAddVectorOfEntitiesEvt(Module source) {super(source);}
    public CMapAddVectorOfEntitiesEvt() {super(null);}
    public CMapAddVectorOfEntitiesEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
    public Vector _vEntities = null;

    public Vector getEntities() {
        return _vEntities;
    }
}
