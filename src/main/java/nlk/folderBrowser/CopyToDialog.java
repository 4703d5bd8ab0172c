/*
 * Builds a dialog with a folder chooser rooted at the place's root folder, a checkbox for copying
 * permissions, and OK and Cancel buttons. The buttons set _result and dispose the dialog, and
 * showDlg returns that result. getSelectedItem and getCopyPerms are read after showDlg returns.
 */
package nlk.folderBrowser;

import core.base.CoreDialog;
import core.util.I18N;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.util.FolderFetcher;

/**
 * Asks for the folder of a place to copy (or move) the selected resources to, and whether their
 * permissions go with them.
 */
public class CopyToDialog extends CoreDialog {

	private static I18N _i18N = new I18N("nlk.folderBrowser.encodings.FolderBrowserMod");

	private FolderChooserPanel _chooser;

	private JCheckBox _copyPermsBox;

	/**
	 * Stays 0 unless OK is pressed with a folder selected, so closing the window or pressing
	 * Cancel both report 0.
	 */
	private int _result = 0;

	public CopyToDialog(ObjectId serverId, FolderFetcher folderFetcher, FolderBrowserWnd wnd,
			boolean move) {
		super(wnd, _i18N.getString(move ? "moveToTitle" : "copyToTitle"), true);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new JLabel(_i18N.getString("chooseFolderText")), BorderLayout.NORTH);
		// If fetching the root folder or building the chooser fails, _chooser stays null.
		// getSelectedItem then returns null, so OK does nothing and only Cancel closes the dialog.
		try {
			_chooser = new FolderChooserPanel(folderFetcher,
					FolderChooserPanel.rootFolderOf(serverId, folderFetcher));
			getContentPane().add(_chooser, BorderLayout.CENTER);
		}
		catch (Exception e) {
			// String.valueOf turns a null message into "null" rather than throwing.
			getContentPane().add(new JLabel(String.valueOf(e.getMessage())), BorderLayout.CENTER);
		}
		JPanel south = new JPanel(new BorderLayout());
		_copyPermsBox = new JCheckBox(_i18N.getString("copyPermissions"));
		south.add(_copyPermsBox, BorderLayout.WEST);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton ok = new JButton(_i18N.getString("ok"));
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A result of 1 therefore always comes with a non-null selected folder.
				if (getSelectedItem() == null)
					return;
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
		buttons.add(ok);
		buttons.add(cancel);
		south.add(buttons, BorderLayout.EAST);
		getContentPane().add(south, BorderLayout.SOUTH);
		setSize(350, 400);
	}

	/** Shows the dialog until closed: 1 when a folder was chosen, 0 when cancelled. */
	public int showDlg() {
		setVisible(true);
		return _result;
	}

	public ResourceInfo getSelectedItem() {
		return _chooser != null ? _chooser.getSelectedFolder() : null;
	}

	public boolean getCopyPerms() {
		return _copyPermsBox.isSelected();
	}
}
