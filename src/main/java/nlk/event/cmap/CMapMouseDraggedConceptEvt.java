package nlk.event.cmap;

import core.base.Module;

/**
 * Mouse drag on a concept; the mouse event is in _mevt and the entity in _ge.
 */
public class CMapMouseDraggedConceptEvt extends CMapMouseDraggedEvt{
    /**
     * Adds no fields; only the type tells a handler that a concept was dragged.
     */
    public CMapMouseDraggedConceptEvt(Module source) {super(source);}
    public CMapMouseDraggedConceptEvt() {super(null);}
    public CMapMouseDraggedConceptEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
