package nlk.event.cmap;

import core.base.Module;

/**
 * Mouse press on a resource group; the mouse event is in _mevt and the entity in _ge.
 */
public class CMapMousePressedResourceGroupEvt extends CMapMousePressedEvt{
    /**
     * Adds no fields; only the event type tells a handler that a resource group was pressed.
     */
    public CMapMousePressedResourceGroupEvt(Module source) {super(source);}
    public CMapMousePressedResourceGroupEvt() {super(null);}
    public CMapMousePressedResourceGroupEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
