/*
 * Builds a dialog that searches a place's user directory and lets the user pick one of the users
 * found. The constructor fetches the directory's search attributes once from the FolderFetcher.
 * The search button and Enter in the text field both run search(), which replaces the list's
 * contents. showDlg returns the status once the ok or cancel button has disposed the dialog;
 * getSelection reads the list's current selection, so it is meant to be read after showDlg
 * returned 1.
 */
package nlk.acl.gui;

import core.base.CoreDialog;
import core.util.I18N;
import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.security.Principal;
import java.util.Enumeration;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import nlk.acl.directory.SearchFilter;
import nlk.acl.directory.SearchFilterInfo;
import nlk.base.ObjectId;
import nlk.exception.resio.ResioXcp;
import nlk.util.FolderFetcher;

/**
 * Searches a place's user directory for users and lets the user pick one.
 */
public class PrincipalSearchDialog extends CoreDialog {

	private static I18N _i18N = new I18N("nlk.acl.gui.encodings.ACLDialog");

	private ObjectId _serverId;

	private FolderFetcher _folderFetcher;

	private SearchFilterInfo _filterInfo;

	private JTextField _field = new JTextField(20);

	private JList _list = new JList();

	private int _status = 0;

	/** @throws ResioXcp when the directory cannot be reached */
	public PrincipalSearchDialog(ObjectId serverId, FolderFetcher folderFetcher, Component parent)
			throws ResioXcp {
		super(frameOf(parent), _i18N.getString("searchTitle"), true);
		_serverId = serverId;
		_folderFetcher = folderFetcher;
		// A ResioXcp from the fetcher leaves the constructor here, so no dialog is built when the
		// directory cannot be reached.
		_filterInfo = folderFetcher.getSearchFilterInfo(serverId);
		JPanel top = new JPanel(new FlowLayout(FlowLayout.LEFT));
		top.add(_field);
		JButton search = new JButton(_i18N.getString("search"));
		ActionListener doSearch = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				search();
			}
		};
		search.addActionListener(doSearch);
		// A JTextField fires its action on Enter, so sharing the listener makes Enter search like
		// the button.
		_field.addActionListener(doSearch);
		top.add(search);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(top, BorderLayout.NORTH);
		getContentPane().add(new JScrollPane(_list), BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton ok = new JButton(_i18N.getString("ok"));
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Ok ignores clicks without a selection, so a status of 1 always comes with a
				// selected entry.
				if (_list.getSelectedValue() == null)
					return;
				_status = 1;
				dispose();
			}
		});
		JButton cancel = new JButton(_i18N.getString("cancel"));
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				_status = 0;
				dispose();
			}
		});
		buttons.add(ok);
		buttons.add(cancel);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		setSize(360, 300);
	}

	/**
	 * Climbs the window owners to the first Frame; gives null when there is no parent or no Frame
	 * above it.
	 */
	static Frame frameOf(Component c) {
		Window w = c instanceof Window ? (Window) c : (c != null ? SwingUtilities.getWindowAncestor(c) : null);
		while (w != null && !(w instanceof Frame))
			w = w.getOwner();
		return (Frame) w;
	}

	private void search() {
		// The filter uses the first attribute the directory offers, else "mail"; with attributes
		// ["cn", "mail"] and the text "smith", the filter reads "(cn=*smith*)".
		String attr = "mail";
		if (_filterInfo != null && !_filterInfo.getAttributes().isEmpty())
			attr = String.valueOf(_filterInfo.getAttributes().elementAt(0));
		Vector found = new Vector();
		try {
			Enumeration e = _folderFetcher.getPrincipals(_serverId,
					new SearchFilter(attr, _field.getText().trim()), null);
			while (e != null && e.hasMoreElements())
				found.addElement(e.nextElement());
		}
		catch (Exception ex) {
			ex.printStackTrace();
		}
		_list.setListData(found);
	}

	public int showDlg() {
		setVisible(true);
		return _status;
	}

	/** the chosen user, or null. */
	public Principal getSelection() {
		return (Principal) _list.getSelectedValue();
	}
}
