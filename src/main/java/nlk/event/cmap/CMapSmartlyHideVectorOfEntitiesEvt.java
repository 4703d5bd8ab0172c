/*
 * Smart-hide request for several entities, with _visible fixed at false. getEntities hands back
 * the public _vEntities field directly, which remains null until a caller assigns a vector.
 */
package nlk.event.cmap;

import core.base.Module;

import java.util.Vector;

public class CMapSmartlyHideVectorOfEntitiesEvt extends CMapSmartlyHideEntityEvt implements CMapVectorEvtInterface{
    public final boolean _visible = false;
    public CMapSmartlyHideVectorOfEntitiesEvt(Module source) {super(source);}
    public CMapSmartlyHideVectorOfEntitiesEvt() {super(null);}
    public CMapSmartlyHideVectorOfEntitiesEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
    public Vector _vEntities = null;

    public Vector getEntities() {
           return _vEntities;
       }

}
