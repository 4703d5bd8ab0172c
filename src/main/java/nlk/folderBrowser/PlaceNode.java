package nlk.folderBrowser;

import javax.swing.ImageIcon;
import nlk.base.ObjectId;
import nlk.base.PlaceInfo;
import nlk.cmapSrvLoc.ServerInfo;

/**
 * A place (server) of the Places view. It is known first by its ServerInfo; the PlaceInfo (root
 * folder and the rest) is filled in once the place has been reached. The icon shows the place's
 * status (up, down, trying, not tried).
 */
public class PlaceNode extends ViewNode {

	public ServerInfo _serverInfo;

	public PlaceInfo _placeInfo;

	protected boolean _expanded = false;

	public PlaceNode(ServerInfo serverInfo, ImageIcon icon, ObjectId id) {
		super(id, null);
		_serverInfo = serverInfo;
		_icon = icon;
		// A place with no ServerInfo gets an empty label, not null.
		_label = serverInfo != null ? serverInfo.getServerName() : "";
	}

	public PlaceNode(PlaceInfo placeInfo, ImageIcon icon, ObjectId id) {
		this(placeInfo.getServerInfo(), icon, id);
		_placeInfo = placeInfo;
		// The place name, when set, is shown instead of the server name.
		if (placeInfo.getPlaceName() != null)
			_label = placeInfo.getPlaceName();
	}

	public ServerInfo getServerInfo() {
		return _serverInfo;
	}

	public void setServerInfo(ServerInfo serverInfo) {
		_serverInfo = serverInfo;
	}

	public PlaceInfo getPlaceInfo() {
		return _placeInfo;
	}

	public void setPlaceInfo(PlaceInfo placeInfo) {
		_placeInfo = placeInfo;
	}

	public void clearPlaceInfo() {
		_placeInfo = null;
	}

	public boolean isExpanded() {
		return _expanded;
	}

	public void setExpanded(boolean expanded) {
		_expanded = expanded;
	}

	public boolean getAllowsChildren() {
		return true;
	}

	/**
	 * Always expandable, even before the place has been reached and its folders loaded.
	 */
	public boolean isLeaf() {
		return false;
	}
}
