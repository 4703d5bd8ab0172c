package nlk.event.cmap;

import core.base.Module;

/**
 * Mouse drag on the mini bar; the mouse event is in _mevt and _command names the mini bar item hit.
 */
public class CMapMouseDraggedMiniBarEvt extends CMapMouseDraggedEvt{
    public CMapMouseDraggedMiniBarEvt(Module source) {super(source);}
    public CMapMouseDraggedMiniBarEvt() {super(null);}
    public CMapMouseDraggedMiniBarEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
    /**
     * Null until the sender sets it; no constructor here assigns a command.
     */
    public String _command;
}
