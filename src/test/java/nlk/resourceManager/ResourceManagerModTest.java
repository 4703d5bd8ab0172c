/*
 * Drives ResourceManagerMod inside a running Core. startProgram runs once for the class: it
 * prepares a store folder with one file already in it, puts the values the modules read into the
 * settings, loads the profile and resource manager modules by class name, and learns the local
 * server id and its root folder. Each test then posts request events from an IdleModule and waits
 * in ask for the reply, then checks the reply's _exception and result fields and the files on
 * disk. All tests share one Core, one store and the ServerManager, so each test uses map names of
 * its own.
 */
package nlk.resourceManager;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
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
import nlk.base.DrawingContext;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.Node;
import nlk.base.LinkingPhrase;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.PlaceInfo;
import nlk.base.ResourceInfo;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.event.resourceManager.CopyResourceEvt;
import nlk.event.resourceManager.CopyResourceRepEvt;
import nlk.event.resourceManager.CreateFolderEvt;
import nlk.event.resourceManager.CreateFolderRepEvt;
import nlk.event.resourceManager.GetLocalInfoEvt;
import nlk.event.resourceManager.GetLocalInfoRepEvt;
import nlk.event.resourceManager.GetPlacesEvt;
import nlk.event.resourceManager.GetPlacesRepEvt;
import nlk.event.resourceManager.GetResourceReaderEvt;
import nlk.event.resourceManager.GetResourceReaderRepEvt;
import nlk.event.resourceManager.MoveResourceEvt;
import nlk.event.resourceManager.MoveResourceRepEvt;
import nlk.event.resourceManager.RemoveResourceEvt;
import nlk.event.resourceManager.RemoveResourceRepEvt;
import nlk.event.resourceManager.SaveResourceEvt;
import nlk.event.resourceManager.SaveResourceRepEvt;
import nlk.event.resourceManager.SetResourceInfoEvt;
import nlk.event.resourceManager.SetResourceInfoRepEvt;
import nlk.exception.resio.ResioXcp;
import nlk.serverManager.ServerManager;
import nlk.util.CMapSettings;
import nlk.util.ServerList;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The jobs of the ResourceManagerMod as the program joins it: the module is
 * loaded by the Core from its class name (with the ProfileMod), starts the
 * local store, and answers the events other modules post.
 */
public class ResourceManagerModTest
{
    /**
     * Static because the Core, its modules and the store are started once in startProgram and
     * shared by every test.
     */
    private static Core _core;
    /**
     * The module every request is posted from.
     */
    private static Module _me;
    private static File _store;
    /**
     * _serverId comes from the server list's local entry and _rootId from the GetLocalInfo reply;
     * requests name them.
     */
    private static ObjectId _serverId;
    private static ObjectId _rootId;

