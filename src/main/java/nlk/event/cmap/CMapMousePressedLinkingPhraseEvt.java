package nlk.event.cmap;

import core.base.Module;

/**
 * Mouse press on a linking phrase; the mouse event is in _mevt and the entity in _ge.
 */
public class CMapMousePressedLinkingPhraseEvt extends CMapMousePressedEvt{
    /**
     * Adds no fields; only the event type tells a handler that a linking phrase was pressed.
     */
    public CMapMousePressedLinkingPhraseEvt(Module source) {super(source);}
    public CMapMousePressedLinkingPhraseEvt() {super(null);}
    public CMapMousePressedLinkingPhraseEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
