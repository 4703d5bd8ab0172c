package nlk.event.cmap;

import core.base.Module;

import java.util.Vector;

import nlk.base.GraphicalEntity;
import nlk.base.ObjectId;
import nlk.util.CMapComponent;

/**
 * Styles dropped on an entity (_ge) or on a folder (_serverId, _folderId); _stylesEntries holds
 * them.
 */
public class CMapDroppedStyleEvt extends CMapEntityEvt{
    public CMapDroppedStyleEvt(Module source) {super(source);}
    public CMapDroppedStyleEvt() {super(null);}
    public CMapDroppedStyleEvt(Module source, boolean viewModeChange) {super(source, viewModeChange);}
    /**
     * Leaves _serverId and _folderId null; a drop on a folder has to set them after construction.
     */
    public CMapDroppedStyleEvt(Module source, Vector stylesEntries, GraphicalEntity ge, CMapComponent cmapComp) {
	super(source);
	_stylesEntries = stylesEntries;
	_ge = ge;
	_cmapComp = cmapComp;
    }
    public Vector _stylesEntries;
    public ObjectId _serverId;
    public ObjectId _folderId;

    /** The module that posted the drop: the folder browser for a drop on a folder. */
    public Module getOwnerModule() {return getOriginatingModule();}
}
