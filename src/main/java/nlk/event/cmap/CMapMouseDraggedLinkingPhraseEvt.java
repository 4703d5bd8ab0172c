package nlk.event.cmap;

import core.base.Module;

/**
 * Mouse drag on a linking phrase; the mouse event is in _mevt and the entity in _ge.
 */
public class CMapMouseDraggedLinkingPhraseEvt extends CMapMouseDraggedEvt{
    /**
     * Adds no fields; only the event type tells a handler that a linking phrase was dragged.
     */
    public CMapMouseDraggedLinkingPhraseEvt(Module source) {super(source);}
    public CMapMouseDraggedLinkingPhraseEvt() {super(null);}
    public CMapMouseDraggedLinkingPhraseEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
