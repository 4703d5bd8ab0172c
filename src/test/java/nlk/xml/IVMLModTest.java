/*
 * Starts one shared Core with six modules by class name, then drives IVMLMod's Import IVML menu
 * handler. A background thread finds the module's file chooser among the showing dialogs and
 * approves a file written beforehand with IVMLHelper.toIVML. The first test writes a two-concept
 * map with one annotation and checks the window, the structure and the annotation. The second
 * shifts a map far from the origin and checks it comes back near it. The last compares
 * IVMLHelper.ObjectReader's chunked reads with its whole input stream.
 */
package nlk.xml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import core.base.Core;
import core.event.MenuItemChosenEvt;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.SwingUtilities;

import nlk.annotate.AnnotateEntity;
import nlk.annotate.AnnotateGraphicalEntity;
import nlk.annotate.Annotations;
import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalNode;
import nlk.base.LinkingPhrase;
import nlk.base.Node;
import nlk.cmap.CMapWnd;
import nlk.util.CMapSettings;
import nlk.util.DefaultGraphicalRepresentationMaker;

import org.junit.BeforeClass;
import org.junit.Test;

/**
 * IVMLMod as the program joins it: an IVML file (a map with an annotation) is imported through
 * the module's Import menu handler, the file chosen in its file chooser; the map opens in a map
 * window through the resource viewer factory, with its annotation put back on it by the annotate
 * module's part reader.
 */
public class IVMLModTest
{
	/**
	 * Set once in BeforeClass and shared by all tests; each test destroys the window it opens.
	 */
	private static Core _core;
	private static IVMLMod _mod;

	@BeforeClass
	public static void startProgram() throws Exception
	{
		File dir = File.createTempFile("ivmlmodtest", "");
		dir.delete();
		dir.mkdirs();
		System.setProperty("cmap.working.directory", new File(dir, "work").getPath());
		_core = new Core();
		_core.setAppSettings(CMapSettings.getCMapSettings());
		_core.registerWndType(CMapWnd.class);
		Vector modules = new Vector();
		modules.addElement("nlk.resourceViewerFactory.ResourceViewerFactoryMod");
		modules.addElement("nlk.cmap.CMapViewerMod");
		modules.addElement("nlk.cmap.CMapEditMod");
		modules.addElement("nlk.presentation.PresentationMod");
		modules.addElement("nlk.annotate.AnnotateMod");
		modules.addElement("nlk.xml.IVMLMod");
		_core.loadModules(modules);
		_mod = (IVMLMod)_core.getModule("nlk.xml.IVMLMod");
	}

	/** chooses the file in the module's file chooser once it shows */
	private static Thread chooseFile(final File f)
	{
		// Every 300 ms until interrupted, each showing dialog is searched on the event thread for
		// a JFileChooser; if one is found it is given f and approved, and otherwise the dialog is
		// disposed so no other message box holds up the import.
		Thread t = new Thread() {
			public void run()
			{
				try {
					while (!isInterrupted()) {
						Thread.sleep(300);
						SwingUtilities.invokeLater(new Runnable() {
							public void run()
							{
								Window[] ws = Window.getWindows();
								for (int i = 0; i < ws.length; i++)
									if (ws[i] instanceof JDialog && ws[i].isShowing()) {
										JFileChooser fc = chooser(ws[i]);
										if (fc != null) {
											fc.setSelectedFile(f);
											fc.approveSelection();
										} else
											ws[i].dispose();
									}
							}
						});
					}
				} catch (InterruptedException e) {
				}
			}
		};
		// Daemon, so a chooser thread left running cannot keep the JVM alive.
		t.setDaemon(true);
		t.start();
		return t;
	}

	/**
	 * Depth-first search of c's component tree; returns the first JFileChooser found, or null.
	 */
	private static JFileChooser chooser(Component c)
	{
		if (c instanceof JFileChooser)
			return (JFileChooser)c;
		if (c instanceof Container) {
			Component[] cs = ((Container)c).getComponents();
			for (int i = 0; i < cs.length; i++) {
				JFileChooser fc = chooser(cs[i]);
				if (fc != null)
					return fc;
			}
		}
		return null;
	}

