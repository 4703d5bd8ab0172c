/*
 * Select event for resource links with no extra fields. Its constructors pass the source and
 * view-mode flag up, and the empty constructor uses a null source.
 */
package nlk.event.cmap;

import core.base.Module;

public class CMapSelectResourceLinkEvt extends CMapSelectEntityEvt{
    public CMapSelectResourceLinkEvt(Module source) {super(source);}
    public CMapSelectResourceLinkEvt() {super(null);}
    public CMapSelectResourceLinkEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
