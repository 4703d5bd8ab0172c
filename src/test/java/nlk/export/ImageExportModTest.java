/*
 * Loads ImageExportMod alone into a Core, then checks the export handlers it offers and their
 * order. A one-concept map exported through the PNG handler must decode to a non-empty image.
 * Setting a header text must push the concept's drawing further down the image.
 */
package nlk.export;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import core.base.Core;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Vector;
import javax.imageio.ImageIO;
import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.cmap.CMapExporter.ExtensionHandler;
import nlk.util.CMapComponent;
import nlk.util.CMapSettings;
import org.junit.BeforeClass;
import org.junit.Test;

/** The image formats the export module offers, and a map written in one of them. */
public class ImageExportModTest
{
	private static ImageExportMod _mod;

	@BeforeClass
	public static void startModule() throws Exception
	{
		File dir = File.createTempFile("imageexporttest", "");
		dir.delete();
		dir.mkdirs();
		// Set before the settings are obtained and handed to the Core.
		System.setProperty("cmap.working.directory", new File(dir, "work").getPath());
		Core core = new Core();
		core.setAppSettings(CMapSettings.getCMapSettings());
		Vector modules = new Vector();
		modules.addElement("nlk.export.ImageExportMod");
		core.loadModules(modules);
		_mod = (ImageExportMod)core.getModule("nlk.export.ImageExportMod");
	}

	@Test
	public void everyFormatOfTheEncodingsIsOfferedAndAMapIsWrittenAsPNG() throws Exception
	{
		ExtensionHandler[] handlers = _mod.getExtensionHandlers();
		// The indices are fixed by the handler order: JPEG first, PNG second.
		assertEquals(4, handlers.length);
		assertEquals("JPEG Image (*.jpg, *.jpeg)", handlers[0].getDescription());
		ExtensionHandler png = handlers[1];
		assertEquals("png", png.getExtensions()[0]);

		ConceptMap cm = new ConceptMap();
		GraphicalConceptMap gcm = new GraphicalConceptMap(cm);
		Concept c = new Concept("Plants");
		GraphicalConcept gc = new GraphicalConcept(c);
		// The concept sits at (100, 60). It is added to the map, and the graphical concept and the
		// graphical map are then linked in both directions.
		gc.setX(100);
		gc.setY(60);
		cm.addConceptRef(c);
		gc.setGraphicalConceptMapRef(gcm);
		c.addGraphicalRepRef(gcm, gc);
		CMapComponent cmc = new CMapComponent(gcm);
		File f = File.createTempFile("map", ".png");
		assertTrue(png.exportToFile(f, cmc));
		BufferedImage img = ImageIO.read(f);
		assertNotNull(img);
		assertTrue(img.getWidth() > 0 && img.getHeight() > 0);

		// with a header the map is written below it, not under it
		File plain = File.createTempFile("map", ".png");
		assertTrue(png.exportToFile(plain, cmc));
		cm.setHeaderText("Plants and water");
		File headed = File.createTempFile("map", ".png");
		assertTrue(png.exportToFile(headed, cmc));
		// The header must move the concept's outline down by more than 10 px.
		assertTrue(firstBlackRow(ImageIO.read(headed)) > firstBlackRow(ImageIO.read(plain)) + 10);
	}

	/** The first row with an opaque black pixel (the concept's outline). */
	static int firstBlackRow(BufferedImage img)
	{
		// Scans rows top-down and returns the first y holding a pixel with alpha above 200 and
		// each colour channel below 60, or -1 if there is none. For example, 0xFF101010 qualifies
		// and 0xFFFFFFFF does not.
		for (int y = 0; y < img.getHeight(); y++)
			for (int x = 0; x < img.getWidth(); x++) {
				int p = img.getRGB(x, y);
				if ((p >>> 24) > 200 && ((p >> 16) & 0xff) < 60 && ((p >> 8) & 0xff) < 60 && (p & 0xff) < 60)
					return y;
			}
		return -1;
	}
}
