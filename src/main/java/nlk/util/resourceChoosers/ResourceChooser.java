package nlk.util.resourceChoosers;

import core.util.I18N;
import core.util.ImageLoader;
import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.Stack;
import java.util.Vector;
import javax.swing.DefaultListCellRenderer;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JList;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.PlaceInfo;
import nlk.base.ResourceInfo;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.util.FolderFetcher;
import nlk.util.ServerList;

/**
 * Browses the places a resource can be chosen from: the My view (local store), the places, the
 * desktop (file system) and the cloud home folders, and their folders. It gives the parts a
 * dialog lays out: the list of the current folder's entries (double-click opens a folder), the
 * path of the current folder, and the buttons to go up or to one of the top locations.
 */
public class ResourceChooser {

	private static I18N _i18N = new I18N("nlk.util.resourceChoosers.encodings.ResourceChooser");

	private FolderFetcher _folderFetcher;

	private Component _owner;

	private JList _viewer = new JList();

	private JComboBox _navigator = new JComboBox();

	private JButton _parentDirBtn, _desktopBtn, _cloudViewBtn, _placesViewBtn, _myViewBtn;

	private FolderEntry _current;

	/** the folders above the current one, the nearest last. */
	private Stack _path = new Stack();

	/** MIME major/minor prefix of the resources shown besides folders (null: all). */
	private String _mimeFilter;

	private boolean _foldersOnly = false;

	/** the local store's root folder, shown as the My view. */
	private ResourceInfo _localInfo;

