/*
 * Exercises the local file store end to end: a LocalServer runs on a temporary store folder, and a
 * RawClient makes the calls the program makes to save, open, rename, copy, move, delete, lock and
 * reindex resources. The tests check both the returned ResourceInfo objects and the files on disk.
 * Each test starts from an empty store, and several shut the server down and start a new one on
 * the same folder to prove that saved state is found again. save() keeps the begin, write, done
 * order of a write, while folder() and root() supply parent ids.
 */
package nlk.resio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.AliasResource;
import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.LinkingPhrase;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.exception.resio.ResioXcp;
import nlk.exception.resio.ResourceAlreadyLockedXcp;
import nlk.util.CMapSettings;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * The local store as the program runs it: a LocalServer (PrivServer) on a
 * store folder made by the test, reached through the RawClient.
 */
public class StoreTest
{
    static {
        // The program's settings (and the local server's id) are kept in a folder of the test.
        try {
            // This is set once for the class, before the first setUp, so every test's CMapSettings
            // and server share one working folder; deleteOnExit removes a directory only if it is
            // empty at exit.
            File wd = File.createTempFile("storetest-work", "");
            wd.delete();
            wd.mkdirs();
            wd.deleteOnExit();
            System.setProperty("cmap.working.directory", wd.getPath());
        } catch (java.io.IOException e) {
            // A static initializer can't throw a checked exception, so the IOException is wrapped
            // and the class then fails to load.
            throw new RuntimeException(e);
        }
    }

    private File _dir;
    private File _root;
    private CMapSettings _settings;
    private LocalServer _server;
    private RawClient _client;
    private ObjectId _sid;

    @Before
    public void setUp() throws Exception
    {
        _dir = File.createTempFile("storetest", "");
        _dir.delete();
        _dir.mkdirs();
        // The store folder is not made here; only its path goes to the server through the
        // settings, and the tests later find files inside it.
        _root = new File(_dir, "store");
        _settings = CMapSettings.getCMapSettings();
        // Each setUp points the shared settings at its own new store folder before a server is
        // built from them.
        _settings.putTransient(LocalServer.ROOT_FOLDER_KEY, _root.getPath());
        startServer();
    }

    /**
     * Builds a new server, client and server id from the same settings, and is called again after
     * a shutdown so a test can see what a new server finds on disk; _sid is read again each time.
     */
    private void startServer() throws Exception
    {
        _server = new LocalServer(_settings);
        // The project manager is started before any client call, and the tests' ProjectManager
        // lookups (getParentId, findPathname) then answer for this store.
        _server.startProjectManager();
        _client = new RawClient(_settings);
        _sid = _server.getServerId();
    }

    @After
    public void tearDown()
    {
        // _server is still null if setUp failed before startServer built it.
        if (_server != null)
            _server.shutdown();
        // Removes the whole temporary folder, store included, so the next test starts empty.
        ProjectManager.deleteFolderRecursively(_dir.getPath());
    }

    private ObjectId root() throws Exception
    {
        // The root id is asked for on each call rather than cached, so it comes from the current
        // client after a restart.
        return _client.getRootResourceInfo(_sid, "guest", "guest", null, null).getResourceId();
    }

    /**
     * Builds the smallest complete map, a -> link -> b: two concepts joined through one linking
     * phrase by two connections, which is why a read-back map is expected to hold 2, 1 and 2 of
     * them.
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

    private static ResourceInfo cmapInfo(String name) throws Exception
    {
        // The MIME type x-cmap/x-storable is what makes the store keep the resource as a map file,
        // Name.cmap.
        return new ResourceInfo(name, "", "owner", "creator", new MIMEType("x-cmap/x-storable"));
    }

    /** Saves a map as ResourceManagerMod's saveResource does: begin, write the cmap part, done. */
    private ResourceInfo save(ObjectId folderId, ResourceInfo ri, ConceptMap cm) throws Exception
    {
        // The token ties the three steps together; doneWritingResource returns the stored
        // ResourceInfo, whose id the tests use afterwards.
        WriteToken token = _client.beginWritingResource(_sid, folderId, ri, false, true, "guest", "guest", null, null);
        // The map carries its ResourceInfo before it is written, and saveThenOpenGivesTheSameMap
        // reads the name back from the map's own ResourceInfo.
        cm.setResourceInfoRef(ri);
        new ClientWriter(token, _sid, "cmap", ri.getResourceMIMETypeRef().toString(), ri).writeResource(cm);
        return _client.doneWritingResource(_sid, token, new Hashtable(), null);
    }

