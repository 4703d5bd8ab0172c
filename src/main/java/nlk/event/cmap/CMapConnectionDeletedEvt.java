package nlk.event.cmap;

import core.base.Module;

/**
 * Notice that a connection was deleted; the entity is in the inherited _ge.
 */
public class CMapConnectionDeletedEvt extends CMapEntityDeletedEvt{
    public CMapConnectionDeletedEvt(Module source) {super(source);}
    /**
     * A null source takes the one-argument path, so this notice requires permissions.
     */
    public CMapConnectionDeletedEvt() {super(null);}
    public CMapConnectionDeletedEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
}
