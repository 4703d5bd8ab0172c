/*
 * A Favorites folder node that always allows children and is never a leaf, so an empty folder
 * still shows as a folder.
 */
package nlk.folderBrowser;

import javax.swing.ImageIcon;
import nlk.util.IconMapper;
import nlk.base.MIMEType;

/** A folder of the Favorites tree. */
public class FavoritesFolderNode extends FavoritesNode {

	private static final long serialVersionUID = 1L;

	/**
	 * Built on first use and shared by every folder; being static, it is never written with the
	 * tree.
	 */
	private static transient ImageIcon _icon;

	public FavoritesFolderNode(String name) {
		super(name);
	}

	public ImageIcon getIcon() {
		if (_icon == null)
			_icon = IconMapper.getAssociatedIcon(new MIMEType("x-nlk-project", "x-binary"));
		return _icon;
	}

	public boolean getAllowsChildren() {
		return true;
	}

	public boolean isLeaf() {
		return false;
	}
}
