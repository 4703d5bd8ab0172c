/*
 * Dragging event that carries several entities at once. getEntities returns the same public
 * _vEntities reference that callers write, and it stays null until one assigns it.
 */
package nlk.event.cmap;

import core.base.Module;

import java.util.Vector;

public class CMapDraggingVectorOfEntitiesEvt extends CMapDraggingEntityEvt implements CMapVectorEvtInterface{
    public CMapDraggingVectorOfEntitiesEvt(Module source) {super(source);}
    public CMapDraggingVectorOfEntitiesEvt() {super(null);}
    public CMapDraggingVectorOfEntitiesEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
    public Vector _vEntities = null;

    public Vector getEntities() {
        return _vEntities;
    }

}
