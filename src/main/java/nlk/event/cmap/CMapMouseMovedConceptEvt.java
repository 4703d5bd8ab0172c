package nlk.event.cmap;

import core.base.Module;

/**
 * Mouse move on a concept; the mouse event is in _mevt and the entity in _ge.
 */
public class CMapMouseMovedConceptEvt extends CMapMouseMovedEvt{
    /**
     * Adds no fields; only the type tells a handler that the pointer is over a concept.
     */
    public CMapMouseMovedConceptEvt(Module source) {super(source);}
    public CMapMouseMovedConceptEvt() {super(null);}
    public CMapMouseMovedConceptEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
