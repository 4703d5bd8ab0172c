package nlk.linkvalidator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertSame;

import core.base.Core;
import java.awt.Component;
import java.awt.Container;
import javax.swing.JTable;
import core.base.Module;

import java.util.Vector;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceGroup;
import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;
import nlk.base.ResourceReference;
import nlk.event.resourceManager.GetFolderPathToResourceEvt;
import nlk.event.resourceManager.GetFolderPathToResourceRepEvt;
import nlk.event.resourceManager.GetResourceReaderEvt;
import nlk.event.resourceManager.GetResourceReaderRepEvt;
import nlk.exception.resio.ResourceIdNotFoundXcp;
import nlk.indexer.ResourceSearchResult;
import nlk.resio.SBResourceReader;

import org.apache.lucene.analysis.WhitespaceAnalyzer;
import org.apache.lucene.document.Document;
import org.apache.lucene.document.Field;
import org.apache.lucene.index.IndexWriter;
import org.apache.lucene.search.IndexSearcher;
import org.apache.lucene.search.MatchAllDocsQuery;
import org.apache.lucene.store.RAMDirectory;
import org.junit.Test;

/**
 * The links of a map checked by the LinkValidator thread as LinkValidatorMod starts it: a stored
 * web address goes on to the UrlValidators, a link to a resource that is not there any more goes to
 * the fixer with its problem, and a link to a resource whose name changed goes to the fixer to be
 * saved with the new name. Also the replacements offered for a broken link, and the window a run
 * that ends with links not fixed opens.
 */
public class LinkValidatorTest
{
	/** Answers the requests for resource readers as the resource manager does. */
	public static class Store implements Module
	{
		ObjectId _renamedId;
		ObjectId _webId;
		protected Core _core;
		public void initialize(Core core) { _core = core; }
		public String getName() { return "Store"; }
		public String getVersion() { return "1"; }
		public String getDescription() { return "answers reader requests"; }
		public void registerDSTypes() { }
		public void registerPopupTypes() { }
		public void addMenus() { }
		public void addEvtHandlers() throws Exception
		{
			_core.registerForModuleEvt(this, new GetResourceReaderEvt(), this, "hndlGetReader", 5);
			_core.registerForModuleEvt(this, new GetFolderPathToResourceEvt(), this, "hndlGetPath", 5);
		}
		public void addDSInstances() { }
		public void getFromCore() { }
		public void initCompleted() { }
		public boolean okToTerminate() { return true; }
		public void preliminaryCleanup() { }
		public void finalCleanup() { }
		public void hndlGetReader(GetResourceReaderEvt evt)
		{
			if (evt._resourceId.equals(_renamedId) || evt._resourceId.equals(_webId)) {
				ResourceInfo ri = new ResourceInfo(evt._resourceId);
				ri.setResourceName(evt._resourceId.equals(_webId) ? "rivers" : "rain (new name)");
				evt.reply(new GetResourceReaderRepEvt(this, new SBResourceReader("http://127.0.0.1/none", null, evt._serverId, evt._folderId, ri, null)));
			}
			else
				evt.reply(new GetResourceReaderRepEvt(this, new ResourceIdNotFoundXcp(evt._resourceId.toString())));
		}
		public void hndlGetPath(GetFolderPathToResourceEvt evt)
		{
			Vector path = new Vector();
			path.add("Store");
			evt.reply(new GetFolderPathToResourceRepEvt(this, path));
		}
	}

	ResourceLink link(ConceptMap cm, Concept c, String name, String mimeType) throws Exception
	{
		ResourceLink rl = new ResourceLink(new ResourceReference(new ObjectId(), new ObjectId(), new ObjectId()),
			name, "", name, mimeType, new Vector());
		ResourceGroup rg = new ResourceGroup();
		rg.addResourceLinkRef(rl);
		c.addResourceGroupRef(rg);
		return rl;
	}

