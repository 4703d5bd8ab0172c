package nlk.acl.gui;

import core.base.CoreDialog;
import core.util.CoreOptionPane;
import core.util.I18N;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dialog;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.security.Principal;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.table.DefaultTableModel;
import nlk.acl.directory.ldap.LDAPPrincipal;
import nlk.base.Authentication;
import nlk.base.ObjectId;
import nlk.base.ProjectAclInfo;
import nlk.base.ResourceReference;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.util.FolderFetcher;
import nlk.util.ServerList;

/**
 * Edits the access control list of a folder: its entries (an account or a directory user, each
 * with its permissions, e.g. "read, write, admin") and whether it inherits the parent folder's
 * list. The result is a new ProjectAclInfo; the one given is not changed.
 */
public class ACLDialog extends CoreDialog {

	private static I18N _i18N = new I18N("nlk.acl.gui.encodings.ACLDialog");

	private ProjectAclInfo _original;

	/**
	 * Holds one key per table row, in the same order. A row's key is an account name (String) or a
	 * Principal, and buildResult reads key i with row i.
	 */
	private Vector _keys = new Vector();

	private DefaultTableModel _model;

	private JTable _table;

	private JCheckBox _inheritBox;

	private FolderFetcher _folderFetcher;

	private ResourceReference _folderRef;

	private ProjectAclInfo _result;

	private int _status = 0;

