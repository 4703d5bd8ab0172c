/*
 * Builds a dialog around a ResourceChooser: the mode picks the chooser's filter, the navigator and
 * location buttons go on top, the entry list in the middle, and Open and Cancel below. Open, and a
 * double-click on a non-folder entry, set _result to OK_SELECTED and dispose the dialog; Cancel
 * leaves CANCEL_SELECTED. showDlg returns _result once setVisible(true) returns, and
 * getSelectedItem then reads the chooser's current selection, so it reflects whatever the list
 * holds at that moment.
 */
package nlk.util.resourceChoosers;

import core.base.CoreDialog;
import core.base.CoreWnd;
import core.util.I18N;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.util.FolderFetcher;

/**
 * Lets the user choose one stored resource (of the kind the mode says) through a
 * ResourceChooser. Modes: 1 any resource, 2 folders, 3 concept maps, 4 images, 6 soups.
 */
public class OpenDialog extends CoreDialog {

	public static final int CANCEL_SELECTED = 0;

	public static final int OK_SELECTED = 1;

	private static I18N _i18N = new I18N("nlk.util.resourceChoosers.encodings.ResourceChooser");

	protected ResourceChooser _rc;

	protected int _result = CANCEL_SELECTED;

	protected int _mode;

	private ObjectId[] _root;

	public OpenDialog(FolderFetcher folderFetcher) {
		this(folderFetcher, 1, false, null, null);
	}

	public OpenDialog(FolderFetcher folderFetcher, int mode, boolean allowDesktop, Component parent) {
		this(folderFetcher, mode, allowDesktop, parent, null);
	}

	/** @param start the entry to start in */
	public OpenDialog(FolderFetcher folderFetcher, int mode, CoreWnd parent, ViewEntry start) {
		this(folderFetcher, mode, false, parent, start);
	}

	public OpenDialog(FolderFetcher folderFetcher, int mode, boolean allowDesktop, Component parent,
			FolderEntry start) {
		// The dialog is owned by the Frame found above parent (null when there is none) and titled
		// from the chooser's resource bundle.
		super(frameOf(parent), _i18N.getString("openTitle"), true);
		_mode = mode;
		_rc = new ResourceChooser(folderFetcher, this, start);
		// Mode 2 hides non-folder resources and files in folder listings; modes 3, 4 and 6 keep
		// folders plus resources whose MIME type starts with the prefix; any other mode, 1
		// included, filters nothing.
		if (mode == 2)
			_rc.setFoldersOnly(true);
		else if (mode == 3)
			_rc.setMimeFilter("x-cmap/");
		else if (mode == 4)
			_rc.setMimeFilter("image/");
		else if (mode == 6)
			_rc.setMimeFilter("x-soup/");
		_rc.getDesktopBtn().setEnabled(allowDesktop);
		_rc.getViewerComponent().addMouseListener(new MouseAdapter() {
			public void mouseClicked(MouseEvent e) {
				Object o = _rc.getViewerComponent().getSelectedValue();
				// Folders are opened by the chooser's own double-click listener, so here only a
				// non-folder entry closes the dialog as chosen.
				if (e.getClickCount() == 2 && o instanceof FolderEntry && !((FolderEntry) o).isDir()) {
					_result = OK_SELECTED;
					dispose();
				}
			}
		});
		JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
		top.add(_rc.getNavigatorComponent());
		top.add(_rc.getParentDirBtn());
		top.add(_rc.getMyViewBtn());
		top.add(_rc.getPlacesViewBtn());
		top.add(_rc.getCloudViewBtn());
		top.add(_rc.getDesktopBtn());
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(top, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(_rc.getViewerComponent()), BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton ok = new JButton(_i18N.getString("open"));
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A refused selection leaves the dialog open with _result unchanged.
				if (!acceptSelection())
					return;
				_result = OK_SELECTED;
				dispose();
			}
		});
		JButton cancel = new JButton(_i18N.getString("cancel"));
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				_result = CANCEL_SELECTED;
				dispose();
			}
		});
		buttons.add(ok);
		buttons.add(cancel);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setSize(450, 350);
	}

	static Frame frameOf(Component c) {
		// Walks owners up from the component's window to the first Frame, so a dialog owned by a
		// frame yields that frame; a null component or no Frame above gives null.
		Window w = c instanceof Window ? (Window) c : (c != null ? SwingUtilities.getWindowAncestor(c) : null);
		while (w != null && !(w instanceof Frame))
			w = w.getOwner();
		return (Frame) w;
	}

	/** whether what is selected can be chosen (folders only in the folders mode). */
	protected boolean acceptSelection() {
		Object o = _rc.getViewerComponent().getSelectedValue();
		// With no ViewEntry selected, such as a file-system entry or nothing, only folders mode
		// accepts, and then only if the current folder has a ResourceInfo.
		if (!(o instanceof ViewEntry))
			return _mode == 2 && _rc.getCurrentFolderInfo() != null;
		return _mode == 2 || !((ViewEntry) o).isDir();
	}

	public ResourceChooser getResourceChooser() {
		return _rc;
	}

	/** Keeps the choice inside the folder of the given server (the folder itself is the top). */
	public void setRootFolder(ObjectId serverId, ObjectId projectId, ObjectId folderId) {
		_root = new ObjectId[] { serverId, projectId, folderId };
	}

	public void go(ObjectId serverId, ObjectId projectId, ObjectId resourceId) {
		_rc.go(serverId, projectId, resourceId);
	}

	/** Shows the dialog until closed: OK_SELECTED or CANCEL_SELECTED. */
	public int showDlg() {
		setVisible(true);
		return _result;
	}

	/** the chosen resource (in the folders mode the chosen or current folder), or null. */
	public ResourceInfo getSelectedItem() {
		Object o = _rc.getViewerComponent().getSelectedValue();
		// The list selection wins; in folders mode with no ViewEntry selected, the current
		// folder's info is returned instead.
		if (o instanceof ViewEntry)
			return ((ViewEntry) o).getResourceInfo();
		if (_mode == 2)
			return _rc.getCurrentFolderInfo();
		return null;
	}
}
