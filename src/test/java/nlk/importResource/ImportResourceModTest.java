/*
 * Loads ProfileMod, ResourceManagerMod and ImportResourceMod into one Core by class name, with the
 * store rooted in a temporary directory, and asks once for the local top folder's id. Two tests
 * send AddResourcesEvt with file entries from an IdleModule and wait for the AddResourcesRepEvt.
 * Just before each request, a daemon thread is started that keeps clicking the add dialog's "add
 * all" button; after the reply the tests list the store's folder. A third test calls the static
 * getFileSystemEntries directly on a directory whose listing fails. If the resource manager class
 * cannot be loaded, Assume skips every test instead of failing it.
 */
package nlk.importResource;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import core.base.Core;
import core.base.IdleModule;
import core.base.Module;
import core.util.EventSynchronizer;
import core.util.I18N;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.FileWriter;
import java.util.Vector;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.SwingUtilities;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.GraphicalConceptMap;
import nlk.base.LinkingPhrase;
import nlk.base.ObjectId;
import nlk.event.importResource.AddResourcesEvt;
import nlk.event.importResource.AddResourcesRepEvt;
import nlk.event.resourceManager.GetLocalInfoEvt;
import nlk.event.resourceManager.GetLocalInfoRepEvt;
import nlk.util.CMapSettings;
import nlk.util.ServerList;
import nlk.util.resourceChoosers.FileSystemEntry;
import nlk.xml.CXLExporter;

import org.junit.Assume;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * ImportResourceMod as the program joins it: loaded by the Core with the resource manager (and
 * the profile module it needs), it is asked to add two files of the disk to the local store's
 * top folder; the user accepts them in the add dialog, and the files are then in the store (a
 * CXL file as a map).
 */
public class ImportResourceModTest
{
	private static Core _core;
	/**
	 * The module the requests are sent from.
	 */
	private static Module _me;
	private static File _store;
	private static ObjectId _serverId;
	/**
	 * Every add targets this top folder of the local store.
	 */
	private static ObjectId _rootId;

	@BeforeClass
	public static void startProgram() throws Exception
	{
		File dir = File.createTempFile("importtest", "");
		dir.delete();
		dir.mkdirs();
		// Set before the Core is made, so working files go to the temporary directory.
		System.setProperty("cmap.working.directory", new File(dir, "work").getPath());
		_store = new File(dir, "My Cmaps");
		boolean available;
		try {
			// Catching Throwable also covers linkage errors, for when the class is present but its
			// dependencies are not; a false value makes assumeTrue throw, and JUnit then marks the
			// tests skipped.
			Class.forName("nlk.resourceManager.ResourceManagerMod");
			available = true;
		} catch (Throwable t) {
			available = false;
		}
		Assume.assumeTrue("ResourceManagerMod is in the build", available);

		CMapSettings settings = CMapSettings.getCMapSettings();
		// Roots the store at _store, so listing that folder shows what was added.
		settings.putTransient("server.rootfolder", _store.getPath());
		_core = new Core();
		_core.setAppSettings(settings);
		Vector modules = new Vector();
		modules.addElement("nlk.profile.ProfileMod");
		modules.addElement("nlk.resourceManager.ResourceManagerMod");
		modules.addElement("nlk.importResource.ImportResourceMod");
		_core.loadModules(modules);
		_me = new IdleModule("ImportResourceModTest");

		_serverId = ServerList.getServerList().getLocalServerId();
		// The reply's ResourceInfo gives the id of the local top folder.
		EventSynchronizer es = new EventSynchronizer(_core, _me, new GetLocalInfoEvt(_me), new GetLocalInfoRepEvt(), 30, 1);
		es.go(0L, 17);
		_rootId = ((GetLocalInfoRepEvt)es.getReplyEvent())._resourceInfo.getResourceId();
	}

	/** presses the add dialog's "add all" button once it shows */
	private static Thread acceptAddDialog()
	{
		// The label to look for comes from the dialog bundle's "addAll" entry, not from a literal.
		final String addAll = new I18N("nlk.util.resourceChoosers.encodings.AddDialog").getString("addAll");
		Thread t = new Thread() {
			public void run()
			{
				try {
					// Every 300 ms, posts a scan to the event thread that searches each showing
					// JDialog for that button and clicks it; an interrupt makes sleep throw, the
					// empty catch takes it, and the loop ends.
					while (!isInterrupted()) {
						Thread.sleep(300);
						SwingUtilities.invokeLater(new Runnable() {
							public void run()
							{
								Window[] ws = Window.getWindows();
								for (int i = 0; i < ws.length; i++)
									if (ws[i] instanceof JDialog && ws[i].isShowing()) {
										JButton b = button(ws[i], addAll);
										if (b != null)
											b.doClick();
									}
							}
						});
					}
				} catch (Exception e) {
				}
			}
		};
		// Daemon, so a thread that is never interrupted, for example after a failed request, does
		// not keep the JVM running.
		t.setDaemon(true);
		t.start();
		return t;
	}

