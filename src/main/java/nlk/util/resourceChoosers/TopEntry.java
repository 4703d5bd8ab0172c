package nlk.util.resourceChoosers;

/**
 * One of the top locations of a resource chooser: 0 the My view (local store), 1 the places,
 * 2 the desktop (file system), 3 the cloud home folder.
 */
public class TopEntry extends FolderEntry {

	private static final long serialVersionUID = 1L;

	public static final int MY_VIEW = 0;

	public static final int PLACES = 1;

	public static final int DESKTOP = 2;

	public static final int CLOUD = 3;

	private int _kind;

	public TopEntry(int kind) {
		_kind = kind;
		// The name is the kind number as text, e.g. "2" for DESKTOP.
		_name = String.valueOf(kind);
	}

	public int getKind() {
		return _kind;
	}

	/**
	 * Every top location opens like a folder.
	 */
	public boolean isDir() {
		return true;
	}
}