    private ResourceInfo folder(ObjectId parent, String name) throws Exception
    {
        // The folder gets the type x-nlk-project/x-binary, and createFolder makes a real directory
        // holding a ProjectManager.PROJECT_FILE_NAME file.
        ResourceInfo ri = new ResourceInfo(name, "", "owner", "creator", new MIMEType("x-nlk-project/x-binary"));
        return _client.createFolder(_sid, parent, ri, null, "guest", "guest", null, null, null);
    }

    @Test
    public void saveThenOpenGivesTheSameMap() throws Exception
    {
        ResourceInfo saved = save(root(), cmapInfo("Plants"), map("plants", "need", "water"));

        // The file is named after the resource plus .cmap and sits directly in the store root.
        File f = new File(_root, "Plants.cmap");
        assertTrue("the map's file is in the store", f.isFile());
        // The map is stored as a zip archive, not as plain text.
        assertTrue(ProjectManager.inZipFormat(f.getPath()));

        ResourceReader rr = _client.getResourceReader(_sid, root(), saved.getResourceId(), "", "guest", "guest", null, null);
        ConceptMap back = (ConceptMap)rr.readResource();
        assertEquals(2, back.getNumConcepts());
        assertEquals(1, back.getNumLinkingPhrases());
        assertEquals(2, back.getNumConnections());
        assertEquals("Plants", back.getResourceInfoRef().getResourceName());

        // The store is found again by a new server on the same folder.
        _server.shutdown();
        startServer();
        // The new server rebuilds the folder listing from disk: exactly one entry, with the id
        // assigned at the first save.
        Vector toc = _client.getFolderTOC(_sid, root(), null, null, "guest", "guest", null, null);
        assertEquals(1, toc.size());
        assertEquals(saved.getResourceId(), ((ResourceInfo)toc.elementAt(0)).getResourceId());
    }

    @Test
    public void aShortcutKeepsItsTypeWhenTheStoreIsStartedAgain() throws Exception
    {
        ResourceInfo m = save(root(), cmapInfo("Sky"), map("sky", "is", "blue"));
        // as FBHelper's Create Shortcut saves it: an alias resource beside the map, of the same name
        AliasResource alias = new AliasResource(_sid, root(), m.getResourceId(), null);
        ResourceInfo ri = new ResourceInfo(alias, "Sky", "", "owner", "creator", new MIMEType("x-nlk-alias", "x-storable"));
        // The alias is saved under the same name as its target map, and this save is expected to
        // succeed, unlike a second map of that name.
        WriteToken token = _client.beginWritingResource(_sid, root(), ri, false, true, "guest", "guest", null, null);
        new ClientWriter(token, _sid, "cmap", ri.getResourceMIMETypeRef().toString(), ri).writeResource(alias);
        ResourceInfo saved = _client.doneWritingResource(_sid, token, new Hashtable(), null);

        _server.shutdown();
        startServer();
        ResourceInfo back = _client.getResourceInfo(_sid, root(), saved.getResourceId(), "guest", "guest", null, null);
        // After a restart the resource must still read back as an alias, not as a map; the type
        // was built from two parts and prints with a slash between them.
        assertEquals("x-nlk-alias/x-storable", back.getResourceMIMETypeRef().toString());
        // ResourceHelper resolves the alias by its own id, and its target must be the map's id.
        assertEquals(m.getResourceId(), ResourceHelper.getAliasResource(saved.getResourceId()).getTargetResourceIdRef());
    }