	/**
	 * @param noProjectAcls whether the folder is a place's root (it inherits from nothing)
	 * @param isNewFolder whether the folder is being created
	 */
	public ACLDialog(String resourceName, ProjectAclInfo aclInfo, FolderFetcher folderFetcher,
			ResourceReference folderRef, boolean noProjectAcls, boolean isNewFolder,
			Component parent) {
		super(frameOf(parent), _i18N.getString("title") + " " + resourceName, true);
		_original = aclInfo != null ? aclInfo : new ProjectAclInfo();
		_folderFetcher = folderFetcher;
		_folderRef = folderRef;
		// Only the permissions column can be edited; the entry name is fixed once added.
		_model = new DefaultTableModel(new Object[] { _i18N.getString("entryColumn"),
				_i18N.getString("permissionsColumn") }, 0) {
			public boolean isCellEditable(int row, int col) {
				return col == 1;
			}
		};
		for (Enumeration e = _original.getPermissions().keys(); e.hasMoreElements();) {
			Object key = e.nextElement();
			addRow(key, (Vector) _original.getPermissions().get(key));
		}
		_table = new JTable(_model);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new JScrollPane(_table), BorderLayout.CENTER);
		_inheritBox = new JCheckBox(_i18N.getString("inherit"), _original.getInherit());
		// A place's root has no parent to inherit from, so the box cannot be changed there.
		_inheritBox.setEnabled(!noProjectAcls);
		getContentPane().add(_inheritBox, BorderLayout.NORTH);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(button("addAccount", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				addAccount();
			}
		}));
		// The directory-user button appears only when the folder's server lists directory
		// authentication.
		if (folderRef != null && supportsUserDirectory(folderRef.getServerId()))
			buttons.add(button("addUser", new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					addUser();
				}
			}));
		buttons.add(button("remove", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				int row = _table.getSelectedRow();
				if (row >= 0) {
					_model.removeRow(row);
					// The key must be removed with its row, or the rows and _keys fall out of
					// step.
					_keys.removeElementAt(row);
				}
			}
		}));
		buttons.add(button("ok", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A cell still being edited has not reached the model yet. Stopping the edit first
				// makes buildResult read the typed text.
				if (_table.isEditing())
					_table.getCellEditor().stopCellEditing();
				_result = buildResult();
				_status = 1;
				dispose();
			}
		}));
		buttons.add(button("cancel", new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				_status = 0;
				dispose();
			}
		}));
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setSize(480, 320);
	}

	private static Frame frameOf(Component c) {
		// Walks up the owners to the nearest Frame, because the dialog needs a Frame owner. The
		// result is null when there is none.
		Window w = c instanceof Window ? (Window) c : (c != null ? SwingUtilities.getWindowAncestor(c) : null);
		while (w != null && !(w instanceof Frame))
			w = w.getOwner();
		return (Frame) w;
	}

	private JButton button(String key, ActionListener l) {
		JButton b = new JButton(_i18N.getString(key));
		b.addActionListener(l);
		return b;
	}

	private void addRow(Object key, Vector perms) {
		_keys.addElement(key);
		String name = key instanceof Principal ? getUserIdForDisplay((Principal) key) : String.valueOf(key);
		_model.addRow(new Object[] { name, join(perms) });
	}

	private static String join(Vector v) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; v != null && i < v.size(); i++) {
			if (i > 0)
				sb.append(", ");
			sb.append(v.elementAt(i));
		}
		return sb.toString();
	}

	private static Vector split(String s) {
		Vector v = new Vector();
		// Commas and spaces both separate tokens: "read, write" gives ["read", "write"], and null
		// or empty text gives an empty list.
		StringTokenizer st = new StringTokenizer(s == null ? "" : s, ", ");
		while (st.hasMoreTokens())
			v.addElement(st.nextToken());
		return v;
	}

	private void addAccount() {
		String name = JOptionPane.showInputDialog(this, _i18N.getString("accountName"));
		if (name == null || name.trim().length() == 0)
			return;
		String pw = JOptionPane.showInputDialog(this, _i18N.getString("accountPassword"));
		if (!checkAccountPassword(this, name.trim(), pw, pw, name.trim()))
			return;
		// Passwords typed here take precedence over the original's in buildResult; accounts not
		// re-added keep their existing password.
		_passwords.put(name.trim(), pw);
		Vector perms = new Vector();
		perms.addElement("read");
		// New entries start with "read" only.
		addRow(name.trim(), perms);
	}

	private java.util.Hashtable _passwords = new java.util.Hashtable();

	private void addUser() {
		// Failures, such as an unreachable directory, are only printed; no row is added.
		try {
			PrincipalSearchDialog psd = new PrincipalSearchDialog(_folderRef.getServerId(),
					_folderFetcher, this);
			psd.centerOnScreen();
			if (psd.showDlg() == 1 && psd.getSelection() != null) {
				Vector perms = new Vector();
				perms.addElement("read");
				addRow(psd.getSelection(), perms);
			}
		}
		catch (Exception e) {
			e.printStackTrace();
		}
	}

	private ProjectAclInfo buildResult() {
		ProjectAclInfo r = new ProjectAclInfo();
		for (int i = 0; i < _keys.size(); i++) {
			Object key = _keys.elementAt(i);
			Vector perms = split((String) _model.getValueAt(i, 1));
			if (key instanceof Principal) {
				r.addEntry((Principal) key, perms);
			}
			else {
				String account = (String) key;
				// An account added in this dialog uses the password typed for it; any other
				// account keeps the original's password.
				String pw = _passwords.containsKey(account) ? (String) _passwords.get(account)
						: _original.getPasswordForEntry(account);
				r.addEntry(account, pw, perms);
			}
		}
		r.setInherit(_inheritBox.isSelected());
		// The account manager table is carried over unchanged; the dialog never edits it.
		r.setAccountManagerInfoTable(_original.getAccountManagerInfoTable());
		return r;
	}

	/** Makes the folder inherit its parent's list, without letting the user change that. */
	public void setForceInherit(boolean force) {
		// False leaves the box as it is; it does not re-enable it.
		if (force) {
			_inheritBox.setSelected(true);
			_inheritBox.setEnabled(false);
		}
	}

	/** Shows the dialog until closed: 1 when confirmed, 0 when cancelled. */
	public int showDlg() {
		setVisible(true);
		return _status;
	}

	/** the edited list (the original when the dialog was cancelled). */
	public ProjectAclInfo getResult() {
		// _result is set only by OK, so a cancelled dialog returns the original list.
		return _result != null ? _result : _original;
	}

	//
	// helpers
	//

	/** the name to show for a principal: a directory user's id, else its name. */
	public static String getUserIdForDisplay(Principal p) {
		if (p instanceof LDAPPrincipal)
			return ((LDAPPrincipal) p).getUserId();
		return p != null ? p.getName() : "";
	}

	/** an account's name as shown (accounts show as they are). */
	public static String getUserIdForDisplay(String account) {
		return account != null ? account : "";
	}

	private static String modesOf(ObjectId serverId) {
		if (serverId == null)
			return null;
		ServerInfo si = ServerList.getServerList().getServerInfo(serverId);
		return si != null ? si.getAuthenticationModes() : null;
	}

	/** whether the place authenticates users with its user directory. */
	public static boolean supportsUserDirectory(ObjectId serverId) {
		String modes = modesOf(serverId);
		return modes != null && Authentication.modeSupported(modes, Authentication.AUTHENTICATION_LDAP_STR);
	}

	/** whether the place authenticates plain accounts (the default when it says nothing). */
	public static boolean supportsStandardAuth(ObjectId serverId) {
		String modes = modesOf(serverId);
		// Plain accounts count as supported unless the modes name the directory without naming
		// standard. A place listing only the directory gives false.
		return modes == null
				|| Authentication.modeSupported(modes, Authentication.AUTHENTICATION_STANDARD_STR)
				|| !Authentication.modeSupported(modes, Authentication.AUTHENTICATION_LDAP_STR);
	}

	/**
	 * Checks an account and its password as typed: a name is needed, a password is needed and
	 * must match its confirmation. Tells the user what is wrong.
	 * @param role what the account is for (shown in the messages)
	 * @return whether they are fine
	 */
	public static boolean checkAccountPassword(Component parent, String name, String password,
			String confirm, String role) {
		String problem = null;
		if (name == null || name.trim().length() == 0)
			problem = "noAccountName";
		else if (password == null || password.length() == 0)
			problem = "noPassword";
		else if (!password.equals(confirm))
			problem = "passwordMismatch";
		if (problem == null)
			return true;
		CoreOptionPane.showMessage(parent, _i18N.getString("accountErrorTitle"),
				_i18N.getString(problem, new String[] { role }), JOptionPane.ERROR_MESSAGE);
		return false;
	}
}
