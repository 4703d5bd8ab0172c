package nlk.event.cmap;

import core.base.Module;

import java.awt.event.KeyEvent;

/**
 * Request to start editing the text of the node in _ge; _kevt is the key that started it, if any.
 */
public class CMapStartTextEditNodeEvt extends CMapEntityEvt{
    public CMapStartTextEditNodeEvt(Module source) {super(source);}
    public CMapStartTextEditNodeEvt() {super(null);}
    public CMapStartTextEditNodeEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
    /**
     * Null when no key started the edit, and also until the sender assigns it.
     */
    public KeyEvent _kevt;
}
