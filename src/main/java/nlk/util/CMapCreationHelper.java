package nlk.util;

import core.base.Core;
import core.base.CoreWnd;
import core.base.Module;
import core.util.I18N;

import nlk.base.ConceptMap;
import nlk.base.GraphicalConceptMap;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_Res_ResInfoEvt;
import nlk.resourceViewers.ResourceViewer;
import nlk.resourceViewers.ResourceWnd;

/**
 * Makes a new, empty concept map and opens it in a map window, ready to be edited.
 */
public class CMapCreationHelper
{
	/** The MIME type of stored concept maps. */
	public static final MIMEType CmapMIMEType = new MIMEType("x-cmap", "x-storable");

	/** The view hint that has the new map's window show its initial help on the background. */
	public static final String INITIAL_HELP_HINT = "show.initial.background.help";

	private CMapCreationHelper()
	{
	}

	/**
	 * Makes a new map meant for the folder serverId / folderId and shows it.
	 */
	public static ConceptMap createAndShowNewCMap(Module mod, Core core, ObjectId serverId, ObjectId folderId)
	{
		return createAndShowNewCMap(mod, core, serverId, folderId, null);
	}

	/**
	 * Makes a new map meant for the folder serverId / folderId, with the resource id given (a new
	 * one when null), and shows it in a window: the program's resource viewer factory is asked to
	 * show it, and without one the map viewer module is asked directly.
	 *
	 * @return the new map
	 */
	public static ConceptMap createAndShowNewCMap(Module mod, Core core, ObjectId serverId, ObjectId folderId, ObjectId resourceId)
	{
		ConceptMap cm = createNewCMap(serverId, folderId, resourceId);
		ResourceInfo ri = cm.getResourceInfoRef();

		ShowResourceInWnd_Res_ResInfoEvt evt = new ShowResourceInWnd_Res_ResInfoEvt(mod);
		evt.resource = cm;
		evt.resInfo = ri;
		evt.viewHints = INITIAL_HELP_HINT;
		evt._bSetVisible = true;
		try
		{
			if (core.hasHandlersFor(evt))
			{
				core.postModuleEvt(evt);
				return cm;
			}
			Object viewer = core.getModule("nlk.cmap.CMapViewerMod");
			if (viewer instanceof ResourceViewer)
			{
				ResourceWnd wnd = ((ResourceViewer)viewer).getWindowWithDisplayedResource(cm, ri, null, INITIAL_HELP_HINT, null);
				if (wnd != null)
				{
					wnd.setResourceInfo(ri);
					wnd.setVisible(true);
					wnd.toFront();
				}
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return cm;
	}

	/**
	 * Makes a new, empty map with its graphical view and the description of a map not saved yet.
	 */
	public static ConceptMap createNewCMap(ObjectId serverId, ObjectId folderId, ObjectId resourceId)
	{
		ConceptMap cm = new ConceptMap();
		new GraphicalConceptMap(cm);
		String sUser = "";
		try
		{
			UserInfo ui = UserInfo.getUserInfo(CMapSettings.getCMapSettings());
			if (ui != null)
				sUser = ui.getName();
		}
		catch (Exception e)
		{
		}
		ResourceInfo ri = new ResourceInfo(cm, _i18N.getString("Untitled_Map_Name"), "", sUser, sUser, CmapMIMEType);
		if (resourceId != null)
			ri.setNewResourceId(resourceId);
		ri.putTrans("SAVED_ONCE", new Integer(0));
		try
		{
			ri.cacheServerId(serverId);
			ri.cacheProjectId(folderId);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		cm.setResourceInfoRef(ri);
		return cm;
	}

	protected static I18N _i18N = new I18N("nlk.util.encodings.CMapCreationHelper");
}
