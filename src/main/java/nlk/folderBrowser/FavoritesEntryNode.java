package nlk.folderBrowser;

import java.util.Vector;
import javax.swing.ImageIcon;
import nlk.base.MIMEType;
import nlk.base.ResourceReference;
import nlk.util.IconMapper;

/** A resource in the Favorites tree: a reference to it with its type and folder path. */
public class FavoritesEntryNode extends FavoritesNode {

	private static final long serialVersionUID = 1L;

	public MIMEType _mimeType;

	public ResourceReference _ref;

	/** folder names of the path to the resource, as last fetched. */
	public Vector _cachedPathToResource;

	public FavoritesEntryNode(String name, MIMEType mimeType, ResourceReference ref,
			Vector cachedPathToResource) {
		super(name);
		_mimeType = mimeType;
		_ref = ref;
		_cachedPathToResource = cachedPathToResource;
	}

	/** the same with the MIME type as text. */
	public FavoritesEntryNode(String name, String mimeType, ResourceReference ref,
			Vector cachedPathToResource) {
		// A null type text gives a null type, and getIcon then asks IconMapper for a null type.
		this(name, mimeType != null ? new MIMEType(mimeType) : null, ref, cachedPathToResource);
	}

	public ImageIcon getIcon() {
		return IconMapper.getAssociatedIcon(_mimeType);
	}

	/**
	 * An entry never takes children, so nothing can be put under it.
	 */
	public boolean getAllowsChildren() {
		return false;
	}
}
