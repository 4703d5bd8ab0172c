package nlk.htmlexport;

import nlk.base.ConceptMap;
import nlk.base.GraphicalConceptMap;
import nlk.base.ResourceInfo;
import nlk.util.CMapComponent;

/**
 * The state of the automatic web page of a map that is saved with the map (as parts of the
 * stored resource): the page is served by the server, so names are of parts, not files.
 */
public class HTMLJobAut
{
	public CMapComponent cMapCompA;
	public GraphicalConceptMap gCMapA;
	/** The map's resource id, as the page's links to its parts name it. */
	public String cmaprId;
	/** The author line added to the page's title (the creator's email). */
	public String cmapFQ;

	public String mapNameA;
	public String mapNameHtmlA;
	public String jpegNameA;
	public String jpegNameHtmlA;
	public String imageMapA;
	public String imageMapNameA;
	public String divListA;
	public String listConceptsA;
	public String listPropositionsA;

	public HTMLJobAut(ConceptMap cmap, CMapComponent cmc)
	{
		cMapCompA = cmc;
		// The map's selected view is preferred; the component's map is used only when there is
		// none.
		gCMapA = (GraphicalConceptMap) cmap.getSelectedGraphicalRepRef();
		if (gCMapA == null && cmc != null)
			gCMapA = cmc.getGraphicalConceptMapRef();
		// Uses the same naming rule as the file export: resource name, window title, then "cmap".
		mapNameA = HTMLJob.nameOf(cmap, cmc);
		mapNameHtmlA = mapNameA;
		ResourceInfo ri = cmap.getResourceInfoRef();
		// Without resource info or an id this is the empty string, never null.
		cmaprId = (ri != null && ri.getResourceId() != null) ? ri.getResourceId().toString() : "";
		// Without a creator email this is the empty string, never null.
		cmapFQ = (ri != null && ri.getResourceCreatorEmail() != null) ? ri.getResourceCreatorEmail() : "";
	}
}
