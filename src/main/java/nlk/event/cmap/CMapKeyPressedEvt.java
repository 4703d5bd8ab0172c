package nlk.event.cmap;

import core.base.Module;

import java.awt.event.KeyEvent;

/**
 * A key was pressed in a map; _kevt is the key event, and a handler that used it sets _bHandled.
 */
public class CMapKeyPressedEvt extends CMapEvt{
    public CMapKeyPressedEvt(Module source) {super(source);}
    public CMapKeyPressedEvt() {super(null);}
    public CMapKeyPressedEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
    public KeyEvent _kevt;
    /**
     * Starts false; a handler that consumes _kevt sets it so later handlers can skip the key.
     */
    public boolean _bHandled = false;
}
