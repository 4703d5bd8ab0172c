package nlk.event.cmap;

import core.base.Module;

import nlk.util.CMapComponent;

/**
 * Request to scroll the map in _cmapComp so that _x, _y (map coordinates) is at the centre of the
 * view.
 */
public class CMapCenterViewPortEvt extends CMapEvt{
    public CMapCenterViewPortEvt(Module source) {super(source);}
    public CMapCenterViewPortEvt() {super(null);}
    public CMapCenterViewPortEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
    /**
     * Calls the one-argument parent constructor, so no view-mode flag is passed; _cmapComp is
     * inherited from CMapEvt.
     */
    public CMapCenterViewPortEvt(Module source, CMapComponent cmapComp, int x, int y) {
	super(source);
	_cmapComp = cmapComp;
	_x = x;
	_y = y;
    }
    public int _x;
    public int _y;
}
