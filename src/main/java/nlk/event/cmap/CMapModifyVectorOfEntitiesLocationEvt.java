/*
 * Location-change event for several entities that carries two public vectors. getEntities returns
 * _vEntities directly, and both vectors start null until callers fill them.
 */
package nlk.event.cmap;

import core.base.Module;

import java.util.Vector;

public class CMapModifyVectorOfEntitiesLocationEvt extends CMapModifyEntityLocationEvt implements CMapVectorEvtInterface{
    public CMapModifyVectorOfEntitiesLocationEvt(Module source) {super(source);}
    public CMapModifyVectorOfEntitiesLocationEvt() {super(null);}
    public CMapModifyVectorOfEntitiesLocationEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
    public Vector _vEntities = null;
    /**
     * Holds a second, separate vector. Nothing in this class checks that its length or order
     * matches _vEntities.
     */
    public Vector _vExtPointValues = null;

    public Vector getEntities() {
        return _vEntities;
    }
}
