/*
 * Entity-shown event for several entities whose _visible field is fixed at true. getEntities
 * returns the stored public _vEntities reference, which is null until one is assigned.
 */
package nlk.event.cmap;

import core.base.Module;

import java.util.Vector;

public class CMapVectorOfEntitiesShownEvt extends CMapEntityShownEvt implements CMapVectorEvtInterface{
    public final boolean _visible = true;
    public CMapVectorOfEntitiesShownEvt(Module source) {super(source);}
    public CMapVectorOfEntitiesShownEvt() {super(null);}
    public CMapVectorOfEntitiesShownEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
    public Vector _vEntities = null;

    public Vector getEntities() {
        return _vEntities;
    }
}
