package nlk.event.cmap;

import core.base.Module;

/**
 * Mouse press on a concept; the mouse event is in _mevt and the entity in _ge.
 */
public class CMapMousePressedConceptEvt extends CMapMousePressedEvt{
    /**
     * Adds no fields; only the type tells a handler that a concept was pressed.
     */
    public CMapMousePressedConceptEvt(Module source) {super(source);}
    public CMapMousePressedConceptEvt() {super(null);}
    public CMapMousePressedConceptEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
