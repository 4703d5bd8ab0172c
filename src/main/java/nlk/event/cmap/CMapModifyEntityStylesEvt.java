package nlk.event.cmap;

import core.base.Module;

import nlk.base.StyleSheet;

/**
 * Request to change the style of the entity in _ge by _styles; _bModifyDefault applies it to the
 * map default instead.
 */
public class CMapModifyEntityStylesEvt extends CMapEntityEvt{
    public CMapModifyEntityStylesEvt(Module source) {super(source);}
    public CMapModifyEntityStylesEvt() {super(null);}
    public CMapModifyEntityStylesEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
    /**
     * Null until set; _bModifyDefault defaults to false, so only the entity's own style is the
     * target.
     */
    public StyleSheet _styles;
    public boolean _bModifyDefault = false;
}
