package nlk.event.cmap;

import core.base.Module;

import java.util.Vector;

/**
 * Request to set the text of the entity in _ge to _text; _localStyles holds the styles of parts of
 * that text.
 */
public class CMapModifyEntityTextEvt extends CMapEntityEvt{
    public CMapModifyEntityTextEvt(Module source) {super(source);}
    public CMapModifyEntityTextEvt() {super(null);}
    public CMapModifyEntityTextEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
    /**
     * Both are null until set; _localStyles is a raw Vector with no element type checked.
     */
    public String _text;
    public Vector _localStyles;
}