	@Test
	public void eachLinkGoesWhereItsCheckSendsIt() throws Exception
	{
		Core core = new Core();
		LinkValidatorMod mod = new LinkValidatorMod();
		Store store = new Store();
		Vector v = new Vector();
		v.add(mod);
		v.add(store);
		core.startModules(v);

		ConceptMap cm = new ConceptMap();
		ResourceInfo mapInfo = new ResourceInfo("water cycle", "", "me", "me", new MIMEType("x-cmap", "x-storable"));
		cm.setResourceInfoRef(mapInfo);
		Concept water = new Concept("water");
		cm.addConceptRef(water);
		ResourceLink web = link(cm, water, "rivers", "text/x-url");
		ResourceLink gone = link(cm, water, "clouds", "image/gif");
		ResourceLink renamed = link(cm, water, "rain", "text/plain");
		store._renamedId = renamed.getResourceReferenceRef().getResourceId();
		store._webId = web.getResourceReferenceRef().getResourceId();
		ResourceLink goneWeb = link(cm, water, "old page", "text/x-url");

		LinksWorkShop shop = new LinksWorkShop(mod);
		shop.putResourceToValidate(new ResourceLinkBuilder(web, cm));
		shop.putResourceToValidate(new ResourceLinkBuilder(gone, cm));
		shop.putResourceToValidate(new ResourceLinkBuilder(renamed, cm));
		shop.putResourceToValidate(new ResourceLinkBuilder(goneWeb, cm));
		shop.setEndPuttingResourcesToValidate();

		LinkValidator validator = new LinkValidator(shop, mod, core);
		validator.start();
		validator.join(20000);

		ResourceLinkBuilder url = shop.getUrltoCheck();
		assertSame(web, url.getResourceLink());

		Object[] fix1 = shop.getResourceToFix();
		assertEquals(Integer.valueOf(LinkValidator.PROBLEM_RESOURCE_NOT_FOUND), fix1[0]);
		assertEquals("image/gif", fix1[1]);
		assertSame(gone, ((ResourceLinkBuilder)fix1[2]).getResourceLink());

		Object[] fix2 = shop.getResourceToFix();
		assertEquals(Integer.valueOf(LinkValidator.PROBLEM_NAME_CHANGED), fix2[0]);
		assertSame(renamed, ((ResourceLinkBuilder)fix2[2]).getResourceLink());

		// a web address whose stored resource was deleted is not there any more either
		Object[] fix3 = shop.getResourceToFix();
		assertEquals(Integer.valueOf(LinkValidator.PROBLEM_RESOURCE_NOT_FOUND), fix3[0]);
		assertSame(goneWeb, ((ResourceLinkBuilder)fix3[2]).getResourceLink());

		// the validator told the URL checkers it is done
		assertTrue(shop.endGettingUlrsToValidate());
		assertEquals(gone.getResourceName(), ((ResourceLinkBuilder)fix1[2]).getResourceLinkLabel());
		assertEquals("The resource is not there any more.",
			new LinkValidatorHelper().setErrorMessage((String)fix1[1], LinkValidator.PROBLEM_RESOURCE_NOT_FOUND));
	}

	@Test
	public void theSaverSkipsALinkWhoseGroupHasNoNodeAndFinishes() throws Exception
	{
		Core core = new Core();
		LinkValidatorMod mod = new LinkValidatorMod();
		Vector v = new Vector();
		v.add(mod);
		core.startModules(v);

		ResourceGroup rg = new ResourceGroup();
		ResourceLink rl = new ResourceLink(new ResourceReference(new ObjectId(), new ObjectId(), new ObjectId()),
			"rain", "", "rain", "text/plain", new Vector());
		rg.addResourceLinkRef(rl);
		final LinksWorkShop shop = new LinksWorkShop(mod);
		shop.putMapsToSave(rl);
		new MapSaver(shop, mod, core).start();
		shop.setEndPuttingMaps();

		Thread waiter = new Thread() {
			public void run() { shop.waitForSaverToFinish(); }
		};
		waiter.start();
		waiter.join(10000);
		assertFalse("the saver never finished", waiter.isAlive());
	}

	/** An index hit of the store as the local search gives it. */
	static Document hit(String rid, String title)
	{
		Document doc = new Document();
		doc.add(new Field("sid", "s1", Field.Store.YES, Field.Index.NOT_ANALYZED));
		doc.add(new Field("pid", "p1", Field.Store.YES, Field.Index.NOT_ANALYZED));
		doc.add(new Field("origrid", rid, Field.Store.YES, Field.Index.NOT_ANALYZED));
		doc.add(new Field("title", title, Field.Store.YES, Field.Index.NOT_ANALYZED));
		doc.add(new Field("mimeType", "text/plain", Field.Store.YES, Field.Index.NOT_ANALYZED));
		return doc;
	}

