/*
 * Entity-shown event for a batch of entities whose _visible field is fixed at true. getEntities
 * hands out the public _vEntities reference directly, and it stays null until filled.
 */
package nlk.event.cmap;

import core.base.Module;

import java.util.Vector;

public class CMapEntitySmartlyShownEvt extends CMapEntityShownEvt implements CMapVectorEvtInterface{
    public final boolean _visible = true;
    public CMapEntitySmartlyShownEvt(Module source) {super(source);}
    public CMapEntitySmartlyShownEvt() {super(null);}
    public CMapEntitySmartlyShownEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
    public Vector _vEntities = null;

    public Vector getEntities() {
           return _vEntities;
       }

}
