package nlk.event.cmap;

import core.base.Module;

import java.util.Vector;

/**
 * Notice that the text of the entity in _ge changed to _text; _localStyles holds the styles of
 * parts of it.
 */
public class CMapEntityTextModifiedEvt extends CMapEntityModifiedEvt{
    public CMapEntityTextModifiedEvt(Module source) {super(source);}
    public CMapEntityTextModifiedEvt() {super(null);}
    public CMapEntityTextModifiedEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
    public String _text;
    /**
     * Both start null; the sender fills _text and _localStyles, the latter as an untyped Vector.
     */
    public Vector _localStyles;
}
