package nlk.util.resourceChoosers;

import core.base.CoreWnd;
import core.util.CoreOptionPane;
import core.util.I18N;
import java.awt.BorderLayout;
import java.awt.GridLayout;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextField;
import nlk.base.ResourceInfo;
import nlk.util.FolderFetcher;

/**
 * "Save map as": the folder to save in (chosen like in the OpenDialog) and the map's name. The
 * result is a copy of the map's info with the new name, in the chosen folder.
 */
public class SaveCMapDialog extends OpenDialog {

	private static I18N _i18N = new I18N("nlk.util.resourceChoosers.encodings.SaveCMapDialog");

	private FolderFetcher _folderFetcher;

	private ResourceInfo _origRI;

	private JTextField _nameField;

	private ResourceInfo _result;

	public SaveCMapDialog(FolderFetcher folderFetcher, ResourceInfo origRI, String name,
			String organization, String email, CoreWnd parent) {
		super(folderFetcher, 2, false, parent, null);
		_folderFetcher = folderFetcher;
		_origRI = origRI;
		_nameField = new JTextField(origRI != null ? origRI.getResourceName() : "", 25);
		JPanel p = new JPanel(new GridLayout(0, 2, 4, 4));
		p.add(new JLabel(_i18N.getString("CmapName")));
		p.add(_nameField);
		p.add(new JLabel(_i18N.getString("Author")));
		p.add(new JLabel(name != null ? name : ""));
		p.add(new JLabel(_i18N.getString("Organization")));
		p.add(new JLabel(organization != null ? organization : ""));
		p.add(new JLabel(_i18N.getString("Email")));
		p.add(new JLabel(email != null ? email : ""));
		// The button panel is taken as component 2 of OpenDialog's content pane, with OK as its
		// first button. It is relabelled "Save" and moved under the name fields.
		JPanel buttons = (JPanel) getContentPane().getComponent(2);
		((JButton) buttons.getComponent(0)).setText(_i18N.getString("Save"));
		JPanel south = new JPanel(new BorderLayout());
		south.add(p, BorderLayout.NORTH);
		south.add(buttons, BorderLayout.SOUTH);
		getContentPane().add(south, BorderLayout.SOUTH);
		setSize(450, 420);
	}

	/**
	 * A name that is empty or holds a character a resource name can't have is refused with a
	 * message; another map of that name in the chosen folder is replaced only if the user says so.
	 */
	protected boolean acceptSelection() {
		String name = _nameField.getText().trim();
		ResourceInfo folder = getSelectedItem();
		if (folder == null)
			return false;
		if (name.length() == 0 || !EditLinkDialog.isResourceNameValid(name)) {
			CoreOptionPane.showMessageDialog(this, name.length() == 0 ? _i18N.getString("ErrMsgEmptyName")
					: _i18N.getString("ErrMsgNameContainsInvalidChar",
							new String[] { EditLinkDialog.getInvalidCharacterStringForDisplay() }),
					_i18N.getString("ErrMsgInvalidName"), JOptionPane.ERROR_MESSAGE);
			return false;
		}
		Vector toc = null;
		try {
			// The folder's contents are read as guest. If the read fails, toc stays null, no clash
			// is looked for, and the name is accepted.
			toc = _folderFetcher.getFolderTOC(folder.getCachedServerId(), folder.getResourceId(),
					"guest", "guest", null);
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		for (int i = 0; toc != null && i < toc.size(); i++) {
			ResourceInfo ri = (ResourceInfo) toc.elementAt(i);
			// A clash is only a map of the same name and type with another id. Saving a map over
			// itself asks nothing.
			if (name.equals(ri.getResourceName())
					&& ri.getResourceMIMETypeRef().equals(_origRI.getResourceMIMETypeRef())
					&& !ri.getResourceId().equals(_origRI.getResourceId()))
				return CoreOptionPane.showConfirmDialog(this, _i18N.getString("OverWriteMsg"),
						getTitle(), JOptionPane.YES_NO_OPTION) == JOptionPane.YES_OPTION;
		}
		return true;
	}

	public int showDlg() {
		int r = super.showDlg();
		if (r == OK_SELECTED) {
			ResourceInfo folder = getSelectedItem();
			try {
				// The original info is cloned, so the result carries the new name, server and
				// folder without touching the map's own info.
				_result = (ResourceInfo) _origRI.clone();
			}
			catch (CloneNotSupportedException e) {
				throw new IllegalStateException(e.toString());
			}
			// The name is trimmed again here, the same way acceptSelection checked it.
			_result.setResourceName(_nameField.getText().trim());
			_result.cacheServerId(folder.getCachedServerId());
			_result.cacheProjectId(folder.getResourceId());
		}
		return r;
	}

	/** the info to save the map under. */
	public ResourceInfo getResultingResourceInfo() {
		return _result;
	}
}
