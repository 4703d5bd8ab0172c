package nlk.event.folderBrowser;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.cmapSrvLoc.ServerInfo;

//=============================================================================
/** Reply to a GetSelectedViewNodeEvt: the selected resource or folder; every field is null (false)
 *  when nothing is selected.
 */

public class GetSelectedViewNodeRepEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public GetSelectedViewNodeRepEvt()
    {
        // No sender is passed here. Every field keeps null or false, the same as an empty
        // selection.
        super(null);
    }

    //=========================================================================

    /** Creates the reply for an empty selection.
     *  @param from The sender of the event.
     */
    public GetSelectedViewNodeRepEvt(Module from)
    {
        // This is the empty-selection form: every field stays null, and _isFolder and _isLocal
        // stay false.
        super(from);
    }

    //=========================================================================

    /** Creates the reply for a selected server (place); resourceInfo is its root folder, or null.
     *  @param from The sender of the event.
     *  @param serverInfo The server (place) concerned.
     *  @param resourceInfo Information of the selected resource or folder.
     */
    public GetSelectedViewNodeRepEvt(Module from, ServerInfo serverInfo, ResourceInfo resourceInfo)
    {
        // _isLocal stays false in this form.
        super(from);
        // The server id comes from serverInfo, not from resourceInfo, so it is set even when no
        // resource is given. A null serverInfo leaves it null.
        _serverId = (serverInfo == null) ? null : new ObjectId(serverInfo.getServerId());
        _resourceInfo = resourceInfo;
        // With no resource, _resourceId and _folderId stay null and _isFolder false, while
        // _serverId may still be set.
        if (resourceInfo != null)
        {
            _resourceId = resourceInfo.getResourceId();
            _folderId = resourceInfo.getCachedProjectId();
            _isFolder = isFolderInfo(resourceInfo);
        }
    }

    //=========================================================================

    /** Creates the reply for a selected resource or folder.
     *  @param from The sender of the event.
     *  @param resourceInfo Information of the selected resource or folder.
     *  @param isLocal Whether the selection is on the local server.
     */
    public GetSelectedViewNodeRepEvt(Module from, ResourceInfo resourceInfo, boolean isLocal)
    {
        super(from);
        _resourceInfo = resourceInfo;
        if (resourceInfo != null)
        {
            _resourceId = resourceInfo.getResourceId();
            _folderId = resourceInfo.getCachedProjectId();
            _isFolder = isFolderInfo(resourceInfo);
            // Here the server id is read from the resource itself, so a null resourceInfo leaves
            // _serverId null. _isLocal is set in either case.
            _serverId = resourceInfo.getCachedServerId();
        }
        _isLocal = isLocal;
    }

    //=========================================================================

    /** Whether the information is that of a folder (a project MIME type). */
    static boolean isFolderInfo(ResourceInfo resourceInfo)
    {
        // resourceInfo must not be null; both constructors check it before calling. A null MIME
        // type counts as not a folder.
        MIMEType mimeType = resourceInfo.getResourceMIMETypeRef();
        // Only the major type is compared, so any minor type under x-nlk-project counts as a
        // folder.
        return (mimeType != null) && "x-nlk-project".equals(mimeType.getMajorType());
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** Id of the server (place) that holds the resource. */
    public ObjectId _serverId;

    /** Id of the folder that holds the selected resource. */
    public ObjectId _folderId;

    /** Id of the selected resource or folder. */
    public ObjectId _resourceId;

    /** Information of the selected resource or folder. */
    public ResourceInfo _resourceInfo;

    /** Whether the selection is a folder. */
    public boolean _isFolder;

    /** Whether the selection is on the local server. */
    public boolean _isLocal;
}
