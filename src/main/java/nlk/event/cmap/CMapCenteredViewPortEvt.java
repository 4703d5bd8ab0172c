package nlk.event.cmap;

import core.base.Module;

/**
 * Reply to CMapCenterViewPortEvt once the view is centred.
 */
public class CMapCenteredViewPortEvt extends CMapEvt{
    public CMapCenteredViewPortEvt(Module source) {super(source);}
    public CMapCenteredViewPortEvt() {super(null);}
    /**
     * Declares no coordinates; the reply carries only what CMapEvt holds.
     */
    public CMapCenteredViewPortEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
