package nlk.conceptSuggester;

import static org.junit.Assert.assertEquals;

import com.sun.net.httpserver.HttpServer;
import core.base.Core;
import core.event.MenuItemChosenEvt;
import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;
import javax.swing.SwingUtilities;
import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.cmap.CMapWnd;
import nlk.conceptSuggester.gui.ConceptSuggesterComp;
import nlk.suggestions.Suggestion;
import nlk.suggestions.SuggestionsMod;
import nlk.suggestions.SuggestionsPanel;
import nlk.util.CMapComponent;
import nlk.util.CMapCreationHelper;
import nlk.util.CMapSettings;
import org.junit.Test;
import stubs.conceptSuggester.SuggestionServer;

/**
 * Tools > Suggestions > Suggest Concepts in a map window, with the modules the program joins for
 * it: the suggestions panel of the window's side panel lists what the suggestion service answers.
 */
public class ConceptSuggesterModTest
{
	@Test
	public void suggestConceptsListsTheServicesSuggestionsInTheWindowsPanel() throws Exception
	{
		File dir = File.createTempFile("suggmodtest", "");
		dir.delete();
		dir.mkdirs();
		System.setProperty("cmap.working.directory", new File(dir, "work").getPath());
		Map assoc = new HashMap();
		assoc.put("plants", Arrays.asList(new String[] { "roots", "photosynthesis" }));
		HttpServer server = SuggestionServer.start(assoc, 0);
		CMapSettings.getCMapSettings().put(ConceptSuggController.SERVER_URL_KEY,
			"http://localhost:" + server.getAddress().getPort() + SuggestionServer.PATH);

		Core core = new Core();
		core.setExitOnTerminate(false);
		core.setAppSettings(CMapSettings.getCMapSettings());
		core.registerWndType(CMapWnd.class);
		core.loadModules(new Vector(Arrays.asList(new String[] { "nlk.cmap.CMapRenderMod", "nlk.cmap.CMapViewerMod",
			"nlk.cmapSidePanel.CMapSidePanelMod", "nlk.suggestions.SuggestionsMod", "nlk.conceptSuggester.ConceptSuggesterMod" })));
		ConceptMap cm = CMapCreationHelper.createAndShowNewCMap(null, core, null, null);
		final CMapWnd wnd = (CMapWnd)core.getAllWndInstances("CMapWnd").nextElement();
		CMapComponent cmc = wnd.getCMapComponentInFocus();
		Concept c = new Concept("green plants");
		GraphicalConcept gc = new GraphicalConcept(c);
		GraphicalConceptMap gcm = cmc.getGraphicalConceptMapRef();
		cm.addConceptRef(c);
		gc.setGraphicalConceptMapRef(gcm);
		c.addGraphicalRepRef(gcm, gc);
		// the side panel and its suggestions panel come with the window's activation
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() { wnd.toFront(); }
		});
		for (int i = 0; i < 100 && (wnd.getSidePanel() == null
			|| wnd.getSidePanel().getSidePanelButton(SuggestionsMod._SUGGESTIONS_BUTTON_TYPE) == null); i++)
			Thread.sleep(100);
		try {
			core.postWndMenuItemEvt(wnd, ConceptSuggesterMod.CONC_SUGGS_MENU_PATH, new MenuItemChosenEvt());
			SuggestionsPanel panel = (SuggestionsPanel)wnd.getSidePanel()
				.getSidePanelButton(SuggestionsMod._SUGGESTIONS_BUTTON_TYPE).getSideButtonComponent();
			ConceptSuggesterComp comp = (ConceptSuggesterComp)panel.getSuggestionsPanelComponent(ConceptSuggesterMod.SUGG_PANEL_TYPE);
			Suggestion[] s = comp.getSuggestionsAndTheirPosition();
			assertEquals(2, s.length);
			assertEquals("roots", s[0].getSuggestionText());
			assertEquals("photosynthesis", s[1].getSuggestionText());
		}
		finally {
			server.stop(0);
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() { wnd.dispose(); }
			});
		}
	}
}
