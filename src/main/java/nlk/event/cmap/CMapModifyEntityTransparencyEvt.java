package nlk.event.cmap;

import core.base.Module;

/**
 * Request to change the transparency of the entity in the inherited _ge.
 */
public class CMapModifyEntityTransparencyEvt extends CMapEntityEvt{
    /**
     * Adds no fields; a handler reads everything it needs from CMapEntityEvt and CMapEvt.
     */
    public CMapModifyEntityTransparencyEvt(Module source) {super(source);}
    public CMapModifyEntityTransparencyEvt() {super(null);}
    public CMapModifyEntityTransparencyEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
