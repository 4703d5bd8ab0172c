package nlk.event.cmap;

import core.base.Module;

/**
 * Reply to CMapReplaceVisibleMapEvt; _xcp holds the error, or null.
 */
public class CMapReplaceVisibleMapRepEvt extends CMapEvt{
    public CMapReplaceVisibleMapRepEvt(Module source) {super(source);}
    public CMapReplaceVisibleMapRepEvt() {super(null);}
    public CMapReplaceVisibleMapRepEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
    /**
     * Null means no error; this is the only field the reply adds.
     */
    public Exception _xcp;
}
