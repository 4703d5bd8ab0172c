package nlk.event.folderBrowser;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.ObjectId;
import nlk.cmapSrvLoc.ServerInfo;

//=============================================================================
/** Asks the folder browser to open a window on a place, or on a folder; the reply is a
 *  NewFolderBrowserWndRepEvt.
 */

public class NewFolderBrowserWndEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public NewFolderBrowserWndEvt()
    {
        // No sender is passed here, and every field stays null until set.
        super(null);
    }

    //=========================================================================

    /** Creates the event given the sending module.
     *  @param from The sender of the event.
     */
    public NewFolderBrowserWndEvt(Module from)
    {
        super(from);
    }

    //=========================================================================

    /** Creates the request for a place.
     *  @param from The sender of the event.
     *  @param serverInfo The place to show; null when the ids are given.
     */
    public NewFolderBrowserWndEvt(Module from, ServerInfo serverInfo)
    {
        super(from);
        // In the place form the three ids stay null, so a non-null _serverInfo is what marks this
        // form.
        _serverInfo = serverInfo;
    }

    //=========================================================================

    /** Creates the request for a folder.
     *  @param from The sender of the event.
     *  @param serverId Id of the server (place) that holds the resource.
     *  @param folderId Id of the folder that holds the folder to show.
     *  @param resourceId Id of the folder to show.
     */
    public NewFolderBrowserWndEvt
    (
        Module from,
        ObjectId serverId,
        ObjectId folderId,
        ObjectId resourceId
    )
    {
        super(from);
        // In the folder form _serverInfo stays null. The server id and the id of the holding
        // folder together locate the folder to show.
        _serverId = serverId;
        _folderId = folderId;
        _resourceId = resourceId;
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** The place to show; null when the ids are given. */
    public ServerInfo _serverInfo;

    /** Id of the server (place) that holds the resource. */
    public ObjectId _serverId;

    /** Id of the folder that holds the folder to show. */
    public ObjectId _folderId;

    /** Id of the folder to show. */
    public ObjectId _resourceId;
}
