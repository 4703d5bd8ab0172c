package nlk.event.cmap;

import core.base.Module;

import java.awt.event.KeyEvent;

/**
 * A key was typed in a map; _kevt is the key event.
 */
public class CMapKeyTypedEvt extends CMapEvt{
    public CMapKeyTypedEvt(Module source) {super(source);}
    public CMapKeyTypedEvt() {super(null);}
    public CMapKeyTypedEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
    /**
     * Stays null until the sender assigns it; no constructor sets it.
     */
    public KeyEvent _kevt;
}
