package nlk.event.cmap;

import core.base.Module;

/**
 * Drag event for a linking phrase; it adds no state to the parent dragging event.
 */
public class CMapDraggingLinkingPhraseEvt extends CMapDraggingEntityEvt{
    public CMapDraggingLinkingPhraseEvt(Module source) {super(source);}
    /**
     * Null source; all drag state lives in the inherited _ge and _mevt.
     */
    public CMapDraggingLinkingPhraseEvt() {super(null);}
    public CMapDraggingLinkingPhraseEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
