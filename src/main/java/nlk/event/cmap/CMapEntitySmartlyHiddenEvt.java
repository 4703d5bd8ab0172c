/*
 * Entity-hidden event for a batch of entities that also pins _visible to a constant false.
 * getEntities returns the public _vEntities field unchanged, and it is null until assigned.
 */
package nlk.event.cmap;

import core.base.Module;

import java.util.Vector;

public class CMapEntitySmartlyHiddenEvt extends CMapEntityHiddenEvt implements CMapVectorEvtInterface{
    public final boolean _visible = false;
    public CMapEntitySmartlyHiddenEvt(Module source) {super(source);}
    public CMapEntitySmartlyHiddenEvt() {super(null);}
    public CMapEntitySmartlyHiddenEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
    public Vector _vEntities = null;

    public Vector getEntities() {
           return _vEntities;
       }

}
