package nlk.event.folderBrowser;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.folderBrowser.FolderBrowserWnd;

//=============================================================================
/** Tells the modules that a view node (a place, folder or resource) was selected in a folder
 *  browser window.
 */

public class ViewNodeSelectedEvt extends ModuleEvt
{
    //=========================================================================

    /** Constructor needed for serialization/deserialization and for registering handlers. */
    public ViewNodeSelectedEvt()
    {
        super(null);
    }

    //=========================================================================

    /** Creates the event given the sending module.
     *  @param from The sender of the event.
     */
    public ViewNodeSelectedEvt(Module from)
    {
        super(from);
    }

    //=========================================================================

    /** Creates the event for a place selected.
     *  @param from The sender of the event.
     *  @param folderBrowserWnd The folder browser window.
     *  @param serverInfo The place selected; null when a folder or resource is.
     *  @param resourceInfo Information of the folder or resource selected (for a place, its root folder, or null).
     *  @param viewNodeId Id of the view node selected.
     */
    public ViewNodeSelectedEvt
    (
        Module from,
        FolderBrowserWnd folderBrowserWnd,
        ServerInfo serverInfo,
        ResourceInfo resourceInfo,
        ObjectId viewNodeId
    )
    {
        // Place form: _isRootFolder is always true here, even when resourceInfo is null, and
        // _isLocal stays false.
        super(from);
        _folderBrowserWnd = folderBrowserWnd;
        _resourceInfo = resourceInfo;
        _viewNodeId = viewNodeId;
        // The null check keeps isFolderInfo from being called with null; a null resourceInfo gives
        // _isFolder false.
        _isFolder = (resourceInfo != null) && GetSelectedViewNodeRepEvt.isFolderInfo(resourceInfo);
        _serverInfo = serverInfo;
        _isRootFolder = true;
    }

    //=========================================================================

    /** Creates the event for a folder or resource selected.
     *  @param from The sender of the event.
     *  @param folderBrowserWnd The folder browser window.
     *  @param resourceInfo Information of the folder or resource selected (for a place, its root folder, or null).
     *  @param isLocal Whether the selection is on the local server.
     *  @param viewNodeId Id of the view node selected.
     */
    public ViewNodeSelectedEvt
    (
        Module from,
        FolderBrowserWnd folderBrowserWnd,
        ResourceInfo resourceInfo,
        boolean isLocal,
        ObjectId viewNodeId
    )
    {
        // Folder or resource form: _serverInfo is never set here and stays null, which tells this
        // form apart from the place form.
        super(from);
        _folderBrowserWnd = folderBrowserWnd;
        _resourceInfo = resourceInfo;
        _viewNodeId = viewNodeId;
        _isFolder = (resourceInfo != null) && GetSelectedViewNodeRepEvt.isFolderInfo(resourceInfo);
        _isLocal = isLocal;
        // Short-circuit: getCachedProjectId is reached only when _isFolder is true, which already
        // means resourceInfo is non-null. A folder with no cached project id counts as a root
        // folder; a non-folder always gives false.
        _isRootFolder = _isFolder && (resourceInfo.getCachedProjectId() == null);
    }

    //=========================================================================
    // Instance data:
    //=========================================================================

    /** The folder browser window. */
    public FolderBrowserWnd _folderBrowserWnd;

    /** The place selected; null when a folder or resource is. */
    public ServerInfo _serverInfo;

    /** Information of the folder or resource selected (for a place, its root folder, or null). */
    public ResourceInfo _resourceInfo;

    /** Id of the view node selected. */
    public ObjectId _viewNodeId;

    /** Whether the selection is a folder. */
    public boolean _isFolder;

    /** Whether the selection is the root folder of a place. */
    public boolean _isRootFolder;

    /** Whether the selection is on the local server. */
    public boolean _isLocal;
}
