/*
 * Location-change event for linking phrases that adds no fields. Its constructors only forward the
 * source and view-mode flag, and the no-argument form uses a null source.
 */
package nlk.event.cmap;

import core.base.Module;

public class CMapModifyLinkingPhraseLocationEvt extends CMapModifyEntityLocationEvt{
    public CMapModifyLinkingPhraseLocationEvt(Module source) {super(source);}
    public CMapModifyLinkingPhraseLocationEvt() {super(null);}
    public CMapModifyLinkingPhraseLocationEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
