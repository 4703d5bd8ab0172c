/*
 * Show request for a batch of entities whose _visible field is a final true. getEntities returns
 * the stored public _vEntities reference, and callers must fill it because it starts null.
 */
package nlk.event.cmap;

import core.base.Module;

import java.util.Vector;

public class CMapShowVectorOfEntitiesEvt extends CMapShowEntityEvt implements CMapVectorEvtInterface{
    public final boolean _visible = true;
    public CMapShowVectorOfEntitiesEvt(Module source) {super(source);}
    public CMapShowVectorOfEntitiesEvt() {super(null);}
    public CMapShowVectorOfEntitiesEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
    public Vector _vEntities = null;

    public Vector getEntities() {
           return _vEntities;
       }

}
