/*
 * Transparency-change request for a batch of entities that holds no transparency value of its own.
 * getEntities returns the public _vEntities reference unchanged, and it is null until set.
 */
package nlk.event.cmap;

import core.base.Module;

import java.util.Vector;

public class CMapSetVectorOfEntitiesTransparencyEvt extends CMapModifyEntityTransparencyEvt implements CMapVectorEvtInterface{
    public CMapSetVectorOfEntitiesTransparencyEvt(Module source) {super(source);}
    public CMapSetVectorOfEntitiesTransparencyEvt() {super(null);}
    public CMapSetVectorOfEntitiesTransparencyEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
    public Vector _vEntities = null;

    public Vector getEntities() {
           return _vEntities;
       }

}
