/*
 * Select event for a batch of entities. getEntities returns the public _vEntities field itself
 * rather than a copy, so it stays null until a caller assigns it.
 */
package nlk.event.cmap;

import core.base.Module;

import java.util.Vector;

public class CMapSelectVectorOfEntitiesEvt extends CMapSelectEntityEvt implements CMapVectorEvtInterface{
    public CMapSelectVectorOfEntitiesEvt(Module source) {super(source);}
    public CMapSelectVectorOfEntitiesEvt() {super(null);}
    public CMapSelectVectorOfEntitiesEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
    public Vector _vEntities = null;

    public Vector getEntities() {
        return _vEntities;
    }
}