	public ResourceChooser(FolderFetcher folderFetcher, Component owner, FolderEntry start) {
		_folderFetcher = folderFetcher;
		_owner = owner;
		_viewer.setCellRenderer(new DefaultListCellRenderer() {
			public Component getListCellRendererComponent(JList list, Object value, int index,
					boolean isSelected, boolean cellHasFocus) {
				super.getListCellRendererComponent(list, value, index, isSelected, cellHasFocus);
				// Icons are asked for at paint time, so the moving loading picture and late link
				// icons show.
				if (value instanceof FolderEntry)
					setIcon(((FolderEntry) value).getIcon());
				return this;
			}
		});
		_viewer.addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				if (e.getClickCount() == 2) {
					Object o = _viewer.getSelectedValue();
					// Only folders open; a double-click on a resource is left to the dialog.
					if (o instanceof FolderEntry && ((FolderEntry) o).isDir())
						open((FolderEntry) o);
				}
			}
		});
		_parentDirBtn = button("up.gif", "up", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				goUp();
			}
		});
		_desktopBtn = topButton("desktop.gif", "desktop", TopEntry.DESKTOP);
		_cloudViewBtn = topButton("cloudView.gif", "cloudView", TopEntry.CLOUD);
		_placesViewBtn = topButton("placesView.gif", "placesView", TopEntry.PLACES);
		_myViewBtn = topButton("myView.gif", "myView", TopEntry.MY_VIEW);
		_navigator.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int i = _navigator.getSelectedIndex();
				// Index path.size() is the folder shown, so choosing it does nothing. This also
				// keeps refresh's own selection of the last index from navigating.
				if (i >= 0 && i < _path.size())
					goToPathIndex(i);
			}
		});
		// Starts in the My view unless another entry is given, always as a new path.
		show(start != null ? start : new TopEntry(TopEntry.MY_VIEW), true);
	}

	private JButton button(String icon, String tip, ActionListener l) {
		JButton b;
		try {
			// If the picture can not be loaded, the button is left blank but keeps its tooltip.
			b = new JButton(ImageLoader.getImageAsImageIcon(this, icon));
		}
		catch (Exception e) {
			b = new JButton();
		}
		b.setToolTipText(_i18N.getString(tip));
		b.addActionListener(l);
		return b;
	}

	private JButton topButton(String icon, String tip, final int kind) {
		return button(icon, tip, new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A top location always starts a new path.
				show(new TopEntry(kind), true);
			}
		});
	}

	/** Shows only folders and the resources whose MIME type starts with the prefix. */
	public void setMimeFilter(String mimePrefix) {
		_mimeFilter = mimePrefix;
		// Lists the folder shown again at once with the new filter.
		refresh();
	}

	public void setFoldersOnly(boolean foldersOnly) {
		_foldersOnly = foldersOnly;
		refresh();
	}

	public JList getViewerComponent() {
		return _viewer;
	}

	public JComboBox getNavigatorComponent() {
		return _navigator;
	}

	public JButton getParentDirBtn() {
		return _parentDirBtn;
	}

	public JButton getDesktopBtn() {
		return _desktopBtn;
	}

	public JButton getCloudViewBtn() {
		return _cloudViewBtn;
	}

	public JButton getPlacesViewBtn() {
		return _placesViewBtn;
	}

	public JButton getMyViewBtn() {
		return _myViewBtn;
	}

	public FolderEntry getCurrentFolder() {
		return _current;
	}

	/** the info of the folder shown (the local store's root in the My view), or null. */
	public ResourceInfo getCurrentFolderInfo() {
		if (_current instanceof ViewEntry)
			return ((ViewEntry) _current).getResourceInfo();
		// The My view's info is known only after it has been listed once.
		if (_current instanceof TopEntry && ((TopEntry) _current).getKind() == TopEntry.MY_VIEW)
			return _localInfo;
		return null;
	}

	/** the chosen entries. */
	public List getSelectedEntries() {
		return Arrays.asList(_viewer.getSelectedValues());
	}

	/** Goes to the folder folderId of the server. */
	public void go(ObjectId serverId, ObjectId folderId) {
		try {
			// Read as guest.
			ResourceInfo ri = _folderFetcher.getResourceInfo(serverId, null, folderId, "guest",
					"guest", null);
			_path.clear();
			show(new ViewEntry(ri), true);
		}
		catch (Exception e) {
			// On failure the chooser stays where it was.
			e.printStackTrace();
		}
	}

	/** Goes to the folder of a resource (or to the folder itself when resourceId is a folder). */
	public void go(ObjectId serverId, ObjectId projectId, ObjectId resourceId) {
		// A given projectId is the folder gone to; otherwise resourceId is.
		go(serverId, projectId != null ? projectId : resourceId);
	}

	/** Opens a folder entry of the list. */
	public void open(FolderEntry entry) {
		show(entry, false);
	}

	public void goUp() {
		if (_path.isEmpty())
			return;
		FolderEntry up = (FolderEntry) _path.pop();
		// _current is cleared so show does not push the folder being left; the path shrinks by
		// one.
		_current = null;
		show(up, false);
	}

	private void goToPathIndex(int i) {
		if (i >= _path.size())
			return;
		FolderEntry target = (FolderEntry) _path.elementAt(i);
		// The target is popped too, and with _current cleared show pushes nothing. With path [A,
		// B, C] shown at D and i = 1, B is shown with path [A].
		while (_path.size() > i)
			_path.pop();
		_current = null;
		show(target, false);
	}

	/** Shows the entries of a location; a top location starts a new path. */
	private void show(FolderEntry entry, boolean top) {
		// A top location clears the path; otherwise the folder left goes on top of it.
		if (top)
			_path.clear();
		else if (_current != null)
			_path.push(_current);
		_current = entry;
		refresh();
	}

	private void refresh() {
		if (_current == null)
			return;
		Vector entries = new Vector();
		try {
			// A folder that can not be listed shows as empty.
			entries = listEntries(_current);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		_viewer.setListData(entries);
		// The navigator lists the path and then the folder shown, by their names, with the last
		// selected.
		Vector names = new Vector(_path);
		names.addElement(_current);
		_navigator.setModel(new javax.swing.DefaultComboBoxModel(names));
		_navigator.setSelectedIndex(names.size() - 1);
		// Up is enabled only while there is a folder above.
		_parentDirBtn.setEnabled(!_path.isEmpty());
	}

	Vector listEntries(FolderEntry entry) throws Exception {
		Vector v = new Vector();
		if (entry instanceof TopEntry) {
			int kind = ((TopEntry) entry).getKind();
			if (kind == TopEntry.MY_VIEW) {
				ResourceInfo local = _folderFetcher.getLocalInfo();
				// Kept for getCurrentFolderInfo.
				_localInfo = local;
				entry.setName(_i18N.getString("myView"));
				addResources(v, _folderFetcher.getFolderTOC(local.getCachedServerId(),
						local.getResourceId(), "guest", "guest", null));
			}
			else if (kind == TopEntry.PLACES) {
				entry.setName(_i18N.getString("placesView"));
				Vector places = ServerList.getServerList().getPlacesList();
				// No places list gives no entries; places of other kinds are skipped.
				for (int i = 0; places != null && i < places.size(); i++) {
					Object o = places.elementAt(i);
					if (o instanceof ServerInfo)
						v.addElement(new ViewEntry((ServerInfo) o));
					else if (o instanceof PlaceInfo)
						v.addElement(new ViewEntry((PlaceInfo) o));
				}
			}
			else if (kind == TopEntry.CLOUD) {
				entry.setName(_i18N.getString("cloudView"));
				List homes = _folderFetcher.getHomeFolders();
				for (int i = 0; i < homes.size(); i++)
					v.addElement(new ViewEntry((ResourceInfo) homes.get(i)));
			}
			else {
				entry.setName(_i18N.getString("desktop"));
				// The desktop lists the user's home directory.
				addFiles(v, new File(System.getProperty("user.home")));
			}
		}
		else if (entry instanceof ViewEntry) {
			ViewEntry ve = (ViewEntry) entry;
			ResourceInfo folder = ve.getResourceInfo();
			if (ve.isPlace() && folder == null) {
				// kept in the entry: its root folder is where a Save As into the place goes
				ve._placeInfo = _folderFetcher.getPlaceInfo(ve.getServerInfo(), "guest", "guest", null);
				folder = ve._placeInfo.getRootFolderInfo();
			}
			if (folder != null)
				addResources(v, _folderFetcher.getFolderTOC(folder.getCachedServerId(),
						folder.getResourceId(), "guest", "guest", null));
		}
		else if (entry instanceof FileSystemEntry) {
			addFiles(v, ((FileSystemEntry) entry).getFileRepresentation());
		}
		return v;
	}

	private void addResources(Vector v, Vector toc) {
		for (int i = 0; toc != null && i < toc.size(); i++) {
			ResourceInfo ri = (ResourceInfo) toc.elementAt(i);
			ViewEntry ve = new ViewEntry(ri);
			// Folders always show; other resources only when not folders-only and their MIME type
			// passes the filter.
			if (ve.isDir() || (!_foldersOnly && accepts(ri.getResourceMIMETypeRef())))
				v.addElement(ve);
		}
	}

	private void addFiles(Vector v, File dir) {
		// null when the directory can not be listed.
		File[] files = dir.listFiles();
		if (files == null)
			return;
		// Sorted by path name, with case handled as the file system compares it.
		Arrays.sort(files);
		for (int i = 0; i < files.length; i++) {
			// Hidden files and directories never show.
			if (files[i].isHidden())
				continue;
			if (files[i].isDirectory() || !_foldersOnly)
				v.addElement(new FileSystemEntry(files[i], null));
		}
	}

	private boolean accepts(MIMEType mt) {
		// With no filter every resource passes, even one with no MIME type. With "image/",
		// "image/png" passes and no type fails.
		return _mimeFilter == null || (mt != null && mt.toString().startsWith(_mimeFilter));
	}
}
