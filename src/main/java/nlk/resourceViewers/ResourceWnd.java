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

	/**
	 * Whether the window, when it is shown, is made to fit the usable area of its screen (true
	 * unless a caller places it on purpose, e.g. partly off screen).
	 */
	public void restrictSizeToVisibleAreaOnOpen(boolean b)
	{
		_bRestrictSizeToVisibleArea = b;
	}

	public boolean isSizeRestrictedToVisibleAreaOnOpen()
	{
		return _bRestrictSizeToVisibleArea;
	}

	/** Fits the window to its screen's usable area when it is first shown, if restricted. */
	public void setVisible(boolean b)
	{
		// Acts only when a window that is not showing is made visible. Calling setVisible(true) on
		// a window already shown changes nothing.
		if (b && !isShowing() && _bRestrictSizeToVisibleArea)
		{
			java.awt.Rectangle r = core.util.SysUtils.getScreenContaining(getLocation()).rUsableBnds;
			// Clips to the usable area of the screen holding the top-left corner. For example,
			// with an area of 0,0,1920,1040, a 600x400 window at 1500,100 becomes 420x400 at the
			// same place.
			java.awt.Rectangle w = getBounds().intersection(r);
			// A window wholly off that area (empty intersection) or already inside it keeps its
			// bounds.
			if (!w.isEmpty() && !w.equals(getBounds()))
				setBounds(w);
		}
		super.setVisible(b);
	}

	protected boolean _bRestrictSizeToVisibleArea = true;
}