    @BeforeClass
    public static void startProgram() throws Exception
    {
        // createTempFile, delete and mkdirs turn a unique temporary name into an empty directory,
        // which holds both the working directory and the store.
        File dir = File.createTempFile("rmmodtest", "");
        dir.delete();
        dir.mkdirs();
        // Set before getCMapSettings is called below.
        System.setProperty("cmap.working.directory", new File(dir, "work").getPath());
        _store = new File(dir, "My Cmaps");
        boolean available;
        // The class is loaded only to learn whether it is present. Any Throwable, linkage errors
        // included, counts as absent, and the assumption then skips the tests instead of failing
        // them.
        try {
            Class.forName("nlk.resourceManager.ResourceManagerMod");
            available = true;
        } catch (Throwable t) {
            available = false;
        }
        Assume.assumeTrue("ResourceManagerMod is in the build", available);

        CMapSettings settings = CMapSettings.getCMapSettings();
        // server.rootfolder points the local store at My Cmaps inside the temporary directory; it
        // is set before the modules are loaded.
        settings.putTransient("server.rootfolder", _store.getPath());
        // a first start: a file already in My Cmaps, this client's id (as BasicMod gives it) and
        // no user info yet (the Welcome dialog comes later)
        _store.mkdirs();
        // notes.txt, holding "rain", is the file aFileInTheStoreOnAFirstStartIsIndexedWithACreator
        // looks for under the name notes.
        java.io.FileWriter notes = new java.io.FileWriter(new File(_store, "notes.txt"));
        notes.write("rain");
        notes.close();
        // Each run gets a fresh client id.
        settings.putTransient("client.id", new ObjectId());
        _core = new Core();
        _core.setAppSettings(settings);
        Vector modules = new Vector();
        modules.addElement("nlk.profile.ProfileMod");
        modules.addElement("nlk.resourceManager.ResourceManagerMod");
        // The modules are named by class, ProfileMod listed first.
        _core.loadModules(modules);
        // A sender for the requests; it is not among the modules loaded above.
        _me = new IdleModule("ResourceManagerModTest");

        _serverId = ServerList.getServerList().getLocalServerId();
        // The reply's ResourceInfo is the local store's root folder; a refusal here stops
        // startProgram, and with it the tests.
        GetLocalInfoRepEvt info = (GetLocalInfoRepEvt)ask(new GetLocalInfoEvt(_me), new GetLocalInfoRepEvt());
        assertNull(info._exception);
        _rootId = info._resourceInfo.getResourceId();
    }

    private static ModuleEvt ask(ModuleEvt evt, ModuleEvt replyTemplate) throws Exception
    {
        // EventSynchronizer posts evt from _me through the Core and waits for a reply like
        // replyTemplate. getReplyEvent hands that reply back, and callers cast it to the
        // template's class. Refusals come back in the reply's _exception field rather than being
        // thrown.
        EventSynchronizer es = new EventSynchronizer(_core, _me, evt, replyTemplate, 30, 1);
        es.go(0L, 17);
        return es.getReplyEvent();
    }

    /**
     * Same shape as in StoreTest's map: 2 concepts, 1 linking phrase, 2 connections.
     */
    private static ConceptMap map(String a, String link, String b) throws Exception
    {
        ConceptMap cm = new ConceptMap();
        Concept c1 = new Concept(cm, a);
        Concept c2 = new Concept(cm, b);
        LinkingPhrase lp = new LinkingPhrase(cm, link);
        cm.addConceptRef(c1);
        cm.addConceptRef(c2);
        cm.addLinkingPhraseRef(lp);
        cm.addConnectionRef(new Connection(c1, lp, cm));
        cm.addConnectionRef(new Connection(lp, c2, cm));
        return cm;
    }

    private static SaveResourceRepEvt save(ObjectId folderId, String name, ConceptMap cm, boolean overwrite)
        throws Exception
    {
        // A fresh ResourceInfo of type x-cmap/x-storable, with owner and creator "me", so each
        // call is a save of a new map.
        return save(folderId, new ResourceInfo(name, "", "me", "me", new MIMEType("x-cmap/x-storable")), cm, overwrite);
    }

    private static SaveResourceRepEvt save(ObjectId folderId, ResourceInfo ri, ConceptMap cm, boolean overwrite)
        throws Exception
    {
        // The map gets the same ResourceInfo as the event. Passing one from an earlier reply, as
        // aSavedMapSavedAgainKeepsItsEdit does, makes the save go to that map.
        cm.setResourceInfoRef(ri);
        SaveResourceEvt evt = new SaveResourceEvt(_me);
        evt._serverId = _serverId;
        evt._folderId = folderId;
        evt._resourceInfo = ri;
        evt._resource = cm;
        evt._account = "guest";
        evt._password = "guest";
        // With false, a name already taken in the folder comes back as code 37; with true, the map
        // under that name is replaced.
        evt._overwrite = overwrite;
        return (SaveResourceRepEvt)ask(evt, new SaveResourceRepEvt());
    }

