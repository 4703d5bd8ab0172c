package nlk.util.resourceChoosers;

import java.net.URL;
import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;

/**
 * A resource chosen to be added or linked: where it comes from (a URL of a file, a stored
 * resource's info, or a link to one), how it is shown (label, resource group) and how it is added
 * (copied to the server or linked to the external file).
 */
public class ResourceIdentity {

	public URL _url;

	/** the address of a web resource. */
	public String _urlString;

	public ResourceInfo _resourceInfo;

	public ResourceLink _link;

	/** the resource group it shows under. */
	public String _rgStr;

	public String _label;

	/** path relative to the folder the choice started from. */
	public String _relPath = "";

	public boolean _linkToExternalFile = false;

	public boolean _copyResourceToServer = false;

	public ResourceIdentity(URL url, ResourceInfo resourceInfo, ResourceLink link, String rgStr) {
		_url = url;
		_resourceInfo = resourceInfo;
		_link = link;
		_rgStr = rgStr;
		// The label comes from the resource info first, then from the link. A choice made only
		// from a URL keeps a null label until one is set.
		if (resourceInfo != null)
			_label = resourceInfo.getResourceName();
		else if (link != null)
			_label = link.getResourceName();
	}

	public ResourceIdentity(ResourceInfo resourceInfo) {
		this(null, resourceInfo, null, null);
	}
}
