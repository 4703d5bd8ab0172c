package nlk.event.cmap;

import core.base.Module;

/**
 * Drag event for a concept; it adds no state to the parent dragging event.
 */
public class CMapDraggingConceptEvt extends CMapDraggingEntityEvt{
    public CMapDraggingConceptEvt(Module source) {super(source);}
    /**
     * Null source; _mevt and _ge start null until the sender sets them.
     */
    public CMapDraggingConceptEvt() {super(null);}
    public CMapDraggingConceptEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
