package nlk.event.cmap;

import core.base.Module;

/**
 * Mouse move on a linking phrase; the mouse event is in _mevt and the entity in _ge.
 */
public class CMapMouseMovedLinkingPhraseEvt extends CMapMouseMovedEvt{
    /**
     * Adds no fields; only the event type tells a handler that the pointer is over a linking
     * phrase.
     */
    public CMapMouseMovedLinkingPhraseEvt(Module source) {super(source);}
    public CMapMouseMovedLinkingPhraseEvt() {super(null);}
    public CMapMouseMovedLinkingPhraseEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