    private static ConceptMap open(ObjectId folderId, ObjectId rid) throws Exception
    {
        GetResourceReaderEvt evt = new GetResourceReaderEvt(_me);
        evt._serverId = _serverId;
        evt._folderId = folderId;
        evt._resourceId = rid;
        evt._partName = "";
        evt._account = "guest";
        evt._password = "guest";
        GetResourceReaderRepEvt rep = (GetResourceReaderRepEvt)ask(evt, new GetResourceReaderRepEvt());
        // Asserted before the reader is used, so a refused open fails the test here with its cause
        // rather than with a null reader.
        assertNull(rep._exception);
        // readResource returns an Object; every resource opened through this helper is a map.
        return (ConceptMap)rep._resourceReader.readResource();
    }

    private static ResourceInfo createFolder(ObjectId parent, String name) throws Exception
    {
        CreateFolderEvt evt = new CreateFolderEvt(_me);
        evt._serverId = _serverId;
        evt._folderId = parent;
        evt._folderName = name;
        evt._projectDescription = "";
        evt._owner = "me";
        evt._creator = "me";
        evt._keywords = new Vector();
        evt._account = "guest";
        evt._password = "guest";
        // The folder is made with an empty description and no keywords; a refusal fails the test
        // at once, and the reply's ResourceInfo carries the new folder's id.
        CreateFolderRepEvt rep = (CreateFolderRepEvt)ask(evt, new CreateFolderRepEvt());
        assertNull(rep._exception);
        return rep._resourceInfo;
    }

    @Test
    public void aSavedMapOpensAgainWithTheSameConceptsAndLinks() throws Exception
    {
        // Saved into the root folder, the map's file is My Cmaps/Plants.cmap.
        SaveResourceRepEvt rep = save(_rootId, "Plants", map("plants", "need", "water"), false);
        assertNull(rep._exception);
        assertTrue(new File(_store, "Plants.cmap").isFile());

        ConceptMap back = open(_rootId, rep._resourceInfo.getResourceId());
        assertEquals(2, back.getNumConcepts());
        assertEquals(1, back.getNumLinkingPhrases());
        assertEquals(2, back.getNumConnections());
    }

    /** A drawn map (as the map window keeps it) comes back with its places and the ends of its links. */
    @Test
    public void aSavedDrawnMapKeepsItsPlacesAndLinkEnds() throws Exception
    {
        ConceptMap cm = new ConceptMap();
        // The graphical map is built over cm. place gives each node a graphical twin, and connect
        // builds the links so that each also gets a graphical twin, which the map helper does not
        // provide.
        GraphicalConceptMap gcm = new GraphicalConceptMap(cm);
        Concept rivers = new Concept(cm, "rivers");
        Concept sea = new Concept(cm, "sea");
        LinkingPhrase lp = new LinkingPhrase(cm, "flow into");
        cm.addConceptRef(rivers);
        cm.addConceptRef(sea);
        cm.addLinkingPhraseRef(lp);
        // Places: rivers at (100, 80), the linking phrase at (100, 160), sea at (100, 240). After
        // the round trip, concepts must keep x 100 and y 80 or 240 by label.
        GraphicalNode gRivers = place(gcm, new GraphicalConcept(rivers), rivers, 100, 80);
        GraphicalNode gLp = place(gcm, new GraphicalLinkingPhrase(lp), lp, 100, 160);
        GraphicalNode gSea = place(gcm, new GraphicalConcept(sea), sea, 100, 240);
        connect(cm, gcm, gRivers, gLp);
        connect(cm, gcm, gLp, gSea);

        // The drawing travels only as cm's graphical representations; the save sends cm itself.
        SaveResourceRepEvt rep = save(_rootId, "Drawn", cm, false);
        assertNull(rep._exception);
        ConceptMap back = open(_rootId, rep._resourceInfo.getResourceId());
        GraphicalConceptMap gBack = null;
        // The read-back map's graphical representations are searched for a GraphicalConceptMap,
        // and the last one found is kept.
        for (java.util.Enumeration e = back.getGraphicalRepRefs(); e.hasMoreElements(); ) {
            Object o = e.nextElement();
            if (o instanceof GraphicalConceptMap)
                gBack = (GraphicalConceptMap)o;
        }
        assertNotNull(gBack);
        for (java.util.Enumeration e = back.getConceptRefs(); e.hasMoreElements(); ) {
            Concept c = (Concept)e.nextElement();
            // Graphical nodes are looked up by the graphical map's id, so that id must survive the
            // round trip.
            GraphicalNode gn = (GraphicalNode)c.getGraphicalRepRef(gBack.getId());
            assertEquals(100, gn.getX());
            assertEquals(c.getLabel().equals("rivers") ? 80 : 240, gn.getY());
        }
        for (java.util.Enumeration e = back.getConnectionRefs(); e.hasMoreElements(); ) {
            // Each connection must come back with both graphical ends, not only its model ends.
            GraphicalConnection gc = (GraphicalConnection)((Connection)e.nextElement()).getGraphicalRepRef(gBack.getId());
            assertNotNull(gc.getFirstGraphicalNodeRef());
            assertNotNull(gc.getSecondGraphicalNodeRef());
        }
        DrawingContext dc = new DrawingContext();
        dc.styleSheet = gBack.getStyleSheet();
        // computeGraphicalData must run without throwing on the read-back map with its own style
        // sheet; there is no assertion after it.
        gBack.computeGraphicalData(dc);
    }

