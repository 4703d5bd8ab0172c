/*
 * Starts a Core with the profile, store, indexer and search modules over a fresh temp folder. It
 * then saves and removes maps through module events, answered by way of ask(), and checks with
 * searches built as the search panel builds them that the local index follows. The Core, the idle
 * sender, the local server id and the store's root folder id are set once in startProgram and
 * shared by every test. The tests do not otherwise wait on the indexer, so searches are repeated
 * until hits appear or vanish. Other tests drive CMIndex directly: a rebuild watched through an
 * IndexListener, the IndexerMod progress window, and documents written one at a time.
 */
package nlk.indexer;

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

import javax.swing.SwingUtilities;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.LinkingPhrase;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.event.resourceManager.GetLocalInfoEvt;
import nlk.event.resourceManager.GetLocalInfoRepEvt;
import nlk.event.resourceManager.RemoveResourceEvt;
import nlk.event.resourceManager.RemoveResourceRepEvt;
import nlk.event.resourceManager.SaveResourceEvt;
import nlk.event.resourceManager.SaveResourceRepEvt;
import nlk.indexer.search.Search;
import nlk.searchView.SearchPanel;
import nlk.util.CMapSettings;
import nlk.util.ServerList;

import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.Term;
import org.apache.lucene.search.BooleanClause;
import org.apache.lucene.search.BooleanQuery;
import org.apache.lucene.search.TermQuery;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * The indexer and the search as the program joins them: the Core loads the store
 * (ResourceManagerMod), the IndexerMod (which starts the index change service and the index
 * of the local store) and the SearchMod; maps saved in the store are found by searches
 * made as the search panels make them.
 */
public class SearchIndexTest
{
	private static Core _core;
	private static Module _me;
	private static ObjectId _serverId;
	private static ObjectId _rootId;

	@BeforeClass
	public static void startProgram() throws Exception
	{
		// The temp file is deleted and remade as a directory with a unique name.
		File dir = File.createTempFile("indexertest", "");
		dir.delete();
		dir.mkdirs();
		// The working directory and root folder are set before the Core loads its modules.
		System.setProperty("cmap.working.directory", new File(dir, "work").getPath());
		CMapSettings settings = CMapSettings.getCMapSettings();
		settings.putTransient("server.rootfolder", new File(dir, "My Cmaps").getPath());
		_core = new Core();
		_core.setAppSettings(settings);
		Vector modules = new Vector();
		modules.addElement("nlk.profile.ProfileMod");
		modules.addElement("nlk.resourceManager.ResourceManagerMod");
		modules.addElement("nlk.indexer.IndexerMod");
		modules.addElement("nlk.indexer.SearchMod");
		_core.loadModules(modules);
		_me = new IdleModule("SearchIndexTest");
		_serverId = ServerList.getServerList().getLocalServerId();
		// The local store's info gives the root folder that maps are saved into and removed from.
		GetLocalInfoRepEvt info = (GetLocalInfoRepEvt)ask(new GetLocalInfoEvt(_me), new GetLocalInfoRepEvt());
		assertNull(info._exception);
		_rootId = info._resourceInfo.getResourceId();
	}

	private static ModuleEvt ask(ModuleEvt evt, ModuleEvt replyTemplate) throws Exception
	{
		// Posts evt from _me and waits for a reply of the template's kind.
		EventSynchronizer es = new EventSynchronizer(_core, _me, evt, replyTemplate, 30, 1);
		es.go(0L, 17);
		return es.getReplyEvent();
	}

	private static ObjectId saveMap(String name, String a, String link, String b) throws Exception
	{
		ConceptMap cm = new ConceptMap();
		// The concepts, phrase and connections are made with the map they belong to and then added
		// to it.
		Concept c1 = new Concept(cm, a);
		Concept c2 = new Concept(cm, b);
		LinkingPhrase lp = new LinkingPhrase(cm, link);
		cm.addConceptRef(c1);
		cm.addConceptRef(c2);
		cm.addLinkingPhraseRef(lp);
		cm.addConnectionRef(new Connection(c1, lp, cm));
		cm.addConnectionRef(new Connection(lp, c2, cm));
		ResourceInfo ri = new ResourceInfo(name, "a map about " + a, "me", "me", new MIMEType("x-cmap/x-storable"));
		cm.setResourceInfoRef(ri);
		SaveResourceEvt evt = new SaveResourceEvt(_me);
		evt._serverId = _serverId;
		evt._folderId = _rootId;
		evt._resourceInfo = ri;
		evt._resource = cm;
		evt._account = "guest";
		evt._password = "guest";
		// guest/guest saves into the root folder. Overwrite is off, and a non-null reply exception
		// fails the test.
		evt._overwrite = false;
		SaveResourceRepEvt rep = (SaveResourceRepEvt)ask(evt, new SaveResourceRepEvt());
		assertNull(rep._exception);
		// The id is read from the info saved with the map; the tests match it against the hits'
		// resource ids.
		return ri.getResourceId();
	}

	/** Searches the local index as the search panel of the Views window does. */
	private static Vector search(String text) throws Exception
	{
		SearchSpec ss = new SearchSpec();
		ss.searchLocal = true;
		// The text is quoted as a phrase, escaped as the panel escapes it, and wrapped in +( ) so
		// it is required. For ocean the query is the escaped "ocean" inside +( ).
		ss.localQuery = "+(" + SearchPanel.escapeSpecialCharacters("\"" + text + "\"") + ")";
		Search s = new Search(ss);
		s.start();
		// The search must finish within 30 s.
		assertTrue(s.waitFinished(30000));
		return s.getHits();
	}