	@Test
	public void ivmlFileIsImportedIntoAMapWindowWithItsAnnotation() throws Exception
	{
		ConceptMap cm = new ConceptMap();
		Concept water = new Concept(cm, "Water");
		Concept ice = new Concept(cm, "ice");
		LinkingPhrase becomes = new LinkingPhrase(cm, "becomes");
		cm.addConceptRef(water);
		cm.addConceptRef(ice);
		cm.addLinkingPhraseRef(becomes);
		Connection c1 = new Connection(water, becomes, cm), c2 = new Connection(becomes, ice, cm);
		cm.addConnectionRef(c1);
		cm.addConnectionRef(c2);
		water.addOutgoingConnectionRef(c1);
		becomes.addIncomingConnectionRef(c1);
		becomes.addOutgoingConnectionRef(c2);
		ice.addIncomingConnectionRef(c2);
		new GraphicalConceptMap(cm);
		DefaultGraphicalRepresentationMaker.addDefaultGraphicalRepresentation(cm, true, _core, _mod);
		// The annotation is tied to ice by id and placed at (300, 20); after the import its text
		// and x are checked.
		Annotations anns = new Annotations();
		AnnotateEntity note = new AnnotateEntity();
		note.setAnnotationText("at 0 degrees");
		note.addAssociatedEntity(ice.getId());
		AnnotateGraphicalEntity age = new AnnotateGraphicalEntity(note);
		age.setX(300);
		age.setY(20);
		anns.addAnnotationRef(age);
		File f = File.createTempFile("water", ".ivml");
		IVMLHelper.toIVML(f, cm, anns, null, null, null, null, null);

		// The chooser thread must already be running when the handler shows its chooser dialog; it
		// is stopped once the handler returns.
		Thread chooser = chooseFile(f);
		_mod.hndlImportIVML(new MenuItemChosenEvt("File/Import/ImportIVML", null));
		chooser.interrupt();

		CMapWnd shown = null;
		ConceptMap back = null;
		for (Enumeration e = _core.getAllWndInstances("CMapWnd"); e.hasMoreElements();) {
			CMapWnd w = (CMapWnd)e.nextElement();
			ConceptMap m = w.getCMapComponentInFocus().getGraphicalConceptMapRef().getConceptMapRef();
			// The imported window is recognized as the one whose map has two concepts.
			if (m.getNumConcepts() == 2) {
				shown = w;
				back = m;
			}
		}
		assertNotNull(shown);
		assertEquals(1, back.getNumLinkingPhrases());
		assertEquals(2, back.getNumConnections());
		Vector labels = new Vector();
		for (Enumeration e = back.getConceptRefs(); e.hasMoreElements();)
			labels.add(((Node)e.nextElement()).getLabel());
		assertTrue(labels.contains("Water") && labels.contains("ice"));
		AnnotateEntity backNote = null;
		// The annotation comes back among the map's transient entities, and the last
		// AnnotateEntity found is kept.
		for (Enumeration e = back.getTransientEntityRefs(); e.hasMoreElements();) {
			Object o = e.nextElement();
			if (o instanceof AnnotateEntity)
				backNote = (AnnotateEntity)o;
		}
		assertNotNull(backNote);
		assertEquals("at 0 degrees", backNote.getAnnotationText());
		assertEquals(300, ((AnnotateGraphicalEntity)backNote.getSelectedGraphicalRepRef()).getX());
		_core.destroyWnd(shown);
	}

	@Test
	public void aMapLyingFarFromTheOriginIsMovedBackToIt() throws Exception
	{
		// enough concepts that the file is longer than what its reader takes in at once
		ConceptMap cm = new ConceptMap();
		for (int i = 0; i < 40; i++)
			cm.addConceptRef(new Concept(cm, "Sun " + i));
		new GraphicalConceptMap(cm);
		DefaultGraphicalRepresentationMaker.addDefaultGraphicalRepresentation(cm, true, _core, _mod);
		// Every concept is shifted 5000 right and 4000 down, so the import has to bring it back
		// below 1000 on both axes.
		for (Enumeration e = cm.getConceptRefs(); e.hasMoreElements();) {
			GraphicalNode gn = (GraphicalNode)((Concept)e.nextElement()).getSelectedGraphicalRepRef();
			gn.setX(5000 + gn.getX());
			gn.setY(4000 + gn.getY());
		}
		File f = File.createTempFile("sun", ".ivml");
		IVMLHelper.toIVML(f, cm, null, null, null, null, null, null);

		Thread chooser = chooseFile(f);
		_mod.hndlImportIVML(new MenuItemChosenEvt("File/Import/ImportIVML", null));
		chooser.interrupt();

		CMapWnd shown = null;
		for (Enumeration e = _core.getAllWndInstances("CMapWnd"); e.hasMoreElements();) {
			CMapWnd w = (CMapWnd)e.nextElement();
			// Windows are told apart by their first concept's label; only this map's labels begin
			// with Sun.
			Node n = (Node)w.getCMapComponentInFocus().getGraphicalConceptMapRef().getConceptMapRef().getConceptRefs().nextElement();
			if (n.getLabel().startsWith("Sun"))
				shown = w;
		}
		assertNotNull(shown);
		Concept back = (Concept)shown.getCMapComponentInFocus().getGraphicalConceptMapRef().getConceptMapRef().getConceptRefs().nextElement();
		GraphicalNode backGn = (GraphicalNode)back.getGraphicalRepRef(shown.getCMapComponentInFocus().getGraphicalConceptMapRef().getId());
		// Only the first concept is checked; still at its default place plus the shift, it would
		// fail the 1000 limit.
		assertTrue(backGn.getX() < 1000 && backGn.getY() < 1000);
		_core.destroyWnd(shown);
	}

	@Test
	public void aPartIsReadInChunksOnceToItsEnd() throws Exception
	{
		// The reader holds the given string as its part; the loop pulls it out 8 bytes at a time
		// into read.
		IVMLHelper.ObjectReader rr = new IVMLHelper.ObjectReader("a part read a few bytes at a time", null);
		ByteArrayOutputStream read = new ByteArrayOutputStream();
		byte[] buf = new byte[8];
		int n;
		// stops once more than the whole part came, so a reader that starts over each call fails
		while ((n = rr.readResourceBytes(buf, 0, buf.length)) >= 0 && read.size() <= rr.getResourceLength())
			read.write(buf, 0, n);
		// The same part read whole through getInputStream gives the reference bytes, and the
		// chunked result must match them byte for byte.
		ByteArrayOutputStream all = new ByteArrayOutputStream();
		InputStream in = rr.getInputStream();
		while ((n = in.read(buf)) >= 0)
			all.write(buf, 0, n);
		assertArrayEquals(all.toByteArray(), read.toByteArray());
	}
}