    /**
     * Places a graphical node and links it both ways: the node knows its graphical map, and the
     * model node lists it under that map.
     */
    private static GraphicalNode place(GraphicalConceptMap gcm, GraphicalNode gn, Node n, int x, int y) throws Exception
    {
        gn.setX(x);
        gn.setY(y);
        gn.setGraphicalConceptMapRef(gcm);
        n.addGraphicalRepRef(gcm, gn);
        return gn;
    }

    private static void connect(ConceptMap cm, GraphicalConceptMap gcm, GraphicalNode from, GraphicalNode to) throws Exception
    {
        // A connection is recorded in four places: the source's outgoing list, the target's
        // incoming list, the map, and, as a GraphicalConnection with both graphical ends set, the
        // graphical map.
        Connection c = new Connection(from.getNodeRef(), to.getNodeRef());
        from.getNodeRef().addOutgoingConnectionRef(c);
        to.getNodeRef().addIncomingConnectionRef(c);
        cm.addConnectionRef(c);
        GraphicalConnection gc = new GraphicalConnection(c);
        gc.setFirstGraphicalNodeRef(from);
        gc.setSecondGraphicalNodeRef(to);
        c.addGraphicalRepRef(gcm, gc);
    }

    @Test
    public void savingOverAnExistingNameOrWithAnEmptyName() throws Exception
    {
        SaveResourceRepEvt first = save(_rootId, "Twice", map("a", "b", "c"), false);
        assertNull(first._exception);

        // Same name without overwrite: the reply carries code 37.
        SaveResourceRepEvt again = save(_rootId, "Twice", map("x", "y", "z"), false);
        assertNotNull("without overwrite the name is taken", again._exception);
        assertEquals(37, again._exception.getCode());

        // With overwrite, the save succeeds and keeps the first map's id.
        SaveResourceRepEvt over = save(_rootId, "Twice", map("x", "y", "z"), true);
        assertNull(over._exception);
        assertEquals(first._resourceInfo.getResourceId(), over._resourceInfo.getResourceId());

        // An empty name is refused with WriteManager.INVALID_NAME, reported in the reply rather
        // than thrown.
        SaveResourceRepEvt empty = save(_rootId, "", map("a", "b", "c"), false);
        assertNotNull(empty._exception);
        assertEquals(nlk.resio.WriteManager.INVALID_NAME, empty._exception.getCode());
    }