	private static Vector waitForHits(String text, int n) throws Exception
	{
		Vector hits = null;
		// Searches up to 100 times at 200 ms, about 20 s. It returns the last hits even if there
		// are fewer than n, and the caller asserts the count.
		for (int i = 0; i < 100; i++) {
			hits = search(text);
			if (hits.size() >= n)
				break;
			Thread.sleep(200);
		}
		return hits;
	}

	@Test
	public void savedMapIsFoundByItsConceptsAndName() throws Exception
	{
		ObjectId rid = saveMap("Rivers", "Water", "flows into", "Ocean");
		// The lowercase "ocean" finds the map whose concept is "Ocean".
		Vector hits = waitForHits("ocean", 1);
		assertEquals(1, hits.size());
		ResourceSearchResult r = (ResourceSearchResult)hits.elementAt(0);
		assertEquals("Rivers", r.getName());
		assertEquals(rid.toString(), r.getRid());
		// the search panel turns the hit back into the resource it shows
		ResourceInfo ri = SearchPanel.getResInfoFromResSrcResult(r);
		assertNotNull(ri);
		assertEquals(rid, ri.getResourceId());
		// words of linking phrases and of the name are searched too; a word in no map finds nothing
		assertEquals(1, waitForHits("flows", 1).size());
		assertEquals(1, waitForHits("rivers", 1).size());
		// Expected empty, so it is searched once without waiting.
		assertEquals(0, search("volcano").size());
	}

	@Test
	public void deletedMapIsNoMoreFound() throws Exception
	{
		ObjectId rid = saveMap("Deserts", "Sand", "covers", "Dunes");
		assertEquals(1, waitForHits("dunes", 1).size());
		RemoveResourceEvt remove = new RemoveResourceEvt(_me);
		remove._serverId = _serverId;
		remove._folderId = _rootId;
		remove._resourceId = rid;
		remove._account = "guest";
		remove._password = "guest";
		assertNull(((RemoveResourceRepEvt)ask(remove, new RemoveResourceRepEvt()))._exception);
		Vector hits = null;
		// Polls up to about 20 s until the removed map's hit is gone.
		for (int i = 0; i < 100; i++) {
			hits = search("dunes");
			if (hits.isEmpty())
				break;
			Thread.sleep(200);
		}
		assertEquals(0, hits.size());
	}

	@Test
	public void rebuildIndexesTheWholeStoreAndTellsItsProgress() throws Exception
	{
		saveMap("Plants", "Plants", "need", "Light");
		waitForHits("light", 1);
		// The -2 values mean no progress yet: while last[0] is negative the loop keeps waiting. It
		// ends when completed equals total, or after 30 s.
		final int[] last = { -2, -2 };
		IndexListener l = new IndexListener() {
			public void updateProgress(int completed, int total) {
				synchronized (last) {
					last[0] = completed;
					last[1] = total;
					last.notifyAll();
				}
			}
			public void updateThread(int iThread, int nThreads) {}
			public void setNumberOfIndexThreads(int i) {}
		};
		CMIndex.addIndexListener(l);
		try {
			// Rebuilds the index over the whole store, reporting progress to the listener.
			CMIndex.init(true);
			long end = System.currentTimeMillis() + 30000;
			synchronized (last) {
				while ((last[0] < 0 || last[0] != last[1]) && System.currentTimeMillis() < end)
					last.wait(500);
			}
			// last[1] > 0 rules out a rebuild that counted nothing.
			assertTrue("the rebuild ended", last[0] == last[1] && last[1] > 0);
			// Still exactly one hit after the rebuild, so it did not add a second document for the
			// map.
			assertEquals(1, search("light").size());
			// "*" (an empty query in the search panel) lists every map of the store
			assertTrue(search("*").size() >= 2);
		}
		finally {
			CMIndex.removeIndexListener(l);
		}
	}

	@Test
	public void validationProgressClosesAfterEveryLocalResource() throws Exception
	{
		saveMap("Stars", "Stars", "shine at", "Night");
		IndexerMod mod = IndexerMod.getIndexerMod();
		// Two rounds check that the progress window can be shown and closed again.
		for (int round = 0; round < 2; round++) {
			mod.showProgress();
			// One updateProgress per local resource is expected to close the window.
			int n = CMIndex.getLocalResources(null).size();
			for (int i = 0; i < n; i++)
				mod.updateProgress();
			// The empty invokeAndWait returns only after anything queued before it on the event
			// thread, such as the closing, has run.
			SwingUtilities.invokeAndWait(new Runnable() { public void run() {} });
			assertFalse("round " + round, mod._progressReporter.isDisplayable());
		}
	}

	@Test
	public void propositionDocumentsWrittenOneByOneAreAllKept() throws Exception
	{
		// A fresh rid, so only these two documents match the query.
		String rid = new ObjectId().toString();
		for (int i = 0; i < 2; i++) {
			Document d = new Document();
			d.add(new Field("rid", rid, Field.Store.YES, Field.Index.NOT_ANALYZED));
			d.add(new Field("cmProp", "x", Field.Store.NO, Field.Index.NOT_ANALYZED));
			// field1 differs (p0, p1) while rid and cmProp are shared by both documents.
			d.add(new Field("field1", "p" + i, Field.Store.YES, Field.Index.NOT_ANALYZED));
			CMIndex.writeIndex(d);
		}
		BooleanQuery q = new BooleanQuery();
		q.add(new TermQuery(new Term("rid", rid)), BooleanClause.Occur.MUST);
		q.add(new TermQuery(new Term("cmProp", "x")), BooleanClause.Occur.MUST);
		// Two hits mean the second write kept the first document instead of replacing it.
		assertEquals(2, CMIndex.getSearcher().search(q, null, 10).totalHits);
	}
}
