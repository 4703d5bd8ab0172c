package nlk.util.resourceChoosers;

import core.base.CoreWnd;
import java.awt.BorderLayout;
import java.awt.GridLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import nlk.base.ResourceInfo;
import nlk.util.FolderFetcher;

/**
 * "Save map as": the folder to save in (chosen like in the OpenDialog) and the map's name. The
 * result is a copy of the map's info with the new name, in the chosen folder.
 */
public class SaveCMapDialog extends OpenDialog {

	private ResourceInfo _origRI;

	private JTextField _nameField;

	private ResourceInfo _result;

	public SaveCMapDialog(FolderFetcher folderFetcher, ResourceInfo origRI, String name,
			String organization, String email, CoreWnd parent) {
		super(folderFetcher, 2, false, parent, null);
		_origRI = origRI;
		_nameField = new JTextField(origRI != null ? origRI.getResourceName() : "", 25);
		JPanel p = new JPanel(new GridLayout(0, 2, 4, 4));
		p.add(new JLabel(name != null ? name : ""));
		p.add(new JLabel(email != null ? email : ""));
		p.add(new JLabel(organization != null ? organization : ""));
		p.add(_nameField);
		JPanel south = new JPanel(new BorderLayout());
		south.add(p, BorderLayout.NORTH);
		south.add(getContentPane().getComponent(2), BorderLayout.SOUTH);
		getContentPane().add(south, BorderLayout.SOUTH);
	}

	protected boolean acceptSelection() {
		return _nameField.getText().trim().length() > 0 && getSelectedItem() != null;
	}

	public int showDlg() {
		int r = super.showDlg();
		if (r == OK_SELECTED) {
			ResourceInfo folder = getSelectedItem();
			try {
				_result = (ResourceInfo) _origRI.clone();
			}
			catch (CloneNotSupportedException e) {
				throw new IllegalStateException(e.toString());
			}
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
