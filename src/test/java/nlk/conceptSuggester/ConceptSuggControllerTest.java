/*
 * Puts a map with the concepts "Green plants" and "Leaves" in a CMapWnd and starts a local HTTP
 * suggestion server with a word association table. It points ConceptSuggController at that server
 * through SERVER_URL_KEY and checks the suggestions for the whole map, then for a single selected
 * concept. The server is then stopped, after which a request returns null.
 */
package nlk.conceptSuggester;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNull;

import com.sun.net.httpserver.HttpServer;
import core.base.Core;
import java.io.File;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.MIMEType;
import nlk.base.ResourceInfo;
import nlk.cmap.CMapWnd;
import nlk.util.CMapComponent;
import nlk.util.CMapSettings;
import org.junit.Test;
import stubs.conceptSuggester.SuggestionServer;

/**
 * Suggestions asked for a map window's map: those of the suggestion service, without the map's
 * own concepts; none (null) when the service can't be reached.
 */
public class ConceptSuggControllerTest
{
	/**
	 * Links the concept to the map, and the concept and its graphical form to each other in both
	 * directions, so the concept appears both in the model and in the map component.
	 */
	private static GraphicalConcept addConcept(ConceptMap cm, GraphicalConceptMap gcm, String label) throws Exception
	{
		Concept c = new Concept(label);
		GraphicalConcept gc = new GraphicalConcept(c);
		cm.addConceptRef(c);
		gc.setGraphicalConceptMapRef(gcm);
		c.addGraphicalRepRef(gcm, gc);
		return gc;
	}

	@Test
	public void theServicesSuggestionsLessTheMapsConcepts() throws Exception
	{
		// Deleting the created temp file and making directories under its name turns that unique
		// name into a fresh folder.
		File dir = File.createTempFile("suggtest", "");
		dir.delete();
		dir.mkdirs();
		// The working directory is set before the Core is created and CMapSettings is fetched.
		System.setProperty("cmap.working.directory", new File(dir, "work").getPath());
		Core core = new Core();
		core.setAppSettings(CMapSettings.getCMapSettings());

		ConceptMap cm = new ConceptMap();
		cm.setResourceInfoRef(new ResourceInfo(cm, "Plants", "", "", "", new MIMEType("x-cmap", "x-storable")));
		GraphicalConceptMap gcm = new GraphicalConceptMap(cm);
		addConcept(cm, gcm, "Green plants");
		GraphicalConcept leaves = addConcept(cm, gcm, "Leaves");
		CMapWnd wnd = new CMapWnd(core);
		// The map component is assigned directly to the window's field, and the controller reads
		// the map from the window.
		wnd._cmc = new CMapComponent(gcm);

		Map assoc = new HashMap();
		assoc.put("plants", Arrays.asList(new String[] { "roots", "leaves", "photosynthesis" }));
		assoc.put("green", Arrays.asList(new String[] { "chlorophyll", "photosynthesis" }));
		// Port 0 lets the server take any free port, and the next line reads back the one it
		// bound.
		HttpServer server = SuggestionServer.start(assoc, 0);
		int port = server.getAddress().getPort();
		// The URL goes into the shared CMapSettings before the controller is built.
		CMapSettings.getCMapSettings().put(ConceptSuggController.SERVER_URL_KEY,
			"http://localhost:" + port + SuggestionServer.PATH);
		ConceptSuggController csc = new ConceptSuggController(core, wnd);
		try {
			// "photosynthesis" is associated with both "plants" and "green". "leaves" is dropped
			// because the map already holds the concept "Leaves".
			assertArrayEquals(new String[] { "photosynthesis", "chlorophyll", "roots" }, csc.getSuggestions(false));
			// for the selection only the selected concept's words count
			wnd._cmc.selectGraphicalEntity(leaves);
			// With only "Leaves" selected, the word "leaves" has no entry in the association
			// table, so the result is an empty array, not null.
			assertArrayEquals(new String[0], csc.getSuggestions(true));
		}
		finally {
			// Stopping in finally shuts the server down even when an assertion above fails.
			server.stop(0);
		}
		// the service is gone: the module shows its communication error
		assertNull(csc.getSuggestions(false));
		// The window is disposed only after the last request, because the controller still uses
		// it.
		wnd.dispose();
	}
}
