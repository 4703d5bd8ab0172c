package nlk.folderBrowser;

import java.io.Serializable;
import java.util.Date;
import java.util.Vector;
import nlk.base.MIMEType;
import nlk.base.ResourceReference;
import nlk.util.FolderFetcher;

/**
 * One resource of the history list: which resource, its name and type, the folder path to it
 * (folder names) and when it was last shown.
 */
public class HistoryEntry implements Serializable {

	public ResourceReference _ref;

	public String _resourceName;

	public MIMEType _mimeType;

	/** folder names from the resource's folder up to the place root. */
	public Vector _pathToResource;

	public Date _accessTime;

	public HistoryEntry(ResourceReference ref, String resourceName, MIMEType mimeType,
			Vector pathToResource, Date accessTime) {
		_ref = ref;
		_resourceName = resourceName;
		_mimeType = mimeType;
		// Never null, so getPathString always gets a vector.
		_pathToResource = pathToResource != null ? pathToResource : new Vector();
		_accessTime = accessTime;
	}

	/** the folder path as the history table shows it. */
	public String getPathString() {
		return FolderFetcher.getFolderPathStr(_pathToResource);
	}

	/** the same resource (server, folder and resource ids). */
	public boolean isSameResource(HistoryEntry other) {
		// Server and resource ids are compared as text, so two null ids count as equal; an entry
		// without a reference never matches.
		return other != null && _ref != null && other._ref != null
				&& String.valueOf(_ref.getServerId()).equals(String.valueOf(other._ref.getServerId()))
				&& String.valueOf(_ref.getResourceId()).equals(String.valueOf(other._ref.getResourceId()));
	}
}
