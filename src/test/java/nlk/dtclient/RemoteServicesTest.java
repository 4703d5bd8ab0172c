/*
 * Starts a server process with discussion-thread and soup services, using PlaceStoreTest helpers,
 * and loads a Core with profile, resource manager, discussion-thread client and soup client
 * modules. It registers the server with ServerManager and, as guest, reads the place's root folder
 * id. Every test sends request events from the same idle module through ask, which waits for the
 * matching reply. The static fields are filled once in startServerAndProgram and shared by all
 * tests. Each test creates its own resources under distinct names in the root folder, and
 * stopServer destroys the process and deletes the temp tree.
 */
package nlk.dtclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import core.base.Core;
import core.base.IdleModule;
import core.base.Module;
import core.event.ModuleEvt;
import core.util.EventSynchronizer;

import java.io.File;
import java.util.Vector;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.LinkingPhrase;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.PlaceInfo;
import nlk.base.Resource;
import nlk.base.ResourceInfo;
import nlk.base.Soup;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.dtservice.DiscussionThread;
import nlk.dtservice.client.DTProxy;
import nlk.dtservice.data.dt.DTProperties;
import nlk.dtservice.data.message.DTMessage;
import nlk.dtservice.data.message.MessageHeader;
import nlk.dtservice.data.user.DTUser;
import nlk.event.dt.AddNewDTRepEvt;
import nlk.event.dt.AddNewDTReqEvt;
import nlk.event.dt.NewMsgsInDTRepEvt;
import nlk.event.dt.NewMsgsInDTReqEvt;
import nlk.event.resourceManager.GetPlaceInfoEvt;
import nlk.event.resourceManager.GetPlaceInfoRepEvt;
import nlk.event.resourceManager.GetResourceReaderEvt;
import nlk.event.resourceManager.GetResourceReaderRepEvt;
import nlk.event.resourceManager.SaveResourceEvt;
import nlk.event.resourceManager.SaveResourceRepEvt;
import nlk.event.soup.SoupServiceEvt;
import nlk.event.soup.SoupServiceRepEvt;
import nlk.placeManager.PlaceStoreTest;
import nlk.resio.ProjectManager;
import nlk.serverManager.ServerManager;
import nlk.soup.client.SoupClient;
import nlk.soup.client.SoupClientHandler;
import nlk.soup.client.SoupClientMod;
import nlk.soup.common.SoupClientInfo;
import nlk.soup.common.SoupInfo;
import nlk.soup.common.SoupLocationInfo;
import nlk.soup.common.SoupModification;
import nlk.soup.common.SoupModificationConfirmation;
import nlk.soup.common.SoupProposition;
import nlk.soup.common.SoupUser;
import nlk.soup.common.SoupUserPublicInfo;
import nlk.soup.utils.NoFilter;
import nlk.util.CMapSettings;
import nlk.util.ServerList;
import nlk.util.UserInfo;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Discussion threads and knowledge soups on a store served by a RemoteServer (started here, on
 * loopback, in its own process with the services jar the README names), asked through the
 * DTClientMod and SoupClientMod a Core loaded.
 */
public class RemoteServicesTest
{
	/**
	 * Temp root that holds the server folder, the program's working directory and its My Cmaps
	 * folder; it is deleted after the class.
	 */
	private static File _dir;
	private static Process _server;
	private static Core _core;
	/**
	 * Sender of every request event, and so the module that receives each reply.
	 */
	private static Module _me;
	private static ObjectId _serverId;
	/**
	 * Root folder of the place; every resource the tests save or join lives here.
	 */
	private static ObjectId _rootId;

