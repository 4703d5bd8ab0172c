package nlk.folderBrowser;

import core.util.I18N;
import javax.swing.ImageIcon;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.util.IconMapper;

/**
 * A home folder of the user in the Home folders view. It names the folder by server id and folder
 * id; once the folder has been reached, its FolderNode of the Places view becomes this node's peer
 * and the Home folders tree shows the peer's children under it. While it cannot be reached (it is
 * disabled) it shows one child holding the "unreachable" text.
 */
public class HomeFolderNode extends ViewNode {

	/** user object of the child shown while the home folder cannot be reached. */
	public static final Object NOT_REACHABLE_USER_OBJ = new Object();

	/** localized strings, handed over by FolderBrowserMod. */
	public static I18N _i18N;

	public ObjectId _serverId;

	public ObjectId _folderId;

	public ResourceInfo _resourceInfo;

	private FolderNode _folderNodePeer;

	private boolean _enabled = true;

	private ViewNode _notReachableNode;

	public HomeFolderNode(ObjectId id, ObjectId parentId, String label, ObjectId serverId,
			ObjectId folderId, String notReachableText) {
		super(id, parentId);
		_label = label;
		_serverId = serverId;
		_folderId = folderId;
		// The unreachable child is made once and reused, so repeated disabling never adds a second
		// one.
		_notReachableNode = new ViewNode(null, notReachableText);
		// The marker object lets the unreachable child be told from folder nodes by identity.
		_notReachableNode.setUserObject(NOT_REACHABLE_USER_OBJ);
	}

	public ResourceInfo getResourceInfo() {
		return _resourceInfo;
	}

	public void setResourceInfo(ResourceInfo resourceInfo) {
		_resourceInfo = resourceInfo;
	}

	public FolderNode getFolderNodePeer() {
		return _folderNodePeer;
	}

	public void setFolderNodePeer(FolderNode folderNode) {
		_folderNodePeer = folderNode;
	}

	public boolean isEnabled() {
		return _enabled;
	}

	/**
	 * A disabled home folder shows the "unreachable" child; enabling it takes that child away.
	 * The caller tells the models (node structure changed).
	 */
	public void setEnabled(boolean enabled) {
		_enabled = enabled;
		// The parent checks make this a no-op when the state already matches.
		if (!enabled && _notReachableNode.getParent() != this)
			add(_notReachableNode);
		else if (enabled && _notReachableNode.getParent() == this)
			remove(_notReachableNode);
	}

	public ImageIcon getIcon() {
		// The home folder icon is looked up once and kept.
		if (_icon == null)
			_icon = IconMapper.getHomeFolderIcon();
		return _icon;
	}

	public boolean getAllowsChildren() {
		return true;
	}

	public boolean isLeaf() {
		return false;
	}
}
