package nlk.event.cmap;

import core.base.Module;

/**
 * Mouse click on a concept; the mouse event is in _mevt and the entity in _ge.
 */
public class CMapMouseClickedConceptEvt extends CMapMouseClickedEvt{
    /**
     * Adds no fields; only the type tells a handler that a concept was hit.
     */
    public CMapMouseClickedConceptEvt(Module source) {super(source);}
    public CMapMouseClickedConceptEvt() {super(null);}
    public CMapMouseClickedConceptEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
