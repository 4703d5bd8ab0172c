package nlk.event.cmap;

import core.base.Module;

/**
 * Mouse click on the mini bar; the mouse event is in _mevt and _command names the mini bar item
 * hit.
 */
public class CMapMouseClickedMiniBarEvt extends CMapMouseClickedEvt{
    public CMapMouseClickedMiniBarEvt(Module source) {super(source);}
    public CMapMouseClickedMiniBarEvt() {super(null);}
    public CMapMouseClickedMiniBarEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
    /**
     * Null until the sender sets it; no constructor here assigns a command.
     */
    public String _command;
}
