package nlk.event.cmap;

import core.base.Module;

/**
 * Mouse release on a linking phrase; the mouse event is in _mevt and the entity in _ge.
 */
public class CMapMouseReleasedLinkingPhraseEvt extends CMapMouseReleasedEvt{
    public CMapMouseReleasedLinkingPhraseEvt(Module source) {super(source);}
    /**
     * The no-argument form gives the parent a null source; no sender is recorded.
     */
    public CMapMouseReleasedLinkingPhraseEvt() {super(null);}
    public CMapMouseReleasedLinkingPhraseEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
