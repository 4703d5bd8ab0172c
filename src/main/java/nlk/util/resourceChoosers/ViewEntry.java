package nlk.util.resourceChoosers;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import nlk.base.MIMEType;
import nlk.base.PlaceInfo;
import nlk.base.ResourceInfo;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.util.IconMapper;

/**
 * An entry standing for a resource or folder (its ResourceInfo) or for a place (its ServerInfo,
 * and PlaceInfo once reached). Its picture is the resource's thumbnail when it has one, else the
 * icon of its type.
 */
public class ViewEntry extends FolderEntry implements ThumbnailEntry {

	private static final long serialVersionUID = 1L;

	/** path of the entry relative to where the search or the chooser started. */
	public String _relpath;

	protected ResourceInfo _resourceInfo;

	protected ServerInfo _serverInfo;

	protected PlaceInfo _placeInfo;

	private transient byte[] _thumbBytes;

	private transient Icon _thumbnail;

	protected ViewEntry() {
	}

	public ViewEntry(ResourceInfo resourceInfo) {
		setResourceInfo(resourceInfo);
	}

	public ViewEntry(PlaceInfo placeInfo) {
		_placeInfo = placeInfo;
		_serverInfo = placeInfo.getServerInfo();
		_name = placeInfo.getPlaceName();
		// A place without a name of its own shows its server's name.
		if (_name == null && _serverInfo != null)
			_name = _serverInfo.getServerName();
	}

	public ViewEntry(ServerInfo serverInfo) {
		_serverInfo = serverInfo;
		_name = serverInfo.getServerName();
	}

	public ResourceInfo getResourceInfo() {
		// A place has no resource info of its own, so the info of its root folder stands for it.
		// isPlace still looks only at the field.
		if (_resourceInfo == null && _placeInfo != null)
			return _placeInfo.getRootFolderInfo();
		return _resourceInfo;
	}

	public void setResourceInfo(ResourceInfo resourceInfo) {
		_resourceInfo = resourceInfo;
		if (resourceInfo != null) {
			_name = resourceInfo.getResourceName();
			// An icon set earlier is kept. A new resource info replaces only the name.
			if (_icon == null)
				_icon = IconMapper.getAssociatedIcon(resourceInfo.getResourceMIMETypeRef());
		}
	}

	public ServerInfo getServerInfo() {
		return _serverInfo;
	}

	public void setServerInfo(ServerInfo serverInfo) {
		_serverInfo = serverInfo;
		// The server name is used only for a bare server entry. The name of a resource or place is
		// kept.
		if (_resourceInfo == null && serverInfo != null && _placeInfo == null)
			_name = serverInfo.getServerName();
	}

	public PlaceInfo getPlaceInfo() {
		return _placeInfo;
	}

	/** whether the entry stands for a place (server). */
	public boolean isPlace() {
		return _resourceInfo == null && _serverInfo != null;
	}

	public boolean isDir() {
		if (isPlace())
			return true;
		if (_resourceInfo == null)
			return false;
		MIMEType mt = _resourceInfo.getResourceMIMETypeRef();
		// Only a resource of major type "x-nlk-project" counts as a folder.
		return mt != null && "x-nlk-project".equals(mt.getMajorType());
	}

	/** the resource's thumbnail, or null when it has none. */
	public Icon getThumbnail() {
		if (_resourceInfo == null)
			return null;
		byte[] bytes = _resourceInfo.getThumbnail();
		if (bytes == null)
			return null;
		// The image is rebuilt only when the resource gives a different array, compared by
		// identity. Both fields are transient, so a deserialized entry builds them again.
		if (bytes != _thumbBytes) {
			_thumbBytes = bytes;
			_thumbnail = new ImageIcon(bytes);
		}
		return _thumbnail;
	}
}
