package nlk.util.resourceChoosers;

import java.io.Serializable;
import java.util.List;
import java.util.Vector;
import nlk.base.ObjectId;
import nlk.base.ResourceReference;
import nlk.util.CMapSettings;

/**
 * The user's home folders (folders of places the user keeps as his own), and which of them is
 * selected. They are kept in the program's settings.
 */
public class HomeFoldersHelper {

	/** settings key of the list of HomeFolderInfo. */
	public static final String HOME_FOLDERS_KEY = "homeFolders";

	/** settings key of the selected home folder (a ResourceReference). */
	public static final String SELECTED_HOME_FOLDER_KEY = "selectedHomeFolder";

	/** one home folder: where it is and the names last seen. */
	public static class HomeFolderInfo implements Serializable {
		private static final long serialVersionUID = 1L;

		public ObjectId serverId;

		public ObjectId folderId;

		public String cachedServerName;

		public String cachedFolderName;

		public HomeFolderInfo(ObjectId serverId, ObjectId folderId, String serverName,
				String folderName) {
			this.serverId = serverId;
			this.folderId = folderId;
			this.cachedServerName = serverName;
			this.cachedFolderName = folderName;
		}

		public String toString() {
			return cachedFolderName + " (" + cachedServerName + ") " + serverId + ":" + folderId;
		}
	}

	private static HomeFoldersHelper _instance;

	private CMapSettings _settings;

	HomeFoldersHelper(CMapSettings settings) {
		_settings = settings;
	}

	/**
	 * One helper for the program, made on first use over the program's settings.
	 */
	public static synchronized HomeFoldersHelper getInstance() {
		if (_instance == null)
			_instance = new HomeFoldersHelper(CMapSettings.getCMapSettings());
		return _instance;
	}

	private synchronized Vector list() {
		Object o = _settings.get(HOME_FOLDERS_KEY);
		// Anything but a Vector under the key counts as no home folders.
		return o instanceof Vector ? (Vector) o : new Vector();
	}

	/** the home folders, in the order they were added. */
	public synchronized List<HomeFolderInfo> getHomeFolders() {
		// A copy, so changes by the caller do not reach the stored list.
		return new Vector<HomeFolderInfo>(list());
	}

	/** Adds a home folder (a folder already known is only renamed). */
	public synchronized void addHomeFolder(ObjectId serverId, ObjectId folderId, String serverName,
			String folderName) {
		Vector v = list();
		int i = indexOf(v, serverId, folderId);
		HomeFolderInfo hfi = new HomeFolderInfo(serverId, folderId, serverName, folderName);
		// A folder already there keeps its position; only its names change.
		if (i >= 0)
			v.setElementAt(hfi, i);
		else
			v.addElement(hfi);
		// The list is put back after each change, so the settings hold it.
		_settings.put(HOME_FOLDERS_KEY, v);
	}

	public synchronized void removeHomeFolder(ObjectId serverId, ObjectId folderId) {
		Vector v = list();
		int i = indexOf(v, serverId, folderId);
		if (i < 0)
			return;
		v.removeElementAt(i);
		_settings.put(HOME_FOLDERS_KEY, v);
		ResourceReference sel = getSelectedHomeFolder();
		// Removing the selected home folder also clears the selection, so it does not point at the
		// removed folder.
		if (sel != null && same(sel.getServerId(), serverId) && same(sel.getResourceId(), folderId))
			_settings.remove(SELECTED_HOME_FOLDER_KEY);
	}

	public synchronized boolean isHomeFolder(ObjectId serverId, ObjectId folderId) {
		return indexOf(list(), serverId, folderId) >= 0;
	}

	/** whether the user has a home folder on the given server. */
	public synchronized boolean hasHomeFolder(ObjectId serverId) {
		Vector v = list();
		for (int i = 0; i < v.size(); i++)
			if (same(((HomeFolderInfo) v.elementAt(i)).serverId, serverId))
				return true;
		return false;
	}

	public synchronized ResourceReference getSelectedHomeFolder() {
		Object o = _settings.get(SELECTED_HOME_FOLDER_KEY);
		return o instanceof ResourceReference ? (ResourceReference) o : null;
	}

	public synchronized void setSelectedHomeFolder(ObjectId serverId, ObjectId folderId) {
		// The reference is stored with no project.
		_settings.put(SELECTED_HOME_FOLDER_KEY, new ResourceReference(serverId, null, folderId));
	}

	private static int indexOf(Vector v, ObjectId serverId, ObjectId folderId) {
		for (int i = 0; i < v.size(); i++) {
			// Every element under the key must be a HomeFolderInfo, or the cast fails.
			HomeFolderInfo hfi = (HomeFolderInfo) v.elementAt(i);
			if (same(hfi.serverId, serverId) && same(hfi.folderId, folderId))
				return i;
		}
		return -1;
	}

	private static boolean same(Object a, Object b) {
		// Ids are compared by their text, so equal texts match and two nulls match (both "null").
		return String.valueOf(a).equals(String.valueOf(b));
	}
}
