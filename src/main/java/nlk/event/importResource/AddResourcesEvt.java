package nlk.event.importResource;

import core.base.CoreWnd;
import core.base.Module;
import core.event.ModuleEvt;

import java.util.Vector;

import nlk.base.ObjectId;

//=============================================================================
/** Asks the import module to add resources (files, folders or links) to a folder, showing the add
 *  dialog when asked; the reply is an AddResourcesRepEvt.
 */

public class AddResourcesEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public AddResourcesEvt()
    {
        // Every field is left at its default: null ids, vector, title and window, and all flags
        // false.
        super(null);
    }

    //=========================================================================

    /** Creates the event given the sending module.
     *  @param from The sender of the event.
     */
    public AddResourcesEvt(Module from)
    {
        super(from);
    }

    //=========================================================================

    /** Creates the request.
     *  @param from The sender of the event.
     *  @param folderEntries The entries to add.
     *  @param serverId Server added to.
     *  @param folderId Folder added to.
     *  @param showResourceChooser Whether the user may choose more resources in the dialog.
     *  @param resourceLinkMode Whether the resources are added as resource links of a map.
     *  @param editMode Whether existing resource links are edited.
     *  @param coreWnd The window the dialog belongs to.
     */
    public AddResourcesEvt
    (
        Module from,
        Vector folderEntries,
        ObjectId serverId,
        ObjectId folderId,
        boolean showResourceChooser,
        boolean resourceLinkMode,
        boolean editMode,
        CoreWnd coreWnd
    )
    {
        // The vector is kept by reference, not copied, so later changes the sender makes to it are
        // seen by the handler.
        super(from);
        _folderEntries = folderEntries;
        _serverId = serverId;
        _folderId = folderId;
        _showResourceChooser = showResourceChooser;
        _resourceLinkMode = resourceLinkMode;
        _editMode = editMode;
        // _bBackgroundCapable and _title are set by no constructor; they stay false and null
        // unless the sender assigns them after construction.
        _coreWnd = coreWnd;
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** The entries to add. */
    public Vector _folderEntries;

    /** Server added to. */
    public ObjectId _serverId;

    /** Folder added to. */
    public ObjectId _folderId;

    /** Whether the user may choose more resources in the dialog. */
    public boolean _showResourceChooser;

    /** Whether the resources are added as resource links of a map. */
    public boolean _resourceLinkMode;

    /** Whether existing resource links are edited. */
    public boolean _editMode;

    /** Whether the resource may be used as the background of the map. */
    public boolean _bBackgroundCapable;

    /** Title of the add dialog; null for the default. */
    public String _title;

    /** The window the dialog belongs to. */
    public CoreWnd _coreWnd;
}
