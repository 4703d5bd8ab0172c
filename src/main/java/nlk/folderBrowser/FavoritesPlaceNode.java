/*
 * A Favorites leaf that holds a place's server info and takes its name from the server name when
 * built.
 */
package nlk.folderBrowser;

import javax.swing.ImageIcon;
import nlk.cmapSrvLoc.ServerInfo;

/** A place in the Favorites tree. */
public class FavoritesPlaceNode extends FavoritesNode {

	private static final long serialVersionUID = 1L;

	private ServerInfo _serverInfo;

	public FavoritesPlaceNode(ServerInfo serverInfo) {
		// The name is set once here from the server name, and a null serverInfo throws at this
		// call.
		super(serverInfo.getServerName());
		_serverInfo = serverInfo;
	}

	public ServerInfo getServerInfo() {
		return _serverInfo;
	}

	private static transient ImageIcon _icon;

	public ImageIcon getIcon() {
		if (_icon == null)
			_icon = FolderBrowserWnd.icon("up_place.gif");
		return _icon;
	}

	public boolean getAllowsChildren() {
		return false;
	}
}
