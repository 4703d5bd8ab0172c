/*
 * Runs the Search tab of the Views window. The first test loads the profile, resource manager,
 * indexer and search view modules, saves two one-concept maps into My Cmaps, and waits for the
 * index. It then drives the SearchPanel through search, which types a query, fires the Search
 * action and counts the result rows. The second test builds a panel directly, adds a web hit and a
 * clip-art image, and checks the rows and the image's type info. Both tests are skipped when no
 * display is present.
 */
package nlk.searchView;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import core.base.Core;
import core.base.IdleModule;
import core.base.Module;
import core.util.EventSynchronizer;
import core.util.I18N;

import java.awt.GraphicsEnvironment;
import java.awt.event.ActionEvent;
import java.io.File;
import java.util.Vector;

import javax.swing.SwingUtilities;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.event.resourceManager.GetLocalInfoEvt;
import nlk.event.resourceManager.GetLocalInfoRepEvt;
import nlk.event.resourceManager.SaveResourceEvt;
import nlk.event.resourceManager.SaveResourceRepEvt;
import nlk.indexer.CMQuery;
import nlk.indexer.WebSearchResult;
import nlk.util.CMapSettings;
import nlk.util.ServerList;
import nlk.util.resourceChoosers.ViewEntry;

import org.junit.Assume;
import org.junit.Test;

/**
 * The Search tab of the Views window as the program joins it: the SearchViewMod's panel
 * searches My Cmaps for the text typed and shows what it finds; an empty text lists
 * everything.
 */
public class SearchViewTest
{
	/**
	 * The query and the action run on the Swing thread and invokeAndWait returns only after they
	 * do. The method then polls up to 150 × 100 ms = 15 s for the running search to finish, waits
	 * one more second, and reads the row count from the result table model.
	 */
	private static int search(final SearchPanel sp, final String text) throws Exception
	{
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				sp._scp.setQuery(text);
				sp.actionPerformed(new ActionEvent(sp._scp, ActionEvent.ACTION_PERFORMED, "Search"));
			}
		});
		// This is read after invokeAndWait has returned, so the action handler has already set the
		// running search.
		SearchPanel.DoSearch ds = sp._currentRunningSearch;
		for (int i = 0; i < 150 && (ds._currentSearch == null || !ds._currentSearch.isFinished()); i++)
			Thread.sleep(100);
		Thread.sleep(1000);
		return sp._src._model.getRowCount();
	}

	@Test
	public void searchTabFindsTheMapsOfMyCmaps() throws Exception
	{
		Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
		File dir = File.createTempFile("searchviewtest", "");
		dir.delete();
		dir.mkdirs();
		System.setProperty("cmap.working.directory", new File(dir, "work").getPath());
		CMapSettings settings = CMapSettings.getCMapSettings();
		settings.putTransient("server.rootfolder", new File(dir, "My Cmaps").getPath());
		Core core = new Core();
		core.setAppSettings(settings);
		Vector modules = new Vector();
		modules.addElement("nlk.profile.ProfileMod");
		modules.addElement("nlk.resourceManager.ResourceManagerMod");
		modules.addElement("nlk.indexer.IndexerMod");
		modules.addElement("nlk.searchView.SearchViewMod");
		core.loadModules(modules);
		Module me = new IdleModule("SearchViewTest");
		ObjectId serverId = ServerList.getServerList().getLocalServerId();
		// GetLocalInfoEvt answers with My Cmaps' root folder; its id becomes the folder that both
		// maps are saved into.
		EventSynchronizer es = new EventSynchronizer(core, me, new GetLocalInfoEvt(me), new GetLocalInfoRepEvt(), 30, 1);
		es.go(0L, 17);
		ObjectId rootId = ((GetLocalInfoRepEvt)es.getReplyEvent())._resourceInfo.getResourceId();

		// Each pair is a map name and its one concept label; only "Oceans" contains "water".
		String[][] maps = { { "Stars", "Sun" }, { "Oceans", "Salt water" } };
		for (int m = 0; m < maps.length; m++) {
			ConceptMap cm = new ConceptMap();
			cm.addConceptRef(new Concept(cm, maps[m][1]));
			ResourceInfo ri = new ResourceInfo(maps[m][0], "", "me", "me", new MIMEType("x-cmap/x-storable"));
			cm.setResourceInfoRef(ri);
			SaveResourceEvt save = new SaveResourceEvt(me);
			save._serverId = serverId;
			save._folderId = rootId;
			save._resourceInfo = ri;
			save._resource = cm;
			save._account = "guest";
			save._password = "guest";
			es = new EventSynchronizer(core, me, save, new SaveResourceRepEvt(), 30, 1);
			es.go(0L, 17);
			// Each save must succeed before the next map is built, so a failure is reported at the
			// map that caused it.
			assertNull(((SaveResourceRepEvt)es.getReplyEvent())._exception);
		}
		// Polls up to 100 × 200 ms = 20 s until a local query for "water" has a hit, so the
		// panel's searches do not run against an empty index.
		for (int i = 0; i < 100 && CMQuery.submitLocal("water").isEmpty(); i++)
			Thread.sleep(200);

		SearchViewMod svm = (SearchViewMod)core.getModule("nlk.searchView.SearchViewMod");
		SearchPanel sp = (SearchPanel)svm.getDisplayComponent();
		// "salt water" matches only the Oceans concept, so exactly one row is shown and its entry
		// must name that map.
		assertEquals(1, search(sp, "salt water"));
		ViewEntry ve = (ViewEntry)sp._src._model.getValueAt(0, 0);
		assertEquals("Oceans", ve.getResourceInfo().getResourceName());
		// "comet" is in neither map, so the table ends up empty.
		assertEquals(0, search(sp, "comet"));
		// an empty text lists every map
		assertTrue(search(sp, "") >= 2);
	}

	@Test
	public void webHitsAreShownAndClipArtTypeInfoKeepsItsOtherPieces() throws Exception
	{
		Assume.assumeFalse("needs a display", GraphicsEnvironment.isHeadless());
		final SearchPanel[] sp = new SearchPanel[1];
		final ResourceInfo ri = new ResourceInfo("Sun", "", "me", "me", new MIMEType("image", "png"));
		// The type info holds two pieces joined by "|"; after the panel adds the resource, the
		// test expects CLIP_ART dropped and the dimension piece kept.
		ri.setResourceOtherTypeInfo("CLIP_ART|IMG-DIM_64_48");
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				// The panel is built and filled on the Swing thread; the array gives the result
				// back to the test thread.
				sp[0] = new SearchPanel(new I18N("nlk.searchView.encodings.SearchView"), null, null, null, 1);
				sp[0].addResult(new WebSearchResult("Tides", "", "http://localhost/tides.html", "web", 1f, null));
				sp[0]._src.addResource(ri);
			}
		});
		// One row comes from the web hit and one from the image.
		assertEquals(2, sp[0]._src._model.getRowCount());
		assertEquals("IMG-DIM_64_48", ri.getResourceOtherTypeInfo());
	}
}
