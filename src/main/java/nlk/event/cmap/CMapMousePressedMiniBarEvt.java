package nlk.event.cmap;

import core.base.Module;

/**
 * Mouse press on the mini bar; the mouse event is in _mevt and _command names the mini bar item
 * hit.
 */
public class CMapMousePressedMiniBarEvt extends CMapMousePressedEvt{
    public CMapMousePressedMiniBarEvt(Module source) {super(source);}
    public CMapMousePressedMiniBarEvt() {super(null);}
    public CMapMousePressedMiniBarEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
    /**
     * Null until the sender sets it; no constructor here assigns a command.
     */
    public String _command;
}
