package nlk.event.cmap;

import core.base.Module;

/**
 * Mouse release on the mini bar; the mouse event is in _mevt and _command names the mini bar item
 * hit.
 */
public class CMapMouseReleasedMiniBarEvt extends CMapMouseReleasedEvt{
    public CMapMouseReleasedMiniBarEvt(Module source) {super(source);}
    public CMapMouseReleasedMiniBarEvt() {super(null);}
    public CMapMouseReleasedMiniBarEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
    /**
     * Null until the sender assigns it; no constructor fills in the command name.
     */
    public String _command;
}
