package nlk.event.cmap;

import core.base.Module;

import java.awt.event.KeyEvent;

/**
 * A key was released in a map; _kevt is the key event.
 */
public class CMapKeyReleasedEvt extends CMapEvt{
    /**
     * Unlike CMapKeyPressedEvt, there is no _bHandled flag to report that the key was used.
     */
    public CMapKeyReleasedEvt(Module source) {super(source);}
    public CMapKeyReleasedEvt() {super(null);}
    public CMapKeyReleasedEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
    public KeyEvent _kevt;
}
