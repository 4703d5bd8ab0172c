/*
 * Loads four modules by class name into one Core shared by every test, then exercises CXLMod. A
 * small map built in code is written with CXLExporter and read back through loadMapFromFile, which
 * checks structure, id, name, a node position and HAS_ANY_POS_INFO. A file that is not CXL must
 * give null while a background thread disposes dialogs, and an imported map passed to
 * displayConceptMapInNewWindow must show in a CMapWnd as unsaved. byLabel and the Node holder find
 * read nodes by label.
 */
package nlk.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import core.base.Core;

import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalNode;
import nlk.base.LinkingPhrase;
import nlk.base.MIMEType;
import nlk.base.ResourceInfo;
import nlk.util.CMapSettings;
import nlk.util.DefaultGraphicalRepresentationMaker;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * CXLMod as the Core loads it from its class name: a map written to CXL is read back by the
 * module's import (loadMapFromFile) with its concepts, linking phrase, connections and positions,
 * and shown in a map window through the resource viewer factory; a file that is not CXL gives no
 * map (after the module's error message).
 */
public class CXLModTest
{
	/**
	 * Set once in BeforeClass and shared by all tests; each test that opens a window destroys it.
	 */
	private static Core _core;
	private static CXLMod _mod;

	@BeforeClass
	public static void startProgram() throws Exception
	{
		// The temp file is removed so its unique name can be reused for a directory holding the
		// working directory.
		File dir = File.createTempFile("cxlmodtest", "");
		dir.delete();
		dir.mkdirs();
		System.setProperty("cmap.working.directory", new File(dir, "work").getPath());
		_core = new Core();
		// The app settings and the CMapWnd window type are given to the Core before loadModules.
		_core.setAppSettings(CMapSettings.getCMapSettings());
		_core.registerWndType(nlk.cmap.CMapWnd.class);
		Vector modules = new Vector();
		modules.addElement("nlk.resourceViewerFactory.ResourceViewerFactoryMod");
		modules.addElement("nlk.cmap.CMapViewerMod");
		modules.addElement("nlk.cmap.CMapEditMod");
		modules.addElement("nlk.xml.CXLMod");
		_core.loadModules(modules);
		// Fetched by the same class name it was loaded under.
		_mod = (CXLMod)_core.getModule("nlk.xml.CXLMod");
	}

	/**
	 * Builds Plants, have, roots & <leaves>, with each connection added to the map and to both its
	 * ends; the second label carries XML special characters, so the round trip covers their
	 * escaping.
	 */
	private static ConceptMap map() throws Exception
	{
		ConceptMap cm = new ConceptMap();
		Concept plants = new Concept(cm, "Plants");
		Concept roots = new Concept(cm, "roots & <leaves>");
		LinkingPhrase have = new LinkingPhrase(cm, "have");
		cm.addConceptRef(plants);
		cm.addConceptRef(roots);
		cm.addLinkingPhraseRef(have);
		Connection c1 = new Connection(plants, have, cm);
		Connection c2 = new Connection(have, roots, cm);
		cm.addConnectionRef(c1);
		cm.addConnectionRef(c2);
		plants.addOutgoingConnectionRef(c1);
		have.addIncomingConnectionRef(c1);
		have.addOutgoingConnectionRef(c2);
		roots.addIncomingConnectionRef(c2);
		GraphicalConceptMap gcm = new GraphicalConceptMap(cm);
		// Default graphical forms are added first; Plants is then moved to (321, 45), the position
		// the read-back test checks.
		DefaultGraphicalRepresentationMaker.addDefaultGraphicalRepresentation(cm, true, _core, _mod);
		((GraphicalNode)plants.getGraphicalRepRef(gcm.getId())).setX(321);
		((GraphicalNode)plants.getGraphicalRepRef(gcm.getId())).setY(45);
		cm.setResourceInfoRef(new ResourceInfo(cm, "Plants map", "about plants", "me", "me", new MIMEType("x-cmap", "x-storable")));
		return cm;
	}

	/**
	 * Wraps the first node with this label in a Node holder; returns null when none matches, which
	 * assertNotNull then reports.
	 */
	private static Node byLabel(Enumeration e, String label)
	{
		while (e.hasMoreElements()) {
			nlk.base.Node n = (nlk.base.Node)e.nextElement();
			if (label.equals(n.getLabel()))
				return new Node(n);
		}
		return null;
	}

	/** a found node (holder, so a missing one fails the test clearly) */
	private static class Node
	{
		final nlk.base.Node n;

		Node(nlk.base.Node n)
		{
			this.n = n;
		}
	}

	@Test
	public void mapWrittenToCXLIsReadBackByTheModule() throws Exception
	{
		File f = File.createTempFile("plants", ".cxl");
		ConceptMap cm = map();
		// writeEncodedMap returns the paths it wrote, and the map file itself comes first.
		String[] files = CXLExporter.writeEncodedMap(cm, f.getPath(), false, false);
		assertEquals(f.getPath(), files[0]);

		ConceptMap back = _mod.loadMapFromFile(f);
		assertNotNull(back);
		assertEquals(2, back.getNumConcepts());
		assertEquals(1, back.getNumLinkingPhrases());
		assertEquals(2, back.getNumConnections());
		assertEquals("Plants map", back.getResourceInfoRef().getResourceName());
		// The map keeps its id through the round trip.
		assertEquals(cm.getId(), back.getId());

		Node plants = byLabel(back.getConceptRefs(), "Plants");
		Node roots = byLabel(back.getConceptRefs(), "roots & <leaves>");
		Node have = byLabel(back.getLinkingPhraseRefs(), "have");
		assertNotNull(plants);
		assertNotNull(roots);
		assertNotNull(have);
		// Each end has one connection, so the first one enumerated is it; the identity comparisons
		// prove both connections point at the very linking phrase object that was read.
		Connection out = (Connection)plants.n.getOutgoingConnectionRefs().nextElement();
		assertTrue(out.getSecondNodeRef() == have.n);
		Connection in = (Connection)roots.n.getIncomingConnectionRefs().nextElement();
		assertTrue(in.getFirstNodeRef() == have.n);

		// The position is read from the map's selected graphical form.
		GraphicalConceptMap gcm = (GraphicalConceptMap)back.getSelectedGraphicalRepRef();
		GraphicalNode gp = (GraphicalNode)plants.n.getGraphicalRepRef(gcm.getId());
		assertEquals(321, gp.getX());
		assertEquals(45, gp.getY());
		assertNotNull(out.getGraphicalRepRef(gcm.getId()));
		// positions were read, so the module lays nothing out
		assertEquals(Boolean.TRUE, back.getTrans("HAS_ANY_POS_INFO"));
	}

	@Test
	public void fileThatIsNotCXLGivesNoMap() throws Exception
	{
		File f = File.createTempFile("notamap", ".cxl");
		FileWriter w = new FileWriter(f);
		w.write("<?xml version=\"1.0\"?><html><body>no map</body></html>");
		w.close();
		// The closer must already be running when loadMapFromFile shows its modal message, which
		// would otherwise wait; it is interrupted once the call returns.
		Thread closer = closeDialogs();
		ConceptMap back = _mod.loadMapFromFile(f);
		closer.interrupt();
		assertNull(back);
	}

	/** closes the module's (modal) message boxes as they show */
	static Thread closeDialogs()
	{
		// Every 200 ms until interrupted, schedules on the event thread the disposal of each
		// showing JDialog; an interrupt during sleep throws InterruptedException, which ends the
		// loop.
		Thread t = new Thread() {
			public void run()
			{
				try {
					while (!isInterrupted()) {
						Thread.sleep(200);
						SwingUtilities.invokeLater(new Runnable() {
							public void run()
							{
								Window[] ws = Window.getWindows();
								for (int i = 0; i < ws.length; i++)
									if (ws[i] instanceof JDialog && ws[i].isShowing())
										ws[i].dispose();
							}
						});
					}
				} catch (InterruptedException e) {
				}
			}
		};
		// Daemon, so a closer left running cannot keep the JVM alive.
		t.setDaemon(true);
		t.start();
		return t;
	}

	@Test
	public void importedMapIsShownInAMapWindow() throws Exception
	{
		File f = File.createTempFile("shown", ".cxl");
		CXLExporter.writeEncodedMap(map(), f.getPath(), false, false);
		ConceptMap back = _mod.loadMapFromFile(f);
		// The window is then found by the identity of the map it shows.
		_mod.displayConceptMapInNewWindow("shown", back);

		nlk.cmap.CMapWnd shown = null;
		for (Enumeration e = _core.getAllWndInstances("CMapWnd"); e.hasMoreElements();) {
			nlk.cmap.CMapWnd w = (nlk.cmap.CMapWnd)e.nextElement();
			if (w.getCMapComponentInFocus().getGraphicalConceptMapRef().getConceptMapRef() == back)
				shown = w;
		}
		assertNotNull(shown);
		// the imported map is shown as a new resource, not saved yet
		assertEquals(Integer.valueOf(0), back.getResourceInfoRef().getTrans("SAVED_ONCE"));
		// Destroyed so that later tests on the shared Core don't find this window.
		_core.destroyWnd(shown);
	}
}