    /** On a first start, the store's index is made with the files' creator from the (empty) user info. */
    @Test
    public void aFileInTheStoreOnAFirstStartIsIndexedWithACreator() throws Exception
    {
        // Reads the root project's index directly through ProjectManager in this JVM; notes.txt
        // from startProgram is listed under the name notes, without its extension.
        java.util.Enumeration e = nlk.resio.ProjectManager.getProject(_rootId).getResourceInfoRefs();
        ResourceInfo notes = null;
        while (e.hasMoreElements()) {
            ResourceInfo ri = (ResourceInfo)e.nextElement();
            if ("notes".equals(ri.getResourceName()))
                notes = ri;
        }
        assertNotNull(notes);
        // The creator must not be the text "no creator", compared ignoring case.
        assertFalse("no creator".equalsIgnoreCase(notes.getResourceCreator()));
    }

    /** File > Save Cmap on a saved map (no overwrite asked) writes over the map itself. */
    @Test
    public void aSavedMapSavedAgainKeepsItsEdit() throws Exception
    {
        ConceptMap cm = map("sky", "is", "blue");
        SaveResourceRepEvt first = save(_rootId, "Sky", cm, false);
        assertNull(first._exception);
        cm.addConceptRef(new Concept(cm, "clouds"));
        // Saving again with the ResourceInfo from the first reply and no overwrite is not a name
        // conflict: the same id comes back, and the added concept makes 3.
        SaveResourceRepEvt again = save(_rootId, first._resourceInfo, cm, false);
        assertNull(again._exception);
        assertEquals(first._resourceInfo.getResourceId(), again._resourceInfo.getResourceId());
        assertEquals(3, open(_rootId, first._resourceInfo.getResourceId()).getNumConcepts());
    }

    @Test
    public void aFolderIsCreatedAndAMapCopiedMovedRenamedAndDeleted() throws Exception
    {
        ResourceInfo folder = createFolder(_rootId, "Science");
        assertTrue(new File(_store, "Science").isDirectory());
        SaveResourceRepEvt saved = save(_rootId, "Water", map("water", "is", "wet"), false);
        ObjectId rid = saved._resourceInfo.getResourceId();

        CopyResourceEvt copy = new CopyResourceEvt(_me);
        copy._srcServerId = _serverId;
        copy._srcFolderId = _rootId;
        copy._srcResourceId = rid;
        copy._srcAccount = copy._dstAccount = "guest";
        copy._srcPassword = copy._dstPassword = "guest";
        copy._dstServerId = _serverId;
        copy._dstFolderId = folder.getResourceId();
        // The destination info starts as a clone of the saved map's info, prepared for copying,
        // and gets a new name, which becomes the copy's file name in Science.
        copy._dstResourceInfo = nlk.util.CopyUtils.cloneResourceInfoForCopy(saved._resourceInfo);
        copy._dstResourceInfo.setResourceName("Water copy");
        CopyResourceRepEvt copied = (CopyResourceRepEvt)ask(copy, new CopyResourceRepEvt());
        assertNull(copied._exception);
        assertTrue(new File(new File(_store, "Science"), "Water copy.cmap").isFile());
        // the Views window puts the copy under the folder the reply names
        assertEquals(folder.getResourceId(), copied._resourceInfo.getCachedProjectId());

        MoveResourceEvt move = new MoveResourceEvt(_me);
        move._srcServerId = _serverId;
        move._srcFolderId = _rootId;
        move._srcResourceId = rid;
        move._srcAccount = move._dstAccount = "guest";
        move._srcPassword = move._dstPassword = "guest";
        // Unlike the copy, the move sets no destination server, only the destination folder.
        move._dstFolderId = folder.getResourceId();
        MoveResourceRepEvt moved = (MoveResourceRepEvt)ask(move, new MoveResourceRepEvt());
        assertNull(moved._exception);
        assertFalse(new File(_store, "Water.cmap").exists());
        assertTrue(new File(new File(_store, "Science"), "Water.cmap").isFile());
        // The reply reports the new folder as the cached project id, as the copy's reply does.
        assertEquals(folder.getResourceId(), moved._resourceInfo.getCachedProjectId());

        ResourceInfo renamed = moved._resourceInfo;
        // The rename sends back the moved ResourceInfo with a new name. The file becomes
        // Science/Rain.cmap, and the map still opens under the same id with its 2 concepts.
        renamed.setResourceName("Rain");
        SetResourceInfoEvt rename = new SetResourceInfoEvt(_me);
        rename._serverId = _serverId;
        rename._folderId = folder.getResourceId();
        rename._resourceId = rid;
        rename._resourceInfo = renamed;
        rename._account = "guest";
        rename._password = "guest";
        SetResourceInfoRepEvt ren = (SetResourceInfoRepEvt)ask(rename, new SetResourceInfoRepEvt());
        assertNull(ren._exception);
        assertEquals("Rain", ren._resourceInfo.getResourceName());
        assertTrue(new File(new File(_store, "Science"), "Rain.cmap").isFile());
        assertEquals(2, open(folder.getResourceId(), rid).getNumConcepts());

        RemoveResourceEvt remove = new RemoveResourceEvt(_me);
        remove._serverId = _serverId;
        remove._folderId = folder.getResourceId();
        remove._resourceId = rid;
        remove._account = "guest";
        remove._password = "guest";
        // Removal deletes the file, and ProjectManager then fails for the id with code 39.
        RemoveResourceRepEvt removed = (RemoveResourceRepEvt)ask(remove, new RemoveResourceRepEvt());
        assertNull(removed._exception);
        assertFalse(new File(new File(_store, "Science"), "Rain.cmap").exists());
        try {
            nlk.resio.ProjectManager.getResourceInfo(rid);
            // An AssertionError is not a ResioXcp, so it passes through the catch below.
            throw new AssertionError("a deleted map is gone");
        } catch (ResioXcp rx) {
            assertEquals(39, rx.getCode());
        }
    }