    @Test
    public void savingOverAnExistingNameIsAConflictUnlessReplaced() throws Exception
    {
        ResourceInfo first = save(root(), cmapInfo("Same"), map("a", "b", "c"));
        try {
            save(root(), cmapInfo("Same"), map("x", "y", "z"));
            fail("a second map of the same name must conflict");
        } catch (ResioXcp rx) {
            // The conflict code is 37, and the exception's information carries the id of the
            // resource already holding the name, so a caller can learn what is in the way.
            assertEquals(37, rx.getCode());
            assertEquals(first.getResourceId().toString(), rx.getInformation());
        }
        // Replacing (as ResourceManagerMod does when overwrite is set) keeps the id.
        ResourceInfo ri = cmapInfo("Same");
        // beginReplacingResource takes the id to overwrite and pairs with doneReplacingResource,
        // just as the plain save pairs begin and done writing.
        WriteToken t = _client.beginReplacingResource(_sid, root(), ri, false, true, first.getResourceId(),
                                                      "guest", "guest", null, null);
        new ClientWriter(t, _sid, "cmap", "x-cmap/x-storable", ri).writeResource(map("x", "y", "z"));
        ResourceInfo replaced = _client.doneReplacingResource(_sid, t, new Hashtable(), null);
        assertEquals(first.getResourceId(), replaced.getResourceId());
        // There is still one entry in the folder, so the replace wrote over the first resource
        // instead of adding a second.
        assertEquals(1, _client.getFolderTOC(_sid, root(), null, null, "guest", "guest", null, null).size());
        ConceptMap back = (ConceptMap)_client.getResourceReader(_sid, root(), first.getResourceId(), "",
                                                                "guest", "guest", null, null).readResource();
        Vector labels = new Vector();
        for (Enumeration e = back.getConceptRefs(); e.hasMoreElements(); )
            labels.addElement(((Concept)e.nextElement()).getLabel());
        // The labels x and z come from the second map; the labels a and c would mean the old
        // content was read.
        assertTrue("the map read back is the one written last", labels.contains("x") && labels.contains("z"));
    }

    @Test
    public void anEmptyNameIsRefused() throws Exception
    {
        try {
            // A name made only of spaces counts as empty and is refused with
            // WriteManager.INVALID_NAME.
            save(root(), cmapInfo("  "), map("a", "b", "c"));
            fail("an empty name must be refused");
        } catch (ResioXcp rx) {
            assertEquals(WriteManager.INVALID_NAME, rx.getCode());
        }
        // The folder is still empty, so the refused save left no resource behind.
        assertEquals(0, _client.getFolderTOC(_sid, root(), null, null, "guest", "guest", null, null).size());
    }

    @Test
    public void idsStayUniqueWhenAMapIsSavedAgainElsewhere() throws Exception
    {
        ResourceInfo ri = cmapInfo("Twice");
        ResourceInfo a = save(root(), ri, map("a", "b", "c"));
        ResourceInfo other = folder(root(), "Other");
        // The copy still holds a's id, yet saving it into another folder must give a new id rather
        // than reuse or move a.
        ResourceInfo again = (ResourceInfo)RawClient.copy(a);
        ResourceInfo b = save(other.getResourceId(), again, map("a", "b", "c"));
        assertFalse(a.getResourceId().equals(b.getResourceId()));
        assertEquals(root(), ProjectManager.getParentId(a.getResourceId()));
        assertEquals(other.getResourceId(), ProjectManager.getParentId(b.getResourceId()));
    }

