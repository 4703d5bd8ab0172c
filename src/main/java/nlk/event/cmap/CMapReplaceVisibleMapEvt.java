package nlk.event.cmap;

import core.base.Module;

import nlk.base.ConceptMap;

/**
 * Request to show the map _cmap in the component _cmapComp in place of the map it shows.
 */
public class CMapReplaceVisibleMapEvt extends CMapEvt{
    public CMapReplaceVisibleMapEvt(Module source) {super(source);}
    public CMapReplaceVisibleMapEvt() {super(null);}
    public CMapReplaceVisibleMapEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
    /**
     * Stays null until the sender assigns it; no constructor takes the map to show.
     */
    public ConceptMap _cmap;
}