	@BeforeClass
	public static void startServerAndProgram() throws Exception
	{
		// Deleting the created temp file leaves a unique path that is then used as a folder name.
		_dir = File.createTempFile("remoteservicestest", "");
		_dir.delete();
		File serverDir = new File(_dir, "server");
		int port = PlaceStoreTest.freePort();
		// The properties text names the place, and the last argument lists the service classes the
		// server process loads.
		_server = PlaceStoreTest.startServer(serverDir, new File(serverDir, "store"), port, "server.name=Test place\n",
			"stubs.dtservice.DTService stubs.soup.SoupService");

		System.setProperty("cmap.working.directory", new File(_dir, "work").getPath());
		CMapSettings settings = CMapSettings.getCMapSettings();
		settings.putTransient("server.rootfolder", new File(_dir, "My Cmaps").getPath());
		// "Ann" becomes the user name that aSoupMadeWithTheDefaultSettingsIsJoinedByItsMakerOnly
		// reads back as the soup's maker.
		settings.putTransient(UserInfo.NAME_KEY, "Ann");
		_core = new Core();
		_core.setAppSettings(settings);
		Vector modules = new Vector();
		modules.addElement("nlk.profile.ProfileMod");
		modules.addElement("nlk.resourceManager.ResourceManagerMod");
		modules.addElement("nlk.dtclient.DTClientMod");
		modules.addElement("nlk.soup.client.SoupClientMod");
		// The modules must be loaded before any request event is posted, since they are the ones
		// that answer.
		_core.loadModules(modules);
		_me = new IdleModule("RemoteServicesTest");

		// Waits for the server on the chosen port; the ServerInfo it returns is registered so the
		// modules can reach the server by id.
		ServerInfo si = PlaceStoreTest.waitForServer(port);
		ServerManager.getInstance().addServer(si);
		_serverId = new ObjectId(si.getServerId());
		// guest/guest are the credentials used for every request in this class.
		GetPlaceInfoRepEvt place = (GetPlaceInfoRepEvt)ask(new GetPlaceInfoEvt(_me, si, "guest", "guest", null),
			new GetPlaceInfoRepEvt());
		PlaceInfo pi = place._placeInfo;
		_rootId = pi.getRootFolderInfo().getResourceId();
	}

	@AfterClass
	public static void stopServer()
	{
		_server.destroy();
		ProjectManager.deleteFolderRecursively(_dir.getPath());
	}

	private static ModuleEvt ask(ModuleEvt evt, ModuleEvt replyTemplate) throws Exception
	{
		// Sends evt from _me and returns the reply event that the synchronizer collected for the
		// given template; callers cast it to the template's class.
		EventSynchronizer es = new EventSynchronizer(_core, _me, evt, replyTemplate, 60, 1);
		es.go(0L, 17);
		return es.getReplyEvent();
	}

	@Test
	public void aThreadIsCreatedOnTheServerAndKeepsItsMessages() throws Exception
	{
		AddNewDTReqEvt add = new AddNewDTReqEvt(_me, _serverId, _rootId);
		add._dtName = "Rivers";
		add._dtProperties = new DTProperties("Rivers-id", false, 0, 0, 0);
		// Permission checks are bypassed for this request, so creating the thread in the root
		// folder does not depend on guest's rights.
		add._bypassPermissions = true;
		AddNewDTRepEvt added = (AddNewDTRepEvt)ask(add, new AddNewDTRepEvt());
		assertNull(added._exception);
		ResourceInfo dt = added._dtResourceInfo;

		// The proxy is built with the local server id and fetches the new thread from the remote
		// server with guest credentials.
		DiscussionThread thread = new DTProxy(ServerList.getServerList().getLocalServerId()).getDiscussionThread(
			_serverId, _rootId, dt, "guest", "guest", _me, _core, false);
		assertEquals("Rivers-id", thread.getProperties().getId());
		// postMessage returns the message id, which is used below to read the body back and
		// confirm that the embedded newline survives the round trip.
		String id = thread.postMessage(new DTMessage(new MessageHeader(null, null, new DTUser("ann", "Ann", ""),
			"Source", new java.util.Date(), 0, false), "Where does it start?\nFrom the hills.", null));

		NewMsgsInDTReqEvt news = new NewMsgsInDTReqEvt(_me);
		news._dtResourceInfo = dt;
		// After the post, the new-messages query must report true for this thread.
		assertTrue(((NewMsgsInDTRepEvt)ask(news, new NewMsgsInDTRepEvt()))._newMessages);
		MessageHeader[] headers = thread.getHeaders(null);
		assertEquals(1, headers.length);
		assertEquals("Ann", headers[0].getSender().getFullName());
		assertEquals("Where does it start?\nFrom the hills.", thread.getMessage(id, Boolean.TRUE).getMessage());
	}

