package nlk.event.cmap;

import core.base.Module;

import java.util.Vector;

/**
 * Request to set the edit mode of the map in _cmapComp; _moduleList names the modules the mode is
 * for.
 */
public class CMapSetMapEditModeEvt extends CMapEvt{
    public CMapSetMapEditModeEvt(Module source) {super(source);}
    public CMapSetMapEditModeEvt() {super(null);}
    public CMapSetMapEditModeEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
    /**
     * Both fields stay at 0 and null until the sender sets them; the Vector is raw.
     */
    public int _editMode;
    public Vector _moduleList;
}
