package nlk.event.cmap;

import core.base.Module;

/**
 * Mouse click on a linking phrase; the mouse event is in _mevt and the entity in _ge.
 */
public class CMapMouseClickedLinkingPhraseEvt extends CMapMouseClickedEvt{
    /**
     * Adds no fields; only the event type tells a handler that a linking phrase was hit.
     */
    public CMapMouseClickedLinkingPhraseEvt(Module source) {super(source);}
    public CMapMouseClickedLinkingPhraseEvt() {super(null);}
    public CMapMouseClickedLinkingPhraseEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
