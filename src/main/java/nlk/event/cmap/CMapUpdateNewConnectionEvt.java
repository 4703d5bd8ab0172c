package nlk.event.cmap;

import core.base.Module;

import java.awt.Point;

/**
 * Request to move the loose end of the connection being drawn to _pt.
 */
public class CMapUpdateNewConnectionEvt extends CMapEntityEvt{
    public CMapUpdateNewConnectionEvt(Module source) {super(source);}
    public CMapUpdateNewConnectionEvt() {super(null);}
    public CMapUpdateNewConnectionEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
    /**
     * Stays null until the sender assigns it; no constructor takes the point.
     */
    public Point _pt;
}
