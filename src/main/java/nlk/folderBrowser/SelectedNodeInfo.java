package nlk.folderBrowser;

import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.util.ServerList;

/**
 * What the module keeps of the node last selected in a Views window: its id, its resource (or
 * place) and whether it is a folder and in the local store.
 */
public class SelectedNodeInfo {

	public ObjectId _viewNodeId;

	public ResourceInfo _resourceInfo;

	public ServerInfo _serverInfo;

	public boolean _isFolder;

	public boolean _isLocal;

	/**
	 * @param localServerId id of the local store's server
	 */
	public SelectedNodeInfo(ViewNode node, ObjectId localServerId) {
		_viewNodeId = node.getId();
		if (node instanceof FolderNode) {
			_resourceInfo = ((FolderNode) node).getResourceInfo();
			_isFolder = true;
		}
		else if (node instanceof ResourceNode) {
			_resourceInfo = ((ResourceNode) node).getResourceInfo();
		}
		else if (node instanceof HomeFolderNode) {
			_resourceInfo = ((HomeFolderNode) node).getResourceInfo();
			_isFolder = true;
		}
		else if (node instanceof PlaceNode) {
			PlaceNode pn = (PlaceNode) node;
			_serverInfo = pn.getServerInfo();
			if (pn.getPlaceInfo() != null)
				_resourceInfo = pn.getPlaceInfo().getRootFolderInfo();
			_isFolder = true;
		}
		else if (node.getUserObject() instanceof ResourceInfo) {
			// the My view root holds the local store's root folder
			_resourceInfo = (ResourceInfo) node.getUserObject();
			_isFolder = true;
		}
		// Without a cached server id the node counts as not local, and no server is looked up.
		if (_resourceInfo != null && _resourceInfo.getCachedServerId() != null) {
			_isLocal = _resourceInfo.getCachedServerId().equals(localServerId);
			// A place keeps its own ServerInfo. Other resources outside the local store get theirs
			// from the server list by cached server id.
			if (_serverInfo == null && !_isLocal)
				_serverInfo = ServerList.getServerList().getServerInfo(_resourceInfo.getCachedServerId());
		}
	}
}
