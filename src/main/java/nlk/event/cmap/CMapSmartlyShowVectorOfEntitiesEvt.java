/*
 * Smart-show request for a batch of entities whose _visible field is a constant true. getEntities
 * returns the public _vEntities reference itself, and it stays null until a vector is assigned.
 */
package nlk.event.cmap;

import core.base.Module;

import java.util.Vector;

public class CMapSmartlyShowVectorOfEntitiesEvt extends CMapSmartlyShowEntityEvt implements CMapVectorEvtInterface{
    public final boolean _visible = true;
    public CMapSmartlyShowVectorOfEntitiesEvt(Module source) {super(source);}
    public CMapSmartlyShowVectorOfEntitiesEvt() {super(null);}
    public CMapSmartlyShowVectorOfEntitiesEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
    public Vector _vEntities = null;

    public Vector getEntities() {
           return _vEntities;
       }

}
