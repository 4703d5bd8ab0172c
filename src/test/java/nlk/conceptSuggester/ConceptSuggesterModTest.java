package nlk.conceptSuggester;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.sun.net.httpserver.HttpServer;
import core.base.Core;
import core.event.MenuItemChosenEvt;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.io.File;
import java.util.Arrays;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Vector;
import javax.swing.SwingUtilities;
import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalNode;
import nlk.base.LinkingPhrase;
import nlk.cmap.CMapWnd;
import nlk.conceptSuggester.gui.ConceptSuggesterComp;
import nlk.suggestions.Suggestion;
import nlk.suggestions.SuggestionsMod;
import nlk.suggestions.SuggestionsPanel;
import nlk.suggestions.TransferableSuggestion;
import nlk.util.CMapComponent;
import nlk.util.CMapCreationHelper;
import nlk.util.CMapSettings;
import org.junit.After;
import org.junit.Test;
import stubs.conceptSuggester.SuggestionServer;

/**
 * Tools > Suggestions > Suggest Concepts in a map window, with the modules the program joins for
 * it: the suggestions panel of the window's side panel lists what the suggestion service answers,
 * and a suggestion dropped on the map is added to it.
 */
public class ConceptSuggesterModTest
{
	/**
	 * kept in fields so tearDown stops the server and closes the window even when a test fails
	 */
	HttpServer _server;
	CMapWnd _wnd;

