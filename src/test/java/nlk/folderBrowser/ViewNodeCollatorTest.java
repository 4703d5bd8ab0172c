/*
 * Compares ViewNodes with ViewNodeCollator under each of its three sort modes, using nodes built
 * by the helpers here from ResourceInfo values. A negative compare result means the first node is
 * listed first.
 */
package nlk.folderBrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Vector;
import nlk.base.ExtDate;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.cmapSrvLoc.ServerInfo;
import org.junit.Test;

/** The order of the nodes in the Views window's trees. */
public class ViewNodeCollatorTest {

	/**
	 * Every node built here caches the same server and project ids; modified sets the time the
	 * modified sort reads.
	 */
	static ResourceInfo info(String name, String mime, long modified) {
		ResourceInfo ri = new ResourceInfo(name, "", "me", "me", new MIMEType(mime));
		ri.setTimeResourceModifiedRef(new ExtDate(modified));
		ri.cacheServerId(new ObjectId("local"));
		ri.cacheProjectId(new ObjectId("root"));
		return ri;
	}

	/**
	 * A folder node is built from a resource with the project MIME type, an empty Vector and a
	 * null last argument.
	 */
	static FolderNode folder(String name) {
		return new FolderNode(info(name, "x-nlk-project/x-binary", 0), new Vector(), new ObjectId(), null);
	}

	static ResourceNode resource(String name, String mime, long modified) {
		return new ResourceNode(info(name, mime, modified), new ObjectId(), null);
	}

	@Test
	public void byNamePutsPlacesThenFoldersThenResourcesIgnoringCase() {
		ViewNodeCollator c = new ViewNodeCollator(ViewNodeCollator.SORT_BY_NAME);
		// The place's name zeta would sort after zoo, so the place coming first shows that the
		// kind of node decides before the name.
		PlaceNode place = new PlaceNode(new ServerInfo("zeta", "", "h", "h", 1, "s1", null, "cmapV3"), null,
				new ObjectId());
		ViewNode a = resource("apple", "x-cmap/x-storable", 0);
		ViewNode b = resource("Banana", "x-cmap/x-storable", 0);
		ViewNode f = folder("zoo");
		assertTrue(c.compare(place, f) < 0);
		assertTrue(c.compare(f, a) < 0);
		assertTrue(c.compare(a, b) < 0);
		assertTrue(c.compare(b, a) > 0);
		// "apple" and "APPLE" differ only in case and compare as 0.
		assertEquals(0, c.compare(a, resource("APPLE", "x-cmap/x-storable", 0)));
	}

	@Test
	public void byTypeThenName() {
		ViewNodeCollator c = new ViewNodeCollator(ViewNodeCollator.SORT_BY_TYPE);
		ViewNode map = resource("a", "x-cmap/x-storable", 0);
		ViewNode image = resource("b", "image/gif", 0);
		ViewNode image2 = resource("c", "image/gif", 0);
		// The image node comes before the map even though the map's name "a" is smaller, so type
		// decides first; the two images then fall back to names b and c.
		assertTrue(c.compare(image, map) < 0);
		assertTrue(c.compare(image, image2) < 0);
	}

	@Test
	public void byModifiedNewestFirst() {
		ViewNodeCollator c = new ViewNodeCollator(ViewNodeCollator.SORT_BY_MODIFIED);
		// Times 1000 and 5000 are milliseconds; the larger is the newer and sorts first.
		ViewNode old = resource("a", "x-cmap/x-storable", 1000);
		ViewNode recent = resource("b", "x-cmap/x-storable", 5000);
		assertTrue(c.compare(recent, old) < 0);
		// folders stay before resources whatever their time
		assertTrue(c.compare(folder("f"), recent) < 0);
	}
}
