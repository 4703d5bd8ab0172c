package nlk.event.cmap;

import core.base.Module;

import nlk.base.StyleSheet;

/**
 * Notice that the style of the entity in _ge changed by _styles; _bModifyDefault when it was the
 * map default.
 */
public class CMapEntityStylesModifiedEvt extends CMapEntityModifiedEvt{
    public CMapEntityStylesModifiedEvt(Module source) {super(source);}
    public CMapEntityStylesModifiedEvt() {super(null);}
    public CMapEntityStylesModifiedEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
    public StyleSheet _styles;
    /**
     * False means _styles applied to the entity in _ge; true means they applied to the map
     * default.
     */
    public boolean _bModifyDefault = false;
}
