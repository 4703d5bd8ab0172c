/*
 * Resource-link deselect event with no added fields. Its constructors only forward the source and
 * view-mode flag, and the empty constructor uses a null source.
 */
package nlk.event.cmap;

import core.base.Module;

public class CMapDeselectResourceLinkEvt extends CMapDeselectEntityEvt{
    public CMapDeselectResourceLinkEvt(Module source) {super(source);}
    public CMapDeselectResourceLinkEvt() {super(null);}
    public CMapDeselectResourceLinkEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