    @Test
    public void createFolderMakesADirectoryAndPathsFollowRenames() throws Exception
    {
        ResourceInfo f1 = folder(root(), "Biology");
        // createFolder makes a real directory on disk, with the project file inside it.
        assertTrue(new File(_root, "Biology").isDirectory());
        assertTrue(new File(new File(_root, "Biology"), ProjectManager.PROJECT_FILE_NAME).isFile());
        try {
            // biology differs from Biology only in case and is still refused with 26, so folder
            // names are compared without regard to case.
            folder(root(), "biology");
            fail("a second folder of the same name must be refused");
        } catch (ResioXcp rx) {
            assertEquals(26, rx.getCode());
        }
        ResourceInfo f2 = folder(f1.getResourceId(), "Cells");
        ResourceInfo m = save(f2.getResourceId(), cmapInfo("Cell"), map("cell", "has", "nucleus"));

        // The path runs from the resource upward, Cell, Cells, Biology, and leaves out the root,
        // giving 3 entries.
        Vector path = _client.getResourceInfoPathToResource(_sid, null, m.getResourceId(), "guest", "guest", null);
        assertEquals(3, path.size());
        assertEquals("Cell", ((ResourceInfo)path.elementAt(0)).getResourceName());
        assertEquals("Cells", ((ResourceInfo)path.elementAt(1)).getResourceName());
        assertEquals("Biology", ((ResourceInfo)path.elementAt(2)).getResourceName());

        // Renaming the outer folder moves the map's file with it.
        ResourceInfo renamed = _client.getResourceInfo(_sid, root(), f1.getResourceId(), "guest", "guest", null, null);
        renamed.setResourceName("Life");
        // Changing the name through setResourceInfo renames the directory on disk, and the files
        // beneath it move along.
        _client.setResourceInfo(_sid, root(), f1.getResourceId(), renamed, "guest", "guest", null, null);
        File expected = new File(new File(new File(_root, "Life"), "Cells"), "Cell.cmap");
        // Canonical paths are compared so that differences in how the temporary path is spelled
        // don't fail the check.
        assertEquals(expected.getCanonicalPath(), new File(ProjectManager.findPathname(m.getResourceId())).getCanonicalPath());
        assertTrue(expected.isFile());
        // The inner folder keeps its id after the outer rename, so reads through it still work.
        assertNotNull(_client.getResourceReader(_sid, f2.getResourceId(), m.getResourceId(), "", "guest", "guest",
                                                null, null).readResource());
    }

    @Test
    public void aRenameChangingOnlyTheCaseKeepsAnotherFileOfThatName() throws Exception
    {
        ResourceInfo m = save(root(), cmapInfo("Notes"), map("a", "b", "c"));
        // This file is written straight to disk, not through the store, and its name differs from
        // the map's Notes.cmap only in case.
        File other = new File(_root, "notes.cmap");
        FileOutputStream out = new FileOutputStream(other);
        out.write("keep me".getBytes("UTF-8"));
        out.close();
        ResourceInfo renamed = _client.getResourceInfo(_sid, root(), m.getResourceId(), "guest", "guest", null, null);
        renamed.setResourceName("notes");
        // The rename may be refused or may go through; the test only requires that the other
        // file's bytes survive.
        try {
            _client.setResourceInfo(_sid, root(), m.getResourceId(), renamed, "guest", "guest", null, null);
        } catch (ResioXcp rx) {
            // refused: the name is taken by the other file
        }
        assertEquals("keep me", new String(java.nio.file.Files.readAllBytes(other.toPath()), "UTF-8"));
    }

