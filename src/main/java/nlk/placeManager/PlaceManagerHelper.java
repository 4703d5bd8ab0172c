package nlk.placeManager;

import java.util.Vector;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.serverManager.ServerManager;

/**
 * Keeps the proxy (directory) servers the place manager learns of and the list of directories.
 */
public class PlaceManagerHelper {

	private Vector _proxies = new Vector();

	private Vector _directories = new Vector();

	private ServerManager _serverManager;

	public PlaceManagerHelper() {
	}

	/**
	 * The directories of places of the settings (ServerManager's list) become the proxies the
	 * place locators ask for places, and are asked at once.
	 */
	public void start() {
		Vector dirs = PlaceManagerMod.getPlaceManager().getDirPlacesInfoList();
		for (int i = 0; i < dirs.size(); i++) {
			DirPlacesInfo d = (DirPlacesInfo) dirs.elementAt(i);
			// The directory's port is used; its web server port is not.
			addProxy(new ServerInfo(d.getInetHostName(), d.getPort(), PlaceManagerMod.CMAPV3_SERVICE_TYPE));
		}
		// Places are refreshed only when there is at least one directory.
		if (!dirs.isEmpty())
			ServerManager.getInstance().refreshAll();
	}

	public void setServerManager(ServerManager sm) {
		_serverManager = sm;
	}

	public synchronized void setDirectories(Vector directories) {
		// The vector given is kept as it is, not copied.
		_directories = directories;
	}

	/** the first known proxy, or null. */
	public synchronized ServerInfo getProxy() {
		return _proxies.isEmpty() ? null : (ServerInfo) _proxies.elementAt(0);
	}

	public synchronized boolean isProxy(ServerInfo si) {
		return _proxies.contains(si);
	}

	public synchronized void addProxy(ServerInfo si) {
		// A proxy already there is not added again, so getProxy gives the one added first.
		if (!_proxies.contains(si))
			_proxies.addElement(si);
	}

	public synchronized void updateProxy(ServerInfo oldSi, ServerInfo newSi) {
		int i = _proxies.indexOf(oldSi);
		// The new proxy takes the old one's place; with no old one it goes at the end.
		if (i >= 0)
			_proxies.setElementAt(newSi, i);
		else
			addProxy(newSi);
	}

	public synchronized void removeProxy(ServerInfo si) {
		_proxies.removeElement(si);
	}
}
