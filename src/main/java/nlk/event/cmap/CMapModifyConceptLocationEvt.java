/*
 * Location-change event specialised for concepts and holding no extra state. Each constructor
 * passes its arguments up, and the empty constructor sends a null source.
 */
package nlk.event.cmap;

import core.base.Module;

public class CMapModifyConceptLocationEvt extends CMapModifyEntityLocationEvt{
    public CMapModifyConceptLocationEvt(Module source) {super(source);}
    public CMapModifyConceptLocationEvt() {super(null);}
    public CMapModifyConceptLocationEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
