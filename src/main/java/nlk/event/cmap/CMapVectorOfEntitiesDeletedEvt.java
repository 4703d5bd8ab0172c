/*
 * Entity-deleted event that reports several entities at once. getEntities returns the same public
 * _vEntities reference callers write, and it remains null until assigned.
 */
package nlk.event.cmap;

import core.base.Module;

import java.util.Vector;

public class CMapVectorOfEntitiesDeletedEvt extends CMapEntityDeletedEvt implements CMapVectorEvtInterface{
    public CMapVectorOfEntitiesDeletedEvt(Module source) {super(source);}
    public CMapVectorOfEntitiesDeletedEvt() {super(null);}
    public CMapVectorOfEntitiesDeletedEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
    public Vector _vEntities = null;

    public Vector getEntities() {
        return _vEntities;
    }

}
