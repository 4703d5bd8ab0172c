package nlk.event.cmap;

import core.base.Module;

/**
 * Mouse move on the mini bar; the mouse event is in _mevt and _command names the mini bar item hit.
 */
public class CMapMouseMovedMiniBarEvt extends CMapMouseMovedEvt{
    public CMapMouseMovedMiniBarEvt(Module source) {super(source);}
    public CMapMouseMovedMiniBarEvt() {super(null);}
    public CMapMouseMovedMiniBarEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
    /**
     * Null until the sender sets it; no constructor here assigns a command.
     */
    public String _command;
}
