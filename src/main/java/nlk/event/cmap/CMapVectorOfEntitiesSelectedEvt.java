/*
 * Entity-selected event for a batch of entities. getEntities returns the public _vEntities field
 * itself instead of a copy, so it reads null until a caller assigns it.
 */
package nlk.event.cmap;

import core.base.Module;

import java.util.Vector;

public class CMapVectorOfEntitiesSelectedEvt extends CMapEntitySelectedEvt implements CMapVectorEvtInterface{
    public CMapVectorOfEntitiesSelectedEvt(Module source) {super(source);}
    public CMapVectorOfEntitiesSelectedEvt() {super(null);}
    public CMapVectorOfEntitiesSelectedEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
    public Vector _vEntities = null;

    public Vector getEntities() {
        return _vEntities;
    }
}
