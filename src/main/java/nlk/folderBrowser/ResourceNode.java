/*
 * A leaf tree node for one resource, labelled with its resource name. Its icon is looked up by
 * MIME type only when it is first needed.
 */
package nlk.folderBrowser;

import javax.swing.ImageIcon;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.util.IconMapper;

/**
 * A resource (map, image, link...) in a folder. It has no children.
 */
public class ResourceNode extends ViewNode {

	public ResourceInfo _resourceInfo;

	public ResourceNode(ResourceInfo resourceInfo, ObjectId id, ObjectId parentId) {
		super(id, parentId);
		setResourceInfo(resourceInfo);
	}

	public ResourceInfo getResourceInfo() {
		return _resourceInfo;
	}

	public void setResourceInfo(ResourceInfo resourceInfo) {
		_resourceInfo = resourceInfo;
		// A null info keeps the previous label.
		if (resourceInfo != null)
			_label = resourceInfo.getResourceName();
		// Clearing the icon makes getIcon look it up again for the new MIME type.
		_icon = null;
	}

	public ImageIcon getIcon() {
		if (_icon == null && _resourceInfo != null)
			_icon = IconMapper.getAssociatedIcon(_resourceInfo.getResourceMIMETypeRef());
		return _icon;
	}

	public boolean getAllowsChildren() {
		return false;
	}

	public boolean isLeaf() {
		return true;
	}
}
