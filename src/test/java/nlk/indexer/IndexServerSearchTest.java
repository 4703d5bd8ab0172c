/*
 * Builds a temporary store folder holding one concept map saved as a .cmap zip, writes a
 * server.properties that points at it, and runs IndexServer.main on a background thread. It then
 * polls until indexing has finished and the index-server client is connected. A server-side search
 * for "automobile" must then finish within 30 seconds with exactly one hit, named "cars".
 */
package nlk.indexer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.ObjectOutputStream;
import java.net.ServerSocket;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.indexer.search.Search;

import org.junit.Test;

import stubs.indexServer.IndexServer;

/**
 * A search of the places, made as the search panel makes it, asks the index server (the
 * stand-in, started here on loopback over a store with one map) and finds that map.
 */
public class IndexServerSearchTest
{
	@Test
	public void aSearchOfThePlacesFindsAMapOfAStoreTheIndexServerServes() throws Exception
	{
		// The temporary file is deleted so that its unique path can be used as a directory name;
		// mkdirs below then creates it along with store.
		File dir = File.createTempFile("indexservertest", "");
		dir.delete();
		File root = new File(dir, "store");
		root.mkdirs();
		ConceptMap cm = new ConceptMap();
		cm.addConceptRef(new Concept("automobile"));
		// The map is serialized as the only entry, named "cmap", of the zip file cars.cmap; the
		// expected hit name "cars" matches this file name.
		ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(new File(root, "cars.cmap")));
		zip.putNextEntry(new ZipEntry("cmap"));
		ObjectOutputStream oos = new ObjectOutputStream(zip);
		oos.writeObject(cm);
		// The flush pushes the buffered object bytes into the entry before closeEntry ends it.
		oos.flush();
		zip.closeEntry();
		zip.close();
		// Binding to port 0 makes the OS pick a free port; the socket is closed at once so that
		// the server can bind that port itself.
		ServerSocket ss = new ServerSocket(0);
		int storePort = ss.getLocalPort();
		ss.close();
		ss = new ServerSocket(0);
		// The index server's own port is passed as a system property, while the store's port goes
		// into server.properties.
		System.setProperty("indexserver.port", String.valueOf(ss.getLocalPort()));
		ss.close();
		FileWriter w = new FileWriter(new File(dir, "server.properties"));
		// Backslashes are doubled because the properties format treats a backslash as an escape,
		// so Windows paths would otherwise be mangled.
		w.write("server.rootfolder=" + root.getPath().replace("\\", "\\\\") + "\nserver.port=" + storePort + "\n");
		w.close();

		final String[] args = { dir.getPath() };
		Thread t = new Thread() {
			public void run() {
				try { IndexServer.main(args); } catch (Exception e) { e.printStackTrace(); }
			}
		};
		// As a daemon, the server thread does not keep the JVM running after the test ends.
		t.setDaemon(true);
		t.start();
		// Waits at most 300 × 100 ms = 30 s; init is called on each pass so that the client keeps
		// retrying the connection until the server is up.
		for (int i = 0; i < 300 && !(IndexChangeService.isIndexingFinished() && CMIndex.getISClient().connected()); i++) {
			Thread.sleep(100);
			CMIndex.getISClient().init();
		}

		SearchSpec spec = new SearchSpec();
		spec.searchServer = true;
		spec.serverQuery = "+(automobile)";
		Search search = new Search(spec);
		search.start();
		assertTrue(search.waitFinished(30000));
		assertEquals(1, search.getHits().size());
		assertEquals("cars", ((SearchResult)search.getHits().firstElement()).getName());
	}
}