    @Test
    public void copyMoveAndDelete() throws Exception
    {
        ResourceInfo f = folder(root(), "Target");
        ResourceInfo m = save(root(), cmapInfo("Water"), map("water", "is", "wet"));

        ResourceInfo dst = cmapInfo("Water copy");
        // A copy takes credentials for both source and destination, and the new ResourceInfo's
        // name gives the copy's file name, Water copy.cmap.
        ResourceInfo copy = _client.copyResource(_sid, root(), m.getResourceId(), "guest", "guest",
                                                 f.getResourceId(), dst, "guest", "guest", false, null, null, null);
        assertFalse(copy.getResourceId().equals(m.getResourceId()));
        assertTrue(new File(new File(_root, "Target"), "Water copy.cmap").isFile());

        // A move keeps the resource's id while its file changes folder, and getParentId follows
        // it.
        ResourceInfo moved = _client.moveResource(_sid, root(), m.getResourceId(), "guest", "guest",
                                                  f.getResourceId(), "guest", "guest", false, null, null, null);
        assertEquals(m.getResourceId(), moved.getResourceId());
        assertFalse(new File(_root, "Water.cmap").exists());
        assertTrue(new File(new File(_root, "Target"), "Water.cmap").isFile());
        assertEquals(f.getResourceId(), ProjectManager.getParentId(m.getResourceId()));

        // Deleting removes the file, after which getResourceInfo for that id throws code 39.
        _client.deleteResourceFromFolder(_sid, f.getResourceId(), m.getResourceId(), "guest", "guest", null, null, null);
        assertFalse(new File(new File(_root, "Target"), "Water.cmap").exists());
        try {
            _client.getResourceInfo(_sid, f.getResourceId(), m.getResourceId(), "guest", "guest", null, null);
            fail("a deleted resource is gone");
        } catch (ResioXcp rx) {
            assertEquals(39, rx.getCode());
        }

        // Deleting a folder removes its directory and everything in it, so the copy inside can no
        // longer be found by findPathname.
        _client.deleteResourceFromFolder(_sid, root(), f.getResourceId(), "guest", "guest", null, null, null);
        assertFalse(new File(_root, "Target").exists());
        assertNull(ProjectManager.findPathname(copy.getResourceId()));
        assertEquals(0, _client.getFolderTOC(_sid, root(), null, null, "guest", "guest", null, null).size());
        try {
            // The root folder is refused with code 28.
            _client.deleteResourceFromFolder(_sid, root(), root(), "guest", "guest", null, null, null);
            fail("the root folder can't be deleted");
        } catch (ResioXcp rx) {
            assertEquals(28, rx.getCode());
        }
    }

    @Test
    public void anEditLockIsHeldByOneClientAtATime() throws Exception
    {
        ResourceInfo m = save(root(), cmapInfo("Locked"), map("a", "b", "c"));
        ResourceLockManager locks = _server.getPrivServer().getResourceLockManager();
        // The user name in a LockInfo names the holder, and the refusal below reports it.
        LockInfo mine = new LockInfo(m, new ObjectId(), "me", false);
        // The fourth argument is the lock's lifetime: 60000 lasts the whole test, while 1 runs out
        // within the 20 ms sleep further down.
        LockToken t = locks.getLock(_sid, root(), m.getResourceId(), 60000, mine, "WRITE_LOCK");
        // An unrestricted token is the full edit lock.
        assertFalse(t.isRestricted());

        LockInfo theirs = new LockInfo(m, new ObjectId(), "them", false);
        try {
            locks.getLock(_sid, root(), m.getResourceId(), 60000, theirs, "WRITE_LOCK");
            fail("the edit lock is held");
        } catch (ResourceAlreadyLockedXcp x) {
            assertEquals("me", x.getLockInfo().getUserName());
        }
        // While the edit lock is held, an ANY_LOCK request by another user still succeeds, but it
        // gets a restricted token.
        LockToken annotate = locks.getLock(_sid, root(), m.getResourceId(), 60000, theirs, "ANY_LOCK");
        assertTrue(annotate.isRestricted());

        // removeLock returns something for a held token and null for one already released, as the
        // check below confirms.
        assertNotNull(locks.removeLock(t));
        LockToken t2 = locks.getLock(_sid, root(), m.getResourceId(), 60000,
                                     new LockInfo(m, new ObjectId(), "them", false), "WRITE_LOCK");
        assertFalse(t2.isRestricted());
        assertNull("a released token holds nothing", locks.removeLock(t));
        // An expired lock is free again.
        locks.removeLock(t2);
        LockToken shortLock = locks.getLock(_sid, root(), m.getResourceId(), 1, mine, "WRITE_LOCK");
        Thread.sleep(20);
        assertFalse(locks.isHeld(shortLock));
    }