	@After
	public void tearDown() throws Exception
	{
		if (_server != null)
			_server.stop(0);
		if (_wnd != null)
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() { _wnd.dispose(); }
			});
	}

	/**
	 * Opens a map window with the concept "green plants", chooses Suggest Concepts in it (the
	 * service associates "plants" with "roots" and "photosynthesis") and returns the part of its
	 * suggestions panel that lists them.
	 */
	ConceptSuggesterComp suggestConcepts() throws Exception
	{
		// a temp file name is reserved, then replaced by a directory of that name
		File dir = File.createTempFile("suggmodtest", "");
		dir.delete();
		dir.mkdirs();
		// set before the settings are fetched, so the program's working files go under the temp
		// directory
		System.setProperty("cmap.working.directory", new File(dir, "work").getPath());
		Map assoc = new HashMap();
		assoc.put("plants", Arrays.asList(new String[] { "roots", "photosynthesis" }));
		_server = SuggestionServer.start(assoc, 0);
		CMapSettings.getCMapSettings().put(ConceptSuggController.SERVER_URL_KEY,
			"http://localhost:" + _server.getAddress().getPort() + SuggestionServer.PATH);

		Core core = new Core();
		core.setExitOnTerminate(false);
		core.setAppSettings(CMapSettings.getCMapSettings());
		core.registerWndType(CMapWnd.class);
		// the modules the menu item needs: rendering and viewing of maps, the side panel, the
		// suggestions panel and the concept suggester
		core.loadModules(new Vector(Arrays.asList(new String[] { "nlk.cmap.CMapRenderMod", "nlk.cmap.CMapViewerMod",
			"nlk.cmapSidePanel.CMapSidePanelMod", "nlk.suggestions.SuggestionsMod", "nlk.conceptSuggester.ConceptSuggesterMod" })));
		ConceptMap cm = CMapCreationHelper.createAndShowNewCMap(null, core, null, null);
		// createAndShowNewCMap opened the only map window, so the first one is it
		final CMapWnd wnd = (CMapWnd)core.getAllWndInstances("CMapWnd").nextElement();
		_wnd = wnd;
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
		// waits up to 100 times 100 ms, about 10 s, for the side panel and its suggestions button;
		// after that the lookup below fails
		for (int i = 0; i < 100 && (wnd.getSidePanel() == null
			|| wnd.getSidePanel().getSidePanelButton(SuggestionsMod._SUGGESTIONS_BUTTON_TYPE) == null); i++)
			Thread.sleep(100);
		core.postWndMenuItemEvt(wnd, ConceptSuggesterMod.CONC_SUGGS_MENU_PATH, new MenuItemChosenEvt());
		SuggestionsPanel panel = (SuggestionsPanel)wnd.getSidePanel()
			.getSidePanelButton(SuggestionsMod._SUGGESTIONS_BUTTON_TYPE).getSideButtonComponent();
		return (ConceptSuggesterComp)panel.getSuggestionsPanelComponent(ConceptSuggesterMod.SUGG_PANEL_TYPE);
	}

	@Test
	public void suggestConceptsListsTheServicesSuggestionsInTheWindowsPanel() throws Exception
	{
		// of "green plants" only plants has associations, and its suggestions keep the service's
		// order
		Suggestion[] s = suggestConcepts().getSuggestionsAndTheirPosition();
		assertEquals(2, s.length);
		assertEquals("roots", s[0].getSuggestionText());
		assertEquals("photosynthesis", s[1].getSuggestionText());
	}

	/**
	 * Drags a suggestion over the map component to p and, when the map admits it there (as the
	 * toolkit drops only an admitted drag), drops it, both through the component's drop target.
	 */
	static boolean drag(final CMapComponent cmc, Suggestion s, final Point p) throws Exception
	{
		final Transferable t = new TransferableSuggestion(s);
		final boolean[] dropped = { false };
		// drop target events are handled on the event thread, and invokeAndWait keeps the result
		// visible after it returns
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				DropTarget dt = cmc.getDropTarget();
				final int[] action = { DnDConstants.ACTION_NONE };
				// the event gets the suggestion's flavors from here and records the action the
				// drop target accepts, since nothing is really being dragged
				dt.dragOver(new DropTargetDragEvent(dt.getDropTargetContext(), p, DnDConstants.ACTION_COPY, DnDConstants.ACTION_COPY) {
					public List<DataFlavor> getCurrentDataFlavorsAsList() { return Arrays.asList(t.getTransferDataFlavors()); }
					public void acceptDrag(int a) { action[0] = a; }
				});
				// a drag not accepted is never dropped, and drag returns false
				if (action[0] == DnDConstants.ACTION_NONE)
					return;
				dt.drop(new DropTargetDropEvent(dt.getDropTargetContext(), p, action[0], DnDConstants.ACTION_COPY) {
					public Transferable getTransferable() { return t; }
				});
				dropped[0] = true;
			}
		});
		return dropped[0];
	}

	/**
	 * the first node with the label, or null; the enumeration is used up as far as it is read
	 */
	static nlk.base.Node node(Enumeration e, String label)
	{
		while (e.hasMoreElements()) {
			nlk.base.Node n = (nlk.base.Node)e.nextElement();
			if (label.equals(n.getLabel()))
				return n;
		}
		return null;
	}

	@Test
	public void aSuggestionDroppedOnTheBackgroundOrOnAConceptIsAddedThere() throws Exception
	{
		ConceptSuggesterComp comp = suggestConcepts();
		Suggestion[] s = comp.getSuggestionsAndTheirPosition();
		CMapComponent cmc = _wnd.getCMapComponentInFocus();
		ConceptMap cm = cmc.getGraphicalConceptMapRef().getConceptMapRef();

		// on the background: a concept there
		assertTrue(drag(cmc, s[0], new Point(300, 200)));
		// the drop may be handled later, so up to 50 times 100 ms, about 5 s, is waited for the
		// new concept
		for (int i = 0; i < 50 && node(cm.getConceptRefs(), "roots") == null; i++)
			Thread.sleep(100);
		GraphicalNode roots = (GraphicalNode)node(cm.getConceptRefs(), "roots").getGraphicalRepRefs().nextElement();
		// the new concept sits where it was dropped
		assertEquals(new Point(300, 200), new Point(roots.getX(), roots.getY()));

		// on that concept: a concept joined to it by a linking phrase
		assertTrue(drag(cmc, s[1], new Point(300, 200)));
		// two connections: roots to the linking phrase and the phrase to photosynthesis
		for (int i = 0; i < 50 && cm.getNumConnections() < 2; i++)
			Thread.sleep(100);
		// the map has only this linking phrase, and its label is read, not assumed
		String lp = ((LinkingPhrase)cm.getLinkingPhraseRefs().nextElement()).getLabel();
		HashSet links = new HashSet();
		for (Enumeration e = cm.getConnectionRefs(); e.hasMoreElements(); ) {
			Connection c = (Connection)e.nextElement();
			links.add(c.getFirstNodeRef().getLabel() + " -> " + c.getSecondNodeRef().getLabel());
		}
		assertEquals(new HashSet(Arrays.asList(new String[] { "roots -> " + lp, lp + " -> photosynthesis" })), links);
		// the added suggestions left the list
		assertEquals(0, comp.getSuggestionsAndTheirPosition().length);
	}
}
