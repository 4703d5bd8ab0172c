/*
 * Dragging event for resource groups that adds no state. Its constructors forward the source
 * module and view-mode flag, and the no-argument constructor supplies a null source.
 */
package nlk.event.cmap;

import core.base.Module;

public class CMapDraggingResourceGroupEvt extends CMapDraggingEntityEvt{
    public CMapDraggingResourceGroupEvt(Module source) {super(source);}
    public CMapDraggingResourceGroupEvt() {super(null);}
    public CMapDraggingResourceGroupEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
