/*
 * Gathers a place's properties into a two-column grid of labels above a read-only news area, with
 * Permissions, OK and Cancel buttons below. The permissions of the place's root folder are fetched
 * through the FolderFetcher on first use and edited in an ACLDialog. The caller calls showDlg,
 * then reads the outcome from getInput.
 */
package nlk.folderBrowser;

import core.base.CoreDialog;
import core.util.I18N;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Date;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import nlk.acl.gui.ACLDialog;
import nlk.base.ObjectId;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceReference;
import nlk.util.FolderFetcher;

/**
 * Shows a place's properties (name, description, host, port, address, version, registration date,
 * news) and lets the user change the permissions of its root folder.
 */
public class PlacePropertiesDialog extends CoreDialog {

	private static I18N _i18N = new I18N("nlk.folderBrowser.encodings.FolderBrowserMod");

	/** what the user entered: the permissions, before and after (null when not changed). */
	public static class Properties {
		public ProjectAclInfo _origProjectAclInfo;

		public ProjectAclInfo _projectAclInfo;
	}

	private Properties _input = new Properties();

	/**
	 * 1 after OK, 0 after Cancel; closing the window any other way leaves the last value, which is
	 * 0 at first.
	 */
	private int _result = 0;

	private ObjectId _serverId;

	private ObjectId _folderId;

	private FolderFetcher _folderFetcher;

	private String _name;

	public PlacePropertiesDialog(String name, String description, String host, int port,
			String url, String version, Date registered, String news, ObjectId serverId,
			ObjectId folderId, FolderFetcher folderFetcher, FolderBrowserWnd wnd) {
		super(wnd, _i18N.getString("placePropertiesTitle"), true);
		_serverId = serverId;
		_name = name;
		_folderId = folderId;
		_folderFetcher = folderFetcher;
		JPanel fields = new JPanel(new GridLayout(0, 2, 4, 4));
		addField(fields, "placeName", name);
		addField(fields, "placeDescription", description);
		addField(fields, "placeHost", host);
		addField(fields, "placePort", String.valueOf(port));
		addField(fields, "placeURL", url);
		addField(fields, "placeVersion", version);
		// String.valueOf shows a null date as the text "null" rather than an empty field.
		addField(fields, "placeRegistered", String.valueOf(registered));
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(fields, BorderLayout.NORTH);
		// A null news text becomes an empty area.
		JTextArea newsArea = new JTextArea(news != null ? news : "", 4, 30);
		newsArea.setEditable(false);
		getContentPane().add(new JScrollPane(newsArea), BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton perms = new JButton(_i18N.getString("placePermissions"));
		perms.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				editPermissions();
			}
		});
		JButton ok = new JButton(_i18N.getString("ok"));
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				_result = 1;
				dispose();
			}
		});
		JButton cancel = new JButton(_i18N.getString("cancel"));
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				_result = 0;
				dispose();
			}
		});
		buttons.add(perms);
		buttons.add(ok);
		buttons.add(cancel);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
	}

	private void addField(JPanel p, String key, String value) {
		p.add(new JLabel(_i18N.getString(key)));
		// Null values are shown as empty labels, so the grid keeps its two columns aligned.
		p.add(new JLabel(value != null ? value : ""));
	}

	private void editPermissions() {
		try {
			// The server is asked only once; the first answer stays in _origProjectAclInfo as the
			// "before" state for the caller to compare against.
			if (_input._origProjectAclInfo == null)
				_input._origProjectAclInfo = _folderFetcher.getProjectAclInfo(_serverId, _folderId, null);
			// Reopening the editor starts from the last accepted edit, not from the server's copy.
			ProjectAclInfo current = _input._projectAclInfo != null ? _input._projectAclInfo
					: _input._origProjectAclInfo;
			ACLDialog dlg = new ACLDialog(_name, current, _folderFetcher,
					new ResourceReference(_serverId, null, _folderId), true, false, this);
			dlg.centerOnScreen();
			// Only an accepted ACL dialog replaces the pending permissions; cancelling keeps
			// whatever was accepted before.
			if (dlg.showDlg() == 1)
				_input._projectAclInfo = dlg.getResult();
		}
		catch (Exception e) {
			// A failed fetch or edit is only printed, and the dialog stays open with its input
			// unchanged.
			e.printStackTrace();
		}
	}

	/**
	 * _result is read once setVisible returns.
	 */
	public int showDlg() {
		setVisible(true);
		return _result;
	}

	/**
	 * _projectAclInfo stays null unless the user accepted an ACL edit.
	 */
	public Properties getInput() {
		return _input;
	}
}
