package nlk.event.cmap;

import core.base.Module;

/**
 * Notice that the transparency of the entity in the inherited _ge changed.
 */
public class CMapEntityTransparencyModifiedEvt extends CMapDSChangedEvt{
    /**
     * A test for CMapDSChangedEvt also matches this event, since it subclasses it.
     */
    public CMapEntityTransparencyModifiedEvt(Module source) {super(source);}
    public CMapEntityTransparencyModifiedEvt() {super(null);}
    public CMapEntityTransparencyModifiedEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
