package nlk.event.cmap;

import core.base.Module;

/**
 * Request to add the Edit menu to the windows of type _wndType.
 */
public class CMapAddEditMenusEvt extends CMapEvt{
    public CMapAddEditMenusEvt(Module source) {super(source);}
    public CMapAddEditMenusEvt() {super(null);}
    public CMapAddEditMenusEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
    /**
     * The kind of window that gets the menu; not set by any of these constructors.
     */
    public String _wndType;
}
