package nlk.util.resourceChoosers;

import nlk.base.ObjectId;
import nlk.util.IconMapper;

/**
 * A home folder of the user, named by server and folder id; it knows its ResourceInfo once the
 * folder has been reached.
 */
public class HomeFolderEntry extends ViewEntry {

	private static final long serialVersionUID = 1L;

	private ObjectId _serverId;

	private ObjectId _folderId;

	public HomeFolderEntry(ObjectId serverId, ObjectId folderId, String label) {
		_serverId = serverId;
		_folderId = folderId;
		_name = label;
		_icon = IconMapper.getHomeFolderThumbnail();
	}

	public ObjectId getServerId() {
		return _serverId;
	}

	public ObjectId getFolderId() {
		return _folderId;
	}

	public void setResourceInfo(nlk.base.ResourceInfo ri) {
		// The label given at construction is put back after the call, whatever name the
		// ResourceInfo gives.
		String label = _name;
		super.setResourceInfo(ri);
		_name = label;
	}

	public boolean isPlace() {
		return false;
	}

	public boolean isDir() {
		return true;
	}
}
