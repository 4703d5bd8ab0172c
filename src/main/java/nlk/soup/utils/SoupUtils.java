package nlk.soup.utils;

import core.base.Core;
import core.base.Module;
import core.util.EventSynchronizer;
import java.awt.Font;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.dtservice.data.dt.DTProperties;
import nlk.event.dt.AddNewDTRepEvt;
import nlk.event.dt.AddNewDTReqEvt;
import nlk.event.dt.OpenDTBypassPermissionsEvt;
import nlk.event.dt.RemoveDTBypassPermissionsEvt;
import nlk.exception.soup.SoupXcp;
import nlk.soup.common.SoupDTInfo;
import nlk.soup.common.SoupLocationInfo;

/**
 * Fonts of the soup windows and the discussion threads of soup claims, which the discussion
 * thread module (DTClientMod) creates, opens and removes on request.
 */
public class SoupUtils
{
	/**
	 * Sizes are in points.
	 */
	public static final Font SMALL_FONT = new Font("Dialog", Font.PLAIN, 11);
	public static final Font LARGE_FONT = new Font("Dialog", Font.PLAIN, 12);
	public static final Font BOLD_LARGE_FONT = new Font("Dialog", Font.BOLD, 12);

	/** The name of the module that handles discussion threads. */
	public static final String DT_MODULE_NAME = "DTClientMod";

	private SoupUtils()
	{
	}

	/** @return true when the discussion thread module is loaded */
	public static boolean isDTModuleAvailable(Core core)
	{
		// A failing lookup counts as not loaded, so the caller gets false instead of an exception.
		try
		{
			return core.getModule(DT_MODULE_NAME) != null;
		}
		catch (Exception e)
		{
			return false;
		}
	}

	/**
	 * Creates a discussion thread for a claim in the soup's folder, without asking the user, open
	 * to every soup user.
	 * @param topic the thread's name (the claim)
	 * @return where the new thread is
	 * @throws SoupXcp (20) when the thread could not be created
	 */
	public static SoupDTInfo createNewDiscussionThread(String topic, SoupLocationInfo locInfo, Module mod, Core core)
		throws SoupXcp
	{
		AddNewDTReqEvt req = new AddNewDTReqEvt(mod, locInfo.getServerId(), locInfo.getFolderId());
		req._dtName = topic;
		// Each new thread gets a new ObjectId string in its properties.
		req._dtProperties = new DTProperties(new ObjectId().toString(), false, 0, 0, 0);
		// The thread is created without checking the user's permissions, and it is not opened
		// afterwards.
		req._bypassPermissions = true;
		req._openDT = false;
		AddNewDTRepEvt rep;
		try
		{
			// The synchronizer posts req and collects one AddNewDTRepEvt as its reply.
			EventSynchronizer sync = new EventSynchronizer(core, mod);
			sync.reset();
			sync.addEventToPost(req);
			sync.addExpectedReplyEvent(new AddNewDTRepEvt());
			sync.setNrExpectedReplies(1);
			sync.setTimeout(-1);
			sync.go(0L, 17);
			rep = (AddNewDTRepEvt)sync.getReplyEvent();
		}
		catch (Exception e)
		{
			// A failure while waiting throws the same code as a bad reply, with the cause kept.
			throw new SoupXcp(20, e);
		}
		if (rep == null || rep._exception != null || rep._dtResourceInfo == null)
			throw new SoupXcp(20, rep == null ? "no reply" : rep._errorMsg);
		ResourceInfo ri = rep._dtResourceInfo;
		// Where the reply leaves out the server or the folder, the soup's own location is used,
		// since the thread was requested there.
		return new SoupDTInfo(ri.getCachedServerId() == null ? locInfo.getServerId() : ri.getCachedServerId(),
			ri.getCachedProjectId() == null ? locInfo.getFolderId() : ri.getCachedProjectId(), ri.getResourceId());
	}

	/**
	 * Opens a claim's discussion thread in its window.
	 * @param newMessage open a new message in it at once
	 */
	public static void displayDiscussionThread(SoupDTInfo dtInfo, Module mod, Core core, boolean newMessage)
	{
		// A null dtInfo means there is no thread, so there is nothing to open.
		if (dtInfo == null)
			return;
		OpenDTBypassPermissionsEvt evt = new OpenDTBypassPermissionsEvt(mod);
		evt._serverId = dtInfo.getServerId();
		evt._projectId = dtInfo.getProjectId();
		evt._resourceId = dtInfo.getDTResId();
		evt._newMessage = newMessage;
		try
		{
			// The event is posted without waiting. A failure to post is only printed, and the
			// caller is not told.
			core.postModuleEvt(evt);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/** Removes a claim's discussion thread from its server. */
	public static void removeDiscussionThread(SoupDTInfo dtInfo, Module mod, Core core)
	{
		if (dtInfo == null)
			return;
		RemoveDTBypassPermissionsEvt evt = new RemoveDTBypassPermissionsEvt(mod);
		evt._serverId = dtInfo.getServerId();
		evt._projectId = dtInfo.getProjectId();
		evt._resourceId = dtInfo.getDTResId();
		try
		{
			core.postModuleEvt(evt);
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}
}
