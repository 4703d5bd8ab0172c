package nlk.acl.gui;

import core.util.CoreOptionPane;
import core.util.I18N;
import java.awt.Component;
import java.security.Principal;
import javax.swing.JOptionPane;
import nlk.base.ObjectId;
import nlk.util.FolderFetcher;

/**
 * Helpers for entries of access control lists.
 */
public class ACLEntryDialog {

	private static I18N _i18N = new I18N("nlk.acl.gui.encodings.ACLDialog");

	/**
	 * The directory user of the given name on the place, or null (after telling the user) when
	 * there is none or the directory cannot be reached.
	 */
	public static Principal getPrincipal(String name, ObjectId serverId, FolderFetcher folderFetcher,
			Component parent) {
		try {
			// Both a missing user and an exception end in the same message and a null result.
			Principal p = folderFetcher.getPrincipal(serverId, name, null);
			if (p != null)
				return p;
		}
		catch (Exception e) {
			e.printStackTrace();
		}
		CoreOptionPane.showMessage(parent, _i18N.getString("noSuchUserTitle"),
				_i18N.getString("noSuchUserText", new String[] { name }), JOptionPane.ERROR_MESSAGE);
		return null;
	}
}
