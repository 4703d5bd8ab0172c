package nlk.folderBrowser;

import java.io.Serializable;
import java.util.Hashtable;
import nlk.base.ExtDate;
import nlk.base.ObjectId;

/**
 * Where a knowledge model is published: the folder of another place it is copied to, the map of
 * its resource ids to the copies' ids, and when it was last published. The list of them is kept
 * in the knowledge model's info ("knowledgeModelInfo").
 */
public class PublishInfo implements Serializable {

	private static final long serialVersionUID = 1L;

	public ObjectId _serverId;

	public ObjectId _folderId;

	/** folder path shown to the user. */
	public String _path;

	/** resource id of the original -> resource id of the published copy. */
	public Hashtable _idMap = new Hashtable();

	public ExtDate _lastPublished;

	public PublishInfo(ObjectId serverId, ObjectId folderId, String path) {
		_serverId = serverId;
		_folderId = folderId;
		_path = path;
	}

	public boolean equals(Object o) {
		if (!(o instanceof PublishInfo))
			return false;
		PublishInfo p = (PublishInfo) o;
		// Ids are compared by their string form, so equal ids in different instances match, and so
		// do two nulls. The path and id map do not count.
		return String.valueOf(_serverId).equals(String.valueOf(p._serverId))
				&& String.valueOf(_folderId).equals(String.valueOf(p._folderId))
				&& String.valueOf(_lastPublished).equals(String.valueOf(p._lastPublished));
	}

	public int hashCode() {
		// Only server and folder are hashed. Infos that are equal share them, so this agrees with
		// equals.
		return String.valueOf(_serverId).hashCode() ^ String.valueOf(_folderId).hashCode();
	}

	public String toString() {
		// Without a path, the folder id is shown.
		return _path != null ? _path : String.valueOf(_folderId);
	}
}
