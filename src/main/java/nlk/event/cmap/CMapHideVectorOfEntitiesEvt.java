/*
 * Hide event for a batch of entities, with a final _visible constant of false. getEntities returns
 * the public _vEntities reference as stored, and it is null until a caller assigns it.
 */
package nlk.event.cmap;

import core.base.Module;

import java.util.Vector;

public class CMapHideVectorOfEntitiesEvt extends CMapHideEntityEvt implements CMapVectorEvtInterface{
    public final boolean _visible = false;
    public CMapHideVectorOfEntitiesEvt(Module source) {super(source);}
    public CMapHideVectorOfEntitiesEvt() {super(null);}
    public CMapHideVectorOfEntitiesEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
    public Vector _vEntities = null;

    public Vector getEntities() {
           return _vEntities;
       }

}
