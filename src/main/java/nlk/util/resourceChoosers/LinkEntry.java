package nlk.util.resourceChoosers;

import javax.swing.Icon;
import nlk.base.ResourceLink;
import nlk.util.IconMapper;

/**
 * An entry standing for a link to a resource (a ResourceLink), with the resource group it shows
 * under.
 */
public class LinkEntry extends FolderEntry {

	private static final long serialVersionUID = 1L;

	private ResourceLink _link;

	private String _resourceGroupKey;

	public LinkEntry(ResourceLink link, String resourceGroupKey) {
		_link = link;
		_resourceGroupKey = resourceGroupKey;
		_name = link.getResourceName();
	}

	public ResourceLink getResourceLink() {
		return _link;
	}

	public String getResourceGroupKey() {
		return _resourceGroupKey;
	}

	public Icon getIcon() {
		// The icon is made on the first call once the MIME type is cached, and again after the
		// entry was serialized.
		if (_icon == null && _link.getCachedResourceMIMEType() != null)
			_icon = IconMapper.getAssociatedIcon(_link.getCachedResourceMIMEType());
		return _icon;
	}
}
