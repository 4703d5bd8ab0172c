package nlk.event.cmap;

import core.base.Module;

/**
 * Mouse release on a concept; the mouse event is in _mevt and the entity in _ge.
 */
public class CMapMouseReleasedConceptEvt extends CMapMouseReleasedEvt{
    public CMapMouseReleasedConceptEvt(Module source) {super(source);}
    /**
     * No constructor fills _mevt or _ge; the sender sets them after construction.
     */
    public CMapMouseReleasedConceptEvt() {super(null);}
    public CMapMouseReleasedConceptEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
