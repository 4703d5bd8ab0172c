package nlk.event.cmap;

import core.base.Module;

import java.util.Vector;

/**
 * Notice that the map data changed; a view-mode change needs no write permission, and _undoEvents
 * holds the events that undo it.
 */
public class CMapDSChangedEvt extends CMapChangedEvt{
    public CMapDSChangedEvt() {this(null);}
    public CMapDSChangedEvt(Module source) {super(source); _bRequiresPerms = true;}
    /**
     * A true viewModeChange gives _bRequiresPerms false and a false one gives true; the other two
     * constructors always leave it true.
     */
    public CMapDSChangedEvt(Module source, boolean viewModeChange) {super(source, viewModeChange); _bRequiresPerms = !viewModeChange;}
    public boolean _bRequiresPerms;
    public boolean _bTransient = false;
    /**
     * A new vector for each instance, never shared between events.
     */
    public Vector _undoEvents = new Vector();
    public Exception _xcp;
}
