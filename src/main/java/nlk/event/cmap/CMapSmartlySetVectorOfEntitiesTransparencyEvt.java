/*
 * Smart transparency request for a batch of entities that adds no transparency value here.
 * getEntities returns the public _vEntities field as stored, and it starts out null until callers
 * set it.
 */
package nlk.event.cmap;

import core.base.Module;

import java.util.Vector;

public class CMapSmartlySetVectorOfEntitiesTransparencyEvt extends CMapSmartlySetEntityTransparencyEvt implements CMapVectorEvtInterface{
    public CMapSmartlySetVectorOfEntitiesTransparencyEvt(Module source) {super(source);}
    public CMapSmartlySetVectorOfEntitiesTransparencyEvt() {super(null);}
    public CMapSmartlySetVectorOfEntitiesTransparencyEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
    public Vector _vEntities = null;

    public Vector getEntities() {
           return _vEntities;
       }

}
