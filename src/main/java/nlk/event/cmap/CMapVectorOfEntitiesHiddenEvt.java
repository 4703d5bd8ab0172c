/*
 * Entity-hidden event for a batch of entities with a final _visible of false. getEntities returns
 * the public _vEntities reference unchanged, and it stays null until set.
 */
package nlk.event.cmap;

import core.base.Module;

import java.util.Vector;

public class CMapVectorOfEntitiesHiddenEvt extends CMapEntityHiddenEvt implements CMapVectorEvtInterface{
    public final boolean _visible = false;
    public CMapVectorOfEntitiesHiddenEvt(Module source) {super(source);}
    public CMapVectorOfEntitiesHiddenEvt() {super(null);}
    public CMapVectorOfEntitiesHiddenEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
    public Vector _vEntities = null;

    public Vector getEntities() {
           return _vEntities;
       }

}
