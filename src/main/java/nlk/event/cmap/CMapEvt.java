package nlk.event.cmap;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.ObjectId;
import nlk.util.CMapComponent;

/**
 * Base of the concept-map events: the map component, the action id that groups the steps of one
 * undoable action, and the user who made it.
 */
public class CMapEvt extends ModuleEvt{
    /**
     * Created once when the class loads and shared by every event.
     */
    public static final ObjectId ignoreActionId = new ObjectId();
    public CMapEvt(Module source) {super(source);}
    public CMapEvt() {super(null);}
    /**
     * ModuleEvt takes only the source, so the flag is stored here; the other constructors leave it
     * false.
     */
    public CMapEvt(Module source, boolean viewModeChange) {super(source); _bViewModeChange = viewModeChange;}
    public ObjectId _actionId;
    public CMapComponent _cmapComp;
    public String _name;
    public boolean _ignoreAction = false;
    public boolean _bViewModeChange = false;
}
