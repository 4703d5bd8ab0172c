package nlk.event.cmap;

import core.base.Module;

/**
 * Request to add the style attributes in the inherited _styles to the entity in _ge.
 */
public class CMapAddStylesEvt extends CMapModifyEntityStylesEvt{
    public CMapAddStylesEvt(Module source) {super(source);}
    /**
     * Null source; the styles to add go in the inherited _styles afterwards.
     */
    public CMapAddStylesEvt() {super(null);}
    public CMapAddStylesEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
