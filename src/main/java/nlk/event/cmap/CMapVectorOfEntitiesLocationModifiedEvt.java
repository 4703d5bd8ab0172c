/*
 * Location-modified event for several entities that carries two public vectors. getEntities
 * returns only _vEntities, and both vectors start null until a caller fills them.
 */
package nlk.event.cmap;

import core.base.Module;

import java.util.Vector;

public class CMapVectorOfEntitiesLocationModifiedEvt extends CMapEntityLocationModifiedEvt implements CMapVectorEvtInterface{
    public CMapVectorOfEntitiesLocationModifiedEvt(Module source) {super(source);}
    public CMapVectorOfEntitiesLocationModifiedEvt() {super(null);}
    public CMapVectorOfEntitiesLocationModifiedEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
    public Vector _vEntities = null;
    /**
     * Holds a separate vector of values that this class neither reads nor checks against
     * _vEntities for size or order.
     */
    public Vector _vExtPointValues = null;

    public Vector getEntities() {
        return _vEntities;
    }
}