	@Test
	public void aClaimPublishedFromAJoinedMapIsInTheStoredSoup() throws Exception
	{
		SoupUser ann = new SoupUser(new SoupUserPublicInfo("ann", "Ann", "guest"), "");
		Soup soup = new Soup(new NoFilter(), -1, ann, null, true, false, false, false);
		ResourceInfo ri = new ResourceInfo("Stars", "", "Ann", "Ann", new MIMEType("x-soup/x-storable"));
		soup.setResourceInfoRef(ri);
		// The soup must exist on the server before a client can publish to it.
		SaveResourceRepEvt saved = (SaveResourceRepEvt)ask(new SaveResourceEvt(_me, _serverId, _rootId, ri, "guest",
			"guest", soup, null), new SaveResourceRepEvt());
		assertNull(saved._exception);

		SoupClientMod mod = (SoupClientMod)_core.getModule("nlk.soup.client.SoupClientMod");
		ConceptMap cmap = new ConceptMap();
		ObjectId cmapId = new ObjectId();
		SoupClient client = new SoupClient(new ObjectId(), new SoupLocationInfo(_serverId, _rootId,
			ri.getResourceId()), null, ann, new Vector(), 0);
		// The client is marked connected before the handler wraps it, and joinCopiedCmap then
		// joins a fresh map id.
		client.setConnectedToSoup(true);
		SoupClientHandler handler = new SoupClientHandler(mod, cmap, client);
		mod.joinCopiedCmap(handler, cmapId);
		Vector claims = new Vector();
		claims.add(new SoupProposition("Sun", "is a", "star"));
		// An empty result means the claim was accepted.
		assertTrue(handler.publishClaims(claims).isEmpty());
		// the map cannot publish the same claim twice
		assertEquals(1, handler.publishClaims(claims).size());

		GetResourceReaderRepEvt read = (GetResourceReaderRepEvt)ask(new GetResourceReaderEvt(_me, _serverId, _rootId,
			ri.getResourceId(), "guest", "guest", null), new GetResourceReaderRepEvt());
		Soup stored = (Soup)read._resourceReader.readResource();
		// The stored claim is "Sun is a star", yet it is found with "sun" and "Star", so the
		// lookup ignores case in these words.
		assertNotNull(stored.getSoupInfo().getPublishedSoupClaim(new SoupProposition("sun", "is a", "Star")));
		// One history entry: the accepted publish; the refused duplicate adds none.
		assertEquals(1, stored.getSoupModificationHistorySize());
	}

	/** Saves the resource into the place's root folder under the description. */
	private static ResourceInfo save(Resource r, ResourceInfo ri) throws Exception
	{
		// The description is attached before the save so that the saved resource carries it.
		r.setResourceInfoRef(ri);
		SaveResourceRepEvt saved = (SaveResourceRepEvt)ask(new SaveResourceEvt(_me, _serverId, _rootId, ri, "guest",
			"guest", r, null), new SaveResourceRepEvt());
		assertNull(saved._exception);
		return ri;
	}

	/** Joins the map to the soup as the map window's Collaboration > Join does; the soup's answer. */
	private static SoupModificationConfirmation join(ResourceInfo soup, SoupUser user, ObjectId cmapId) throws Exception
	{
		SoupModification sm = new SoupModification();
		// Marks the modification as a join; the service answers it with a confirmation.
		sm.setJoinCmapModification();
		SoupServiceRepEvt rep = (SoupServiceRepEvt)ask(new SoupServiceEvt(new SoupServiceRepEvt(_me), _me, _serverId,
			soup.getResourceId(), user, cmapId, sm, null), new SoupServiceRepEvt());
		assertNull(rep._exception);
		// Callers check the confirmation's own _exception, since a refused join still yields a
		// reply without a reply-level exception.
		return rep.getDefaultModificationConfirmation();
	}

