package nlk.util;

import javax.swing.JMenuItem;

import nlk.base.DrawingContext;
import nlk.base.GraphicalResourceLink;

/**
 * One resource link of a resource group's popup list: shows the link's name and keeps the link.
 */
public class CMapRLPopupMenuItem extends JMenuItem
{
	/**
	 * @param grl the link shown by this item
	 * @param dc the drawing context of the map that holds the link
	 */
	public CMapRLPopupMenuItem(GraphicalResourceLink grl, DrawingContext dc)
	{
		super();
		_grl = grl;
		_dc = dc;
		String sName = null;
		try
		{
			sName = grl.getResourceLinkRef().getResourceName();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		setText(sName == null ? "" : sName);
	}

	public GraphicalResourceLink getGraphicalResourceLinkRef()
	{
		return _grl;
	}

	protected GraphicalResourceLink _grl;
	protected DrawingContext _dc;
}
