package nlk.event.cmap;

import core.base.Module;

import java.awt.Point;

/**
 * Request to start drawing a new connection from the node in _ge; _pt is the pointer and _iEnd the
 * end being drawn.
 */
public class CMapStartNewConnectionEvt extends CMapEntityEvt{
    public CMapStartNewConnectionEvt(Module source) {super(source);}
    public CMapStartNewConnectionEvt() {super(null);}
    public CMapStartNewConnectionEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
    /**
     * _pt stays null and _iEnd 0 until the sender assigns them; no constructor sets either.
     */
    public Point _pt;
    public int _iEnd;
}
