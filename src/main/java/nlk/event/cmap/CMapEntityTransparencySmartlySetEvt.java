/*
 * Transparency-modified event that carries a batch of entities and adds no transparency data of
 * its own. getEntities returns the public _vEntities field itself, which is null until set.
 */
package nlk.event.cmap;

import core.base.Module;

import java.util.Vector;

public class CMapEntityTransparencySmartlySetEvt extends CMapEntityTransparencyModifiedEvt implements CMapVectorEvtInterface{
    public CMapEntityTransparencySmartlySetEvt(Module source) {super(source);}
    public CMapEntityTransparencySmartlySetEvt() {super(null);}
    public CMapEntityTransparencySmartlySetEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
    public Vector _vEntities = null;

    public Vector getEntities() {
           return _vEntities;
       }

}