	@Test
	public void aSoupMadeWithTheDefaultSettingsIsJoinedByItsMakerOnly() throws Exception
	{
		// as Views > File > Knowledge Soup... makes it: no owner, no members, the user's name its creator
		String maker = UserInfo.getUserInfo((CMapSettings)_core.getAppSettings()).getName();
		ResourceInfo ri = save(new Soup(new NoFilter(), -1, null, null, false, false, false, false),
			new ResourceInfo("Comets", "", maker, maker, new MIMEType("x-soup/x-storable")));

		// Ann, whose name matches the soup's recorded creator, is admitted and receives client
		// info.
		SoupModificationConfirmation joined = join(ri, new SoupUser(new SoupUserPublicInfo("ann", maker, "ann"), "pw"),
			new ObjectId());
		assertNull(joined._exception);
		assertNotNull(joined.getSoupClientInfo());
		SoupModificationConfirmation refused = join(ri, new SoupUser(new SoupUserPublicInfo("bob", "Bob", "bob"), "pw"),
			new ObjectId());
		// Bob is refused with error code 2.
		assertEquals(2, refused._exception.getCode());
	}

	@Test
	public void thePropositionsAMapHasWhenItJoinsAreSeenInTheSoupsOtherJoinedMaps() throws Exception
	{
		ResourceInfo ri = save(new Soup(new NoFilter(), -1, null, null, true, false, false, false),
			new ResourceInfo("Moons", "", "Ann", "Ann", new MIMEType("x-soup/x-storable")));
		// a map of the other program joined the soup and reads its changes
		SoupUser bob = new SoupUser(new SoupUserPublicInfo("bob", "Bob", "bob"), "");
		ObjectId otherId = new ObjectId();
		// Bob's join yields the soup info and a history index, which his SoupClient starts from,
		// so he sees only changes made after his join.
		SoupClientInfo info = join(ri, bob, otherId).getSoupClientInfo();
		SoupClientHandler other = new SoupClientHandler((SoupClientMod)_core.getModule("nlk.soup.client.SoupClientMod"),
			new ConceptMap(), new SoupClient(otherId, new SoupLocationInfo(_serverId, _rootId, ri.getResourceId()),
			info.getSoupInfo(), bob, new Vector(), info.getSoupModificationHistoryIndex()));

		// a stored map with two propositions joins it
		ConceptMap cm = new ConceptMap();
		Concept moon = new Concept(cm, "Moon");
		cm.addConceptRef(moon);
		// Each pair becomes Moon -> phrase -> concept, for example Moon -> orbits -> Earth, which
		// is the proposition checked below.
		String[][] props = { { "orbits", "Earth" }, { "reflects", "light" } };
		for (int i = 0; i < props.length; i++)
		{
			LinkingPhrase lp = new LinkingPhrase(cm, props[i][0]);
			Concept c = new Concept(cm, props[i][1]);
			cm.addLinkingPhraseRef(lp);
			cm.addConceptRef(c);
			cm.addConnectionRef(new Connection(moon, lp, cm));
			cm.addConnectionRef(new Connection(lp, c, cm));
		}
		// The map is saved first so that its resource id can serve as the map id in the join.
		ResourceInfo mi = save(cm, new ResourceInfo("Moon", "", "Ann", "Ann", new MIMEType("x-cmap/x-storable")));
		assertNull(join(ri, new SoupUser(new SoupUserPublicInfo("ann", "Ann", "ann"), ""), mi.getResourceId())._exception);

		// Bob's handler fetches the history periodically. The loop waits up to 100 × 100 ms, about
		// 10 seconds, for both propositions to appear.
		other.startGetSoupModificationHistoryTimer(1000);
		SoupInfo seen = other.getSoupClient().getSoupInfo();
		SoupProposition orbits = new SoupProposition("Moon", "orbits", "Earth");
		SoupProposition reflects = new SoupProposition("Moon", "reflects", "light");
		for (int i = 0; i < 100 && (seen.getPublishedSoupClaim(orbits) == null
			|| seen.getPublishedSoupClaim(reflects) == null); i++)
			Thread.sleep(100);
		// The timer is stopped before the assertions so it does not keep polling once the test has
		// ended.
		other.stopGetSoupModificationHistoryTimer();
		assertNotNull(seen.getPublishedSoupClaim(orbits));
		assertNotNull(seen.getPublishedSoupClaim(reflects));
	}
}
