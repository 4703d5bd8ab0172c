/*
 * Entity-deleted event for resource links with no state of its own. It only passes constructor
 * arguments to the parent, and the empty form uses a null source.
 */
package nlk.event.cmap;

import core.base.Module;

public class CMapResourceLinkDeletedEvt extends CMapEntityDeletedEvt{
    public CMapResourceLinkDeletedEvt(Module source) {super(source);}
    public CMapResourceLinkDeletedEvt() {super(null);}
    public CMapResourceLinkDeletedEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