    @Test
    public void aMapLockedForEditingIsNotReplacedByAnotherClient() throws Exception
    {
        ResourceInfo m = save(root(), cmapInfo("Shared"), map("a", "b", "c"));
        LockToken lock = _client.getResourceLock(_sid, root(), m.getResourceId(), 60000, null, "guest", "guest",
                                                 "WRITE_LOCK", null, null);
        assertFalse(lock.isRestricted());

        // A second RawClient built on the same settings acts as another client of the same server.
        RawClient other = new RawClient(_settings);
        try {
            other.beginReplacingResource(_sid, root(), cmapInfo("Shared"), false, true, m.getResourceId(),
                                         "guest", "guest", null, null);
            fail("another client can't replace a map locked for editing");
        } catch (ResourceAlreadyLockedXcp x) {
            // The refusal carries the lock holder's LockInfo, including the locked resource.
            assertEquals(m.getResourceId(), x.getLockInfo().getResourceInfo().getResourceId());
        }
        LockToken annotate = other.getResourceLock(_sid, root(), m.getResourceId(), 60000, null, "guest", "guest",
                                                   "ANY_LOCK", null, null);
        assertTrue(annotate.isRestricted());

        // The holder may save; once released, the other client may too.
        assertNotNull(_client.beginReplacingResource(_sid, root(), cmapInfo("Shared"), false, true,
                                                     m.getResourceId(), "guest", "guest", null, null));
        // Once the lock is released, the other client's replace is allowed.
        _client.releaseResourceLock(_sid, lock, null);
        assertNotNull(other.beginReplacingResource(_sid, root(), cmapInfo("Shared"), false, true,
                                                   m.getResourceId(), "guest", "guest", null, null));
    }

    @Test
    public void reindexerMainBringsTheIndexInLineWithTheFiles() throws Exception
    {
        ResourceInfo f = folder(root(), "Docs");
        ResourceInfo gone = save(f.getResourceId(), cmapInfo("Gone"), map("a", "b", "c"));
        File docs = new File(_root, "Docs");
        // The map's file is removed behind the store's back, and a plain text file is added beside
        // it.
        assertTrue(new File(docs, "Gone.cmap").delete());
        FileOutputStream fos = new FileOutputStream(new File(docs, "notes.txt"));
        fos.write("some notes".getBytes());
        fos.close();

        // The reindexer runs on the store path while the server is up, and a restart then shows
        // the rebuilt index.
        Reindexer.main(new String[] { _root.getPath() });

        _server.shutdown();
        startServer();
        Vector toc = _client.getFolderTOC(_sid, f.getResourceId(), null, null, "guest", "guest", null, null);
        assertEquals(1, toc.size());
        ResourceInfo notes = (ResourceInfo)toc.elementAt(0);
        assertEquals("notes.txt", notes.getFilename());
        // Only notes.txt is listed, at 10 bytes, the length of "some notes", and the deleted map's
        // id no longer resolves to a path.
        assertEquals(10, notes.getResourceSize());
        assertNull(ProjectManager.findPathname(gone.getResourceId()));
        byte[] b = new byte[10];
        ResourceReader rr = _client.getResourceReader(_sid, f.getResourceId(), notes.getResourceId(), "",
                                                      "guest", "guest", null, null);
        assertEquals(10, rr.readResourceBytes(b, 0, 10));
        rr.closeResource();
        assertEquals("some notes", new String(b));
    }

    @Test
    public void aFileHandedToTheProgramIsReadFromOutsideTheStore() throws Exception
    {
        File outside = new File(_dir, "notes.txt");
        FileOutputStream fos = new FileOutputStream(outside);
        fos.write("some notes".getBytes());
        fos.close();
        byte[] b = new byte[10];
        // With EXTERNAL_FOLDER_ID as the folder and the file's own path as the id, the local
        // server reads a file outside the store, a request RemoteServerTest expects to be refused.
        ResourceReader rr = _client.getResourceReader(_sid, ResourceService.EXTERNAL_FOLDER_ID,
                                                      new ObjectId(outside.getPath()), "", "guest", "guest", null, null);
        assertEquals(10, rr.readResourceBytes(b, 0, 10));
        rr.closeResource();
        assertEquals("some notes", new String(b));
    }
}
