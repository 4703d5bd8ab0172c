// written by mapwnd (no owner named for nlk.resourceViewers); the owner may complete it
package nlk.resourceViewers;

import core.base.Core;
import core.base.CoreWnd;

import nlk.base.ResourceInfo;

/**
 * A window that shows one stored resource; it keeps the ResourceInfo of what it shows.
 */
public class ResourceWnd extends CoreWnd
{
	public ResourceWnd()
	{
		super();
	}

	public ResourceWnd(Core core)
	{
		super(core);
	}

	/**
	 * @return the description of the resource shown, or null when none was set
	 */
	public ResourceInfo getResourceInfo()
	{
		return _resourceInfo;
	}

	public void setResourceInfo(ResourceInfo ri)
	{
		_resourceInfo = ri;
	}

	protected ResourceInfo _resourceInfo = null;
}
