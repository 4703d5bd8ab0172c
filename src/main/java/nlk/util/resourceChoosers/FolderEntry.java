package nlk.util.resourceChoosers;

import java.awt.datatransfer.DataFlavor;
import java.io.Serializable;
import javax.swing.Icon;

/**
 * An entry of a folder as the resource choosers and the Views window list it: a resource, a
 * folder, a place, a link, a file of the file system. Entries dragged or copied travel as a
 * Vector of them under FOLDER_ENTRIES_FLAVOR.
 */
public abstract class FolderEntry implements Serializable {

	private static final long serialVersionUID = 1L;

	public static final DataFlavor FOLDER_ENTRIES_FLAVOR = makeFlavor();

	private static DataFlavor makeFlavor() {
		try {
			// The class parameter makes data under this flavor a java.util.Vector. A bad flavor
			// fails when the class loads, not later at a drag.
			return new DataFlavor("application/x-nlk-folderentries; class=java.util.Vector",
					"Folder entries");
		}
		catch (Exception e) {
			throw new IllegalStateException(e.toString());
		}
	}

	protected String _name;

	/**
	 * Not serialized: an entry that travels by copy or drag arrives with no icon.
	 */
	protected transient Icon _icon;

	protected boolean _enabled = true;

	public String getName() {
		return _name;
	}

	public void setName(String name) {
		_name = name;
	}

	public Icon getIcon() {
		return _icon;
	}

	public void setIcon(Icon icon) {
		_icon = icon;
	}

	/** whether the entry holds other entries (a folder, a place, a directory). */
	public boolean isDir() {
		return false;
	}

	public boolean isEnabled() {
		return _enabled;
	}

	public void setEnabled(boolean enabled) {
		_enabled = enabled;
	}

	public String toString() {
		// Never null, since lists and the navigator show entries by this text.
		return _name != null ? _name : "";
	}
}
