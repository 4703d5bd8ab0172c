package nlk.resourceManager;

import core.base.Core;
import core.base.IdleModule;
import core.event.ModuleEvt;
import core.util.EventSynchronizer;

import java.io.File;
import java.util.Vector;

import nlk.base.ConceptMap;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.cmap.CMapWnd;
import nlk.event.resourceManager.GetLocalInfoEvt;
import nlk.event.resourceManager.GetLocalInfoRepEvt;
import nlk.event.resourceManager.SaveResourceEvt;
import nlk.event.resourceManager.SaveResourceRepEvt;
import nlk.util.CMapSettings;
import nlk.util.ServerList;

/**
 * A Core that loads the storage modules and the given ones by name, as the program does, with its
 * settings and My Cmaps in a folder of the test; for the tests of modules that keep maps there.
 */
public class StoreCore
{
	public final Core _core = new Core();
	public final IdleModule _me;
	public final ObjectId _serverId;
	public final ObjectId _rootId;

	public StoreCore(String name, String[] modules) throws Exception
	{
		// createTempFile gives a name no other run holds; deleting the file and making directories
		// at that path leaves a fresh, empty folder for each StoreCore.
		File dir = File.createTempFile(name, "");
		dir.delete();
		dir.mkdirs();
		// Set before the settings are fetched and the modules loaded, so that anything reading the
		// property then sees this test's folder.
		System.setProperty("cmap.working.directory", new File(dir, "work").getPath());
		CMapSettings settings = CMapSettings.getCMapSettings();
		settings.putTransient("server.rootfolder", new File(dir, "My Cmaps").getPath());
		_core.setAppSettings(settings);
		_core.setExitOnTerminate(false);
		_core.registerWndType(CMapWnd.class);
		// ProfileMod and ResourceManagerMod always load first, then the caller's modules in the
		// order given.
		Vector v = new Vector();
		v.addElement("nlk.profile.ProfileMod");
		v.addElement("nlk.resourceManager.ResourceManagerMod");
		for (int i = 0; i < modules.length; i++)
			v.addElement(modules[i]);
		_core.loadModules(v);
		_me = new IdleModule(name);
		_serverId = ServerList.getServerList().getLocalServerId();
		// The local root folder's id, the folder save() puts every map into.
		_rootId = ((GetLocalInfoRepEvt)ask(new GetLocalInfoEvt(_me), new GetLocalInfoRepEvt()))._resourceInfo.getResourceId();
	}

	/**
	 * Sends evt from _me through the Core and returns the reply the synchronizer gets, of the kind
	 * given by reply; callers cast it.
	 */
	public ModuleEvt ask(ModuleEvt evt, ModuleEvt reply) throws Exception
	{
		EventSynchronizer es = new EventSynchronizer(_core, _me, evt, reply, 30, 1);
		es.go(0L, 17);
		return es.getReplyEvent();
	}

	/** Saves the map in My Cmaps under the name and returns the reply. */
	public SaveResourceRepEvt save(String name, ConceptMap cm) throws Exception
	{
		ResourceInfo ri = new ResourceInfo(name, "", "me", "me", new MIMEType("x-cmap/x-storable"));
		// The map refers to the same ResourceInfo that the event carries as _resourceInfo.
		cm.setResourceInfoRef(ri);
		SaveResourceEvt save = new SaveResourceEvt(_me);
		save._serverId = _serverId;
		save._folderId = _rootId;
		save._resourceInfo = ri;
		save._resource = cm;
		save._account = save._password = "guest";
		return (SaveResourceRepEvt)ask(save, new SaveResourceRepEvt());
	}
}