	/**
	 * The replacements offered for a broken link: a hit whose resource has no reader any more is
	 * left out, and each row of the list still stands for its own resource.
	 */
	@Test
	public void aReplacementWithoutAReaderIsLeftOutOfTheChooser() throws Exception
	{
		Core core = new Core();
		LinkValidatorMod mod = new LinkValidatorMod();
		Store store = new Store();
		Vector v = new Vector();
		v.add(mod);
		v.add(store);
		core.startModules(v);
		store._webId = new ObjectId("web");
		store._renamedId = new ObjectId("renamed");

		ConceptMap cm = new ConceptMap();
		cm.setResourceInfoRef(new ResourceInfo("water cycle", "", "me", "me", new MIMEType("x-cmap", "x-storable")));
		Concept water = new Concept(cm, "water");
		cm.addConceptRef(water);
		ResourceLink broken = link(cm, water, "rain", "text/plain");

		RAMDirectory dir = new RAMDirectory();
		IndexWriter iw = new IndexWriter(dir, new WhitespaceAnalyzer(), true, IndexWriter.MaxFieldLength.UNLIMITED);
		iw.addDocument(hit("web", "rivers"));
		iw.addDocument(hit("deleted", "clouds"));
		iw.addDocument(hit("renamed", "rain"));
		iw.close();
		RLinkChooser rlc = new RLinkChooser(null, mod, core, broken, false);
		rlc.addToList(new IndexSearcher(dir, true).search(new MatchAllDocsQuery()), "rain", "text");
		assertEquals(2, rlc._resourceTable.getRowCount());
		assertEquals(2, rlc.getResources().size());
		assertEquals("rain", rlc._resourceTable.getValueAt(1, 1));
		assertEquals("rain", ((Document) rlc.getRInfo(1)).get("title"));
		rlc.dispose();

		// and so in the results of a search
		Vector results = new Vector();
		results.add(new ResourceSearchResult(hit("web", "rivers"), 1f));
		results.add(new ResourceSearchResult(hit("deleted", "clouds"), 1f));
		results.add(new ResourceSearchResult(hit("renamed", "rain"), 1f));
		rlc = new RLinkChooser(null, mod, core, broken, false);
		rlc.addToList(results, "rain", "text");
		assertEquals(2, rlc._resourceTable.getRowCount());
		assertEquals(2, rlc.getResources().size());
		assertEquals("rain", ((ResourceSearchResult) rlc.getRInfo(1)).getName());
		// the window compares a single replacement's name through the reader of the last row
		assertEquals("rain (new name)", rlc.getlastRR().getResourceInfo().getResourceName());
		rlc.dispose();
	}

	/** The labels of the rows of the tables in the container. */
	static Vector rows(Container c, Vector labels)
	{
		for (Component k : c.getComponents()) {
			if (k instanceof JTable)
				for (int i = 0; i < ((JTable) k).getRowCount(); i++)
					labels.add(((JTable) k).getValueAt(i, 1));
			if (k instanceof Container)
				rows((Container) k, labels);
		}
		return labels;
	}

	/** A run that ends with links not fixed opens the Link Validator window on those links. */
	@Test
	public void manualFixingShowsTheLinksNotFixed() throws Exception
	{
		Core core = new Core();
		core.registerWndType(LinkValidatorWnd.class);
		LinkValidatorMod mod = new LinkValidatorMod();
		Vector v = new Vector();
		v.add(mod);
		core.startModules(v);

		ConceptMap cm = new ConceptMap();
		cm.setResourceInfoRef(new ResourceInfo("water cycle", "", "me", "me", new MIMEType("x-cmap", "x-storable")));
		Concept water = new Concept(cm, "water");
		cm.addConceptRef(water);
		ResourceLink gone = link(cm, water, "clouds", "image/gif");
		LinksWorkShop shop = new LinksWorkShop(mod);
		shop.putUnfixedLink(new Object[] { Integer.valueOf(LinkValidator.PROBLEM_RESOURCE_NOT_FOUND), "image/gif",
			new ResourceLinkBuilder(gone, cm) });

		mod.startManualFixing(shop);
		assertEquals("[clouds, water cycle]", rows(mod._wnd.getContentPane(), new Vector()).toString());
		core.destroyWnd(mod._wnd);
	}
}
