package nlk.event.folderBrowser;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.ObjectId;

//=============================================================================
/** Asks the folder browser to show the folder that holds a resource; the reply is a
 *  ShowContainingFolderRepEvt.
 */

public class ShowContainingFolderEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public ShowContainingFolderEvt()
    {
        // No sender and all three ids null; the fields are public so deserialization can fill them
        // in afterwards.
        super(null);
    }

    //=========================================================================

    /** Creates the event given the sending module.
     *  @param from The sender of the event.
     */
    public ShowContainingFolderEvt(Module from)
    {
        super(from);
    }

    //=========================================================================

    /** Creates the request.
     *  @param from The sender of the event.
     *  @param serverId Id of the server (place) that holds the resource.
     *  @param folderId Id of the folder that holds the resource.
     *  @param resourceId Id of the resource.
     */
    public ShowContainingFolderEvt
    (
        Module from,
        ObjectId serverId,
        ObjectId folderId,
        ObjectId resourceId
    )
    {
        // The three ids are stored as given with no null check, so the handler receives exactly
        // what the sender passed.
        super(from);
        _serverId = serverId;
        _folderId = folderId;
        _resourceId = resourceId;
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** Id of the server (place) that holds the resource. */
    public ObjectId _serverId;

    /** Id of the folder that holds the resource. */
    public ObjectId _folderId;

    /** Id of the resource. */
    public ObjectId _resourceId;
}
