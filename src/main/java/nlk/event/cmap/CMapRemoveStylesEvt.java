package nlk.event.cmap;

import core.base.Module;

/**
 * Request to remove the style attributes in the inherited _styles from the entity in _ge.
 */
public class CMapRemoveStylesEvt extends CMapModifyEntityStylesEvt{
    public CMapRemoveStylesEvt(Module source) {super(source);}
    /**
     * Passes null as the source; _styles is filled in by the sender afterwards.
     */
    public CMapRemoveStylesEvt() {super(null);}
    public CMapRemoveStylesEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