	/**
	 * Depth-first search that returns the first JButton whose text equals the given text, or null;
	 * a button with null text just does not match.
	 */
	private static JButton button(Component c, String text)
	{
		if (c instanceof JButton && text.equals(((JButton)c).getText()))
			return (JButton)c;
		if (c instanceof Container) {
			Component[] cs = ((Container)c).getComponents();
			for (int i = 0; i < cs.length; i++) {
				JButton b = button(cs[i], text);
				if (b != null)
					return b;
			}
		}
		return null;
	}

	private static File file(String name, String text) throws Exception
	{
		// Each file gets its own new directory, so names such as readme.txt never clash between
		// calls.
		File dir = File.createTempFile("toadd", "");
		dir.delete();
		dir.mkdirs();
		File f = new File(dir, name);
		FileWriter w = new FileWriter(f);
		w.write(text);
		w.close();
		return f;
	}

	@Test
	public void filesAreAddedToTheStore() throws Exception
	{
		File notes = file("notes.txt", "some notes");
		File page = file("page.html", "<html><body>a page</body></html>");
		Vector entries = new Vector();
		entries.add(new FileSystemEntry(notes, null));
		entries.add(new FileSystemEntry(page, null));

		AddResourcesEvt evt = new AddResourcesEvt(_me);
		evt._folderEntries = entries;
		evt._serverId = _serverId;
		evt._folderId = _rootId;
		evt._showResourceChooser = false;
		evt._resourceLinkMode = false;
		// Started before the request, because the dialog shows while the request is being
		// answered.
		Thread accept = acceptAddDialog();
		EventSynchronizer es = new EventSynchronizer(_core, _me, evt, new AddResourcesRepEvt(), 60, 1);
		es.go(0L, 17);
		AddResourcesRepEvt rep = (AddResourcesRepEvt)es.getReplyEvent();
		// Stops the clicker once the reply is in.
		accept.interrupt();

		// Null exceptions means no file failed, and there is one identity for each of the two
		// files.
		assertNull(rep._exceptions);
		assertEquals(2, rep._resourceIdentities.size());
		String[] stored = _store.list();
		// The names are joined for the failure message and checked by substring, not as exact file
		// names.
		String all = String.join(",", stored);
		assertTrue(all, all.contains("notes"));
		assertTrue(all, all.contains("page"));
	}

	@Test
	public void cxlFileIsAddedAsAMap() throws Exception
	{
		ConceptMap cm = new ConceptMap();
		Concept water = new Concept(cm, "Water");
		Concept ice = new Concept(cm, "ice");
		LinkingPhrase becomes = new LinkingPhrase(cm, "becomes");
		cm.addConceptRef(water);
		cm.addConceptRef(ice);
		cm.addLinkingPhraseRef(becomes);
		cm.addConnectionRef(new Connection(water, becomes, cm));
		cm.addConnectionRef(new Connection(becomes, ice, cm));
		new GraphicalConceptMap(cm);
		// Created empty here, then overwritten by the exporter with the map water, becomes, ice.
		File cxl = file("Water.cxl", "");
		CXLExporter.writeEncodedMap(cm, cxl.getPath(), false, false);
		File text = file("readme.txt", "read me");
		Vector entries = new Vector();
		entries.add(new FileSystemEntry(cxl, null));
		entries.add(new FileSystemEntry(text, null));

		AddResourcesEvt evt = new AddResourcesEvt(_me);
		evt._folderEntries = entries;
		evt._serverId = _serverId;
		evt._folderId = _rootId;
		Thread accept = acceptAddDialog();
		EventSynchronizer es = new EventSynchronizer(_core, _me, evt, new AddResourcesRepEvt(), 60, 1);
		es.go(0L, 17);
		AddResourcesRepEvt rep = (AddResourcesRepEvt)es.getReplyEvent();
		accept.interrupt();

		assertNull(rep._exceptions);
		// the CXL file is stored as a map named without the extension
		assertTrue(String.join(",", _store.list()), new File(_store, "Water.cmap").isFile());
	}

	@Test
	public void folderWhoseChildrenCannotBeListedIsStillListed() throws Exception
	{
		File dir = new File(file("a.txt", "a").getParentFile(), "locked");
		dir.mkdirs();
		// An anonymous File whose listFiles returns null, as java.io.File does when a directory
		// cannot be read.
		File locked = new File(dir.getPath()) {
			public File[] listFiles() { return null; }
		};
		Vector entries = new Vector();
		// The folder itself still gives exactly one entry, although its children cannot be listed.
		ImportResourceMod.getFileSystemEntries(locked, entries, "");
		assertEquals(1, entries.size());
	}
}
