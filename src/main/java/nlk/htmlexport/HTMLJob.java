package nlk.htmlexport;

import java.io.File;
import nlk.base.ConceptMap;
import nlk.base.GraphicalConceptMap;
import nlk.base.ResourceInfo;
import nlk.util.CMapComponent;
import nlk.util.CMapSettings;
import nlk.util.SimpleCMapComp;

/**
 * The state of one export of a map as a web page: the map, the names of the files written (the
 * HTML page, its JPEG image), and the pieces of the page that HTMLExportMod builds (image map,
 * overlay divs, meta tags).
 */
public class HTMLJob
{
	/** Settings key of the folder exports go to when the user is not asked. */
	public static final String EXPORT_DIRECTORY_KEY = "html.export.directory";

	public CMapComponent cMapComp;
	public GraphicalConceptMap gCMap;
	public ConceptMap cMap;
	/** A component that draws the whole map (with headers and footers) for the image. */
	public SimpleCMapComp scmc;

	/** The map's name, the base of the file names. */
	public String mapName;
	/** The page's file name as the page refers to it. */
	public String mapNameHtml;
	/** Path of the page without its ".html". */
	public String fileName;
	/** Path of the JPEG image. */
	public String jpegName;
	/** The image's file name as the page refers to it. */
	public String jpegNameHtml;
	/** The folder the files go to, ending with a separator once set by writeJPEG. */
	public String lastKnownDirectory;
	/** The folder used when the user is not asked. */
	public String defaultExportDirectory;

	public String imageMap;
	public String imageMapName;
	public String divList;
	public String listConcepts;
	public String listPropositions;

	public HTMLJob(CMapComponent cmc)
	{
		cMapComp = cmc;
		gCMap = cmc.getGraphicalConceptMapRef();
		// The component must hold a graphical map; the concept map comes from it.
		cMap = gCMap.getConceptMapRef();
		scmc = new SimpleCMapComp(gCMap);
		mapName = nameOf(cMap, cmc);
		mapNameHtml = mapName;
		Object dir = CMapSettings.getCMapSettings().get(EXPORT_DIRECTORY_KEY);
		// Without the setting, exports go to the user's home folder.
		defaultExportDirectory = (dir != null) ? dir.toString() : System.getProperty("user.home");
		lastKnownDirectory = defaultExportDirectory;
		// No ".html" yet. A folder "dir" and a map named "Plants" give "dir" + separator +
		// "Plants".
		fileName = defaultExportDirectory + File.separator + mapName;
	}

	/** The map's resource name, else its window's title, else "cmap". */
	static String nameOf(ConceptMap cm, CMapComponent cmc)
	{
		ResourceInfo ri = (cm != null) ? cm.getResourceInfoRef() : null;
		String name = (ri != null) ? ri.getResourceName() : null;
		// The window title is used only when the resource name is null or empty. A name of spaces
		// only keeps no title and becomes "cmap" below.
		if ((name == null || name.length() == 0) && cmc != null && cmc.getContainingCoreWnd() != null)
			name = cmc.getContainingCoreWnd().getTitle();
		if (name == null || name.trim().length() == 0)
			name = "cmap";
		// The name is trimmed, so " Plants " gives "Plants".
		return name.trim();
	}
}
