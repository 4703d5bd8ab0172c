package nlk.styleSheets;

import core.base.CoreWnd;
import core.util.EventSynchronizer;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.Resource;
import nlk.base.ResourceInfo;
import nlk.base.StyleSheet;
import nlk.base.StyleSheetGroup;
import nlk.event.resourceManager.SaveResourceEvt;
import nlk.event.resourceManager.SaveResourceRepEvt;
import nlk.util.resourceChoosers.SaveCMapDialog;

/**
 * Saves a named style sheet or a style sheet group as a resource of its own (MIME type
 * x-cmapstylesheet / x-cmapstylesheetgroup, x-storable), so that it can be dropped on other maps:
 * either in a folder the user picks (saveAs) or in a given place and folder (saveAsResource).
 */
public class SaveStyles
{
	public static final MIMEType STYLESHEET_MIME_TYPE = new MIMEType("x-cmapstylesheet", "x-storable");
	public static final MIMEType STYLESHEETGROUP_MIME_TYPE = new MIMEType("x-cmapstylesheetgroup", "x-storable");

	private final Resource _style;
	private final String _name;
	private final MIMEType _mimeType;
	private final StyleSheetMod _mod;
	private ObjectId _serverId;
	private ObjectId _folderId;

	public SaveStyles(StyleSheet ss, StyleSheetMod mod)
	{
		this(ss, ss.getName(), STYLESHEET_MIME_TYPE, mod, null, null);
	}

	public SaveStyles(StyleSheetGroup ssg, StyleSheetMod mod)
	{
		this(ssg, ssg.getName(), STYLESHEETGROUP_MIME_TYPE, mod, null, null);
	}

	public SaveStyles(StyleSheet ss, StyleSheetMod mod, ObjectId serverId, ObjectId folderId)
	{
		this(ss, ss.getName(), STYLESHEET_MIME_TYPE, mod, serverId, folderId);
	}

	public SaveStyles(StyleSheetGroup ssg, StyleSheetMod mod, ObjectId serverId, ObjectId folderId)
	{
		this(ssg, ssg.getName(), STYLESHEETGROUP_MIME_TYPE, mod, serverId, folderId);
	}

	private SaveStyles(Resource style, String name, MIMEType mt, StyleSheetMod mod, ObjectId serverId,
		ObjectId folderId)
	{
		if (style == null)
			throw new NullPointerException("style");
		_style = style;
		// A null or empty name is replaced by the localized default style name.
		_name = (name == null || name.length() == 0)
			? StyleSheetMod._i18nNamedSS.getString("defaultStyleName") : name;
		_mimeType = mt;
		_mod = mod;
		_serverId = serverId;
		_folderId = folderId;
	}

	/** Lets the user pick the folder and the name, then saves there. Does nothing on cancel. */
	public void saveAs() throws Exception
	{
		CoreWnd wnd = null;
		if (_mod.getCurrentCMapComponent() != null)
			wnd = _mod.getCurrentCMapComponent().getContainingCoreWnd();
		SaveCMapDialog dlg = new SaveCMapDialog(_mod.getFolderFetcher(), resourceInfo(_name), null, null, null, wnd);
		if (dlg.showDlg() != SaveCMapDialog.OK_SELECTED)
			return;
		ResourceInfo ri = dlg.getResultingResourceInfo();
		// The place and folder the user picked are kept, so a later saveAsResource on this object
		// saves there too.
		_serverId = ri.getCachedServerId();
		_folderId = ri.getCachedProjectId();
		save(ri);
	}

	/** Saves in the place and folder given at construction. */
	public void saveAsResource() throws Exception
	{
		// Usable only after the constructors that take a place and folder, or after a completed
		// saveAs.
		if (_serverId == null || _folderId == null)
			throw new IllegalStateException("no place or folder to save the style in");
		save(resourceInfo(_name));
	}

	private ResourceInfo resourceInfo(String name)
	{
		return new ResourceInfo(_style, name, "", null, null, _mimeType);
	}

	private void save(ResourceInfo ri) throws Exception
	{
		SaveResourceEvt evt = new SaveResourceEvt(_mod, _serverId, _folderId, ri, null, null,
			_style, null, false);
		// The save is posted through an EventSynchronizer set to expect exactly one
		// SaveResourceRepEvt in reply, and that reply is read afterwards.
		EventSynchronizer es = new EventSynchronizer(_mod._core, _mod);
		es.addEventToPost(evt);
		es.addExpectedReplyEvent(new SaveResourceRepEvt());
		es.setNrExpectedReplies(1);
		es.setTimeout(-1);
		es.go(0L, 17);
		SaveResourceRepEvt rep = (SaveResourceRepEvt) es.getReplyEvent();
		// A missing reply and a reply that carries an exception both end in a throw, so a failed
		// save never passes silently.
		if (rep == null)
			throw new IllegalStateException("no reply to the save of style " + _name);
		if (rep._exception != null)
			throw rep._exception;
	}
}