    /** The places asked for include those no one asked about yet; a place that doesn't answer is told as unavailable. */
    @Test
    public void thePlacesListHasEveryPlaceAndTellsTheUnavailableOnes() throws Exception
    {
        // Binding to port 0 gets a free port from the system; closing the socket leaves a port
        // that nothing listens on at that moment.
        java.net.ServerSocket ss = new java.net.ServerSocket(0);
        int closedPort = ss.getLocalPort();
        ss.close();
        // Both entries use the closed port: Here carries the local server's id, Gone a fresh id.
        // Both are marked STATUS_UP before they are added.
        ServerInfo here = new ServerInfo("Here", "", "127.0.0.1", "127.0.0.1", closedPort, _serverId.toString(), null, "cmapV3");
        ServerInfo gone = new ServerInfo("Gone", "", "127.0.0.1", "127.0.0.1", closedPort, new ObjectId().toString(), null, "cmapV3");
        here.setStatus(ServerInfo.STATUS_UP);
        gone.setStatus(ServerInfo.STATUS_UP);
        ServerManager.getInstance().addServer(here);
        ServerManager.getInstance().addServer(gone);
        try {
            // The reply must list Here, with the local root folder as its root, although its
            // address is the closed port. At least one entry in _exceptions, the first being a
            // ResioXcp, reports the place that did not answer.
            GetPlacesRepEvt rep = (GetPlacesRepEvt)ask(new GetPlacesEvt(_me, "guest", "guest", null), new GetPlacesRepEvt());
            PlaceInfo found = null;
            for (int i = 0; i < rep._places.size(); i++)
                if ("Here".equals(((PlaceInfo)rep._places.elementAt(i)).getPlaceName()))
                    found = (PlaceInfo)rep._places.elementAt(i);
            assertNotNull("a place not asked about before is listed", found);
            assertEquals(_rootId, found.getRootFolderInfo().getResourceId());
            assertFalse("the place that doesn't answer is told", rep._exceptions.isEmpty());
            assertTrue(rep._exceptions.elementAt(0) instanceof ResioXcp);
        } finally {
            // Removed in finally, so the shared ServerManager goes back to its earlier contents
            // even when an assertion fails.
            ServerManager.getInstance().removeServer(here);
            ServerManager.getInstance().removeServer(gone);
        }
    }
}
