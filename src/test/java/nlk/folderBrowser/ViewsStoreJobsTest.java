/*
 * Reuses the program that ViewsStoreTest starts, together with its shared fields, in every test.
 * Resources reach the store through request events that ViewsStoreTest.ask pairs with empty reply
 * events. Swing is driven by finding windows and buttons by type or text, clicking them on the
 * event thread and polling in 100 ms steps until a result shows. The search helpers return null
 * when nothing matches in time, so a dialog that never appears ends as a failed assertion or an
 * exception in the test.
 */
package nlk.folderBrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Dialog;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Enumeration;
import java.util.Vector;
import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.JTable;
import javax.swing.SwingUtilities;
import nlk.base.ExtIcon;
import nlk.base.AliasResource;
import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.ExtVector;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalResourceGroup;
import nlk.base.GraphicalResourceLink;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceGroup;
import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;
import nlk.base.ResourceReference;
import nlk.event.resourceManager.CreateFolderEvt;
import nlk.event.resourceManager.CreateFolderRepEvt;
import nlk.event.resourceManager.SaveResourceEvt;
import nlk.event.resourceManager.SaveResourceRepEvt;
import nlk.linkvalidator.LinkValidator;
import nlk.linkvalidator.LinkValidatorMod;
import nlk.linkvalidator.LinkValidatorWnd;
import nlk.linkvalidator.LinksFinder;
import nlk.linkvalidator.LinksWorkShop;
import nlk.cmap.CMapEditJobsTest;
import nlk.cmap.CMapWnd;
import nlk.linkvalidator.ResourceLinkBuilder;
import nlk.util.CMapCreationHelper;
import nlk.util.FolderFetcher;
import nlk.util.resourceChoosers.EditLinkDialog;
import nlk.util.resourceChoosers.OpenDialog;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Jobs of the Views window on the program started as in ViewsStoreTest: Validate Links finds the
 * links of a stored map, and on a map open in a map window the Link Validator window removes and
 * repoints the links of that window's map; a folder with its maps is copied into another folder,
 * Create Shortcut makes a shortcut that leads to the map, and the properties of a resource being
 * added are confirmed unchanged; Format > Background > Add puts an image of the store behind a
 * map. Needs a display (xvfb-run).
 */
public class ViewsStoreJobsTest {

	/**
	 * Runs once before all the tests, so they share one program and one store, and resources saved
	 * by one test stay there for the others.
	 */
	@BeforeClass
	public static void startTheProgram() throws Exception {
		ViewsStoreTest.startTheProgram();
	}

	@AfterClass
	public static void closeWindows() throws Exception {
		ViewsStoreTest.closeWindows();
	}

	/**
	 * Sends CreateFolderEvt for a folder under parentId, fails on an exception in the reply, and
	 * calls sync so the views take in the new folder before the caller looks for it.
	 */
	static ResourceInfo folder(ObjectId parentId, String name) throws Exception {
		CreateFolderEvt cf = new CreateFolderEvt(ViewsStoreTest._mod);
		cf._serverId = ViewsStoreTest._root.getCachedServerId();
		cf._folderId = parentId;
		cf._folderName = name;
		cf._projectDescription = "";
		cf._owner = cf._creator = "me";
		cf._keywords = new Vector();
		cf._account = cf._password = "guest";
		CreateFolderRepEvt rep = (CreateFolderRepEvt) ViewsStoreTest.ask(cf, new CreateFolderRepEvt());
		assertNull(rep._exception);
		ViewsStoreTest.sync();
		return rep._resourceInfo;
	}

	/** Saves the map into the store's top folder under the name; the stored map's description. */
	static ResourceInfo saveMap(ConceptMap cm, String name) throws Exception {
		// The description is set on the map itself before saving. The reply's ResourceInfo is
		// returned, and callers read its server, folder and resource ids from it.
		ResourceInfo ri = new ResourceInfo(name, "", "me", "me", new MIMEType("x-cmap/x-storable"));
		cm.setResourceInfoRef(ri);
		SaveResourceEvt evt = new SaveResourceEvt(ViewsStoreTest._mod);
		evt._serverId = ViewsStoreTest._root.getCachedServerId();
		evt._folderId = ViewsStoreTest._root.getResourceId();
		evt._resourceInfo = ri;
		evt._resource = cm;
		evt._account = evt._password = "guest";
		SaveResourceRepEvt saved = (SaveResourceRepEvt) ViewsStoreTest.ask(evt, new SaveResourceRepEvt());
		assertNull(saved._exception);
		return saved._resourceInfo;
	}

	@Test
	public void validateLinksReadsTheStoredMapAndFindsItsLinks() throws Exception {
		ResourceInfo page = ViewsStoreTest.save(ViewsStoreTest._root.getResourceId(), "Page");
		ConceptMap cm = new ConceptMap();
		Concept c = new Concept(cm, "web");
		cm.addConceptRef(c);
		ResourceGroup rg = new ResourceGroup();
		// The link names Page by its cached server id, project id and resource id; the finder
		// later reports that resource id back.
		rg.addResourceLinkRef(new ResourceLink(new ResourceReference(page.getCachedServerId(),
				page.getCachedProjectId(), page.getResourceId()), "Page", "", "Page",
				page.getResourceMIMETypeRef(), new Vector()));
		c.addResourceGroupRef(rg);
		ResourceInfo linked = saveMap(cm, "Linked");

		LinkValidatorMod lv = (LinkValidatorMod) ViewsStoreTest._core.getModule("nlk.linkvalidator.LinkValidatorMod");
		LinksWorkShop shop = new LinksWorkShop(lv);
		// run is called directly, so the search happens on this thread and shop holds its result
		// when run returns.
		new LinksFinder(shop, lv, ViewsStoreTest._core, linked).run();
		ResourceLinkBuilder found = shop.getResourceToValidate();
		assertNotNull("the link of the stored map is found", found);
		assertEquals(page.getResourceId(), found.getResRefResId());
	}

	/** A link, drawn in its group of the concept, to a resource that is not in the store. */
	static void link(GraphicalConceptMap gcm, GraphicalResourceGroup grg, ObjectId serverId, String name) throws Exception {
		// New ObjectIds for folder and resource point the link at nothing in the store, so the
		// validator lists it as broken.
		ResourceLink rl = new ResourceLink(new ResourceReference(serverId, new ObjectId(), new ObjectId()),
				name, "", name, new MIMEType("text/plain"), new Vector());
		grg.getResourceGroupRef().addResourceLinkRef(rl);
		GraphicalResourceLink grl = new GraphicalResourceLink(rl, "text/plain");
		grl.setGraphicalResourceGroupRef(grg);
		// The link is added both to the group's model and as a graphical rep in gcm, so the map
		// holds it and draws it.
		rl.addGraphicalRepRef(gcm, grl);
	}

	/**
	 * Tries 100 times, 100 ms apart, about ten seconds in all, and returns the first showing
	 * Dialog that holds a button with this text, or null.
	 */
	static Window dialogWith(String buttonText) throws Exception {
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows())
				if (w instanceof Dialog && w.isShowing() && button(w, buttonText) != null)
					return w;
			Thread.sleep(100);
		}
		return null;
	}

	static void click(final AbstractButton b) throws Exception {
		// invokeLater rather than invokeAndWait, because the click may open a modal dialog whose
		// loop would otherwise hold this thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				b.doClick(0);
			}
		});
	}

	/**
	 * Depth-first search for a JTable that has the text in column 1 of some row, the column pick
	 * reads link names from.
	 */
	static JTable table(Container c, String text) {
		for (Component k : c.getComponents()) {
			if (k instanceof JTable)
				for (int i = 0; i < ((JTable) k).getRowCount(); i++)
					if (text.equals(((JTable) k).getValueAt(i, 1)))
						return (JTable) k;
			// On a hit inside a child container, the search runs a second time to return the table
			// found.
			if (k instanceof Container && table((Container) k, text) != null)
				return table((Container) k, text);
		}
		return null;
	}

	/** Picks the row of a broken link in the Link Validator window, as a click on it does. */
	static void pick(final Container lvw, final String label) throws Exception {
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				JTable t = table(lvw, label);
				for (int i = 0; i < t.getRowCount(); i++)
					if (label.equals(t.getValueAt(i, 1))) {
						// Each matching row is selected and then gets a button-1 press dispatched
						// two pixels inside its name cell, so the table sees a click as it would
						// from a user.
						t.setRowSelectionInterval(i, i);
						Rectangle r = t.getCellRect(i, 1, true);
						t.dispatchEvent(new MouseEvent(t, MouseEvent.MOUSE_PRESSED, System.currentTimeMillis(), 0,
								r.x + 2, r.y + 2, 1, false, MouseEvent.BUTTON1));
					}
			}
		});
	}

	@Test
	public void validateLinksOnAnOpenMapRemovesAndRepointsTheLinksOfItsWindow() throws Exception {
		ResourceInfo goal = ViewsStoreTest.save(ViewsStoreTest._root.getResourceId(), "Goal");
		ConceptMap cm = new ConceptMap();
		GraphicalConceptMap gcm = new GraphicalConceptMap(cm);
		Concept c = new Concept(cm, "rain");
		GraphicalConcept gc = new GraphicalConcept(c);
		c.addGraphicalRepRef(gcm, gc);
		cm.addConceptRef(c);
		ResourceGroup rg = new ResourceGroup();
		c.addResourceGroupRef(rg);
		GraphicalResourceGroup grg = new GraphicalResourceGroup(rg, gc);
		rg.addGraphicalRepRef(gcm, grg);
		link(gcm, grg, goal.getCachedServerId(), "Gone");
		link(gcm, grg, goal.getCachedServerId(), "Lost");
		ResourceInfo map = saveMap(cm, "Broken");
		// openResource shows the stored map in a map window; the loop below finds that window
		// among all CMapWnd instances by its title "Broken".
		assertTrue(FolderFetcher.openResource("Broken", map.getCachedServerId(), map.getCachedProjectId(),
				map.getResourceId(), null, false, ViewsStoreTest._core, ViewsStoreTest._mod));
		CMapWnd wnd = null;
		for (Enumeration e = ViewsStoreTest._core.getAllWndInstances("CMapWnd"); e.hasMoreElements();) {
			CMapWnd w = (CMapWnd) e.nextElement();
			if ("Broken".equals(w.getTitle()))
				wnd = w;
		}
		// The concept is read from the window's map rather than from cm, because the checks at the
		// end concern what the open window holds.
		Concept open = (Concept) wnd.getCMapComponentInFocus().getGraphicalConceptMapRef().getConceptMapRef()
				.getConceptRefs().nextElement();

		// Tools > Validate Links, Search Only: the links found and checked go to the Link Validator window
		LinkValidatorMod lv = (LinkValidatorMod) ViewsStoreTest._core.getModule("nlk.linkvalidator.LinkValidatorMod");
		LinksWorkShop shop = new LinksWorkShop(lv);
		new LinksFinder(shop, lv, ViewsStoreTest._core, map).run();
		// Finding and then validating, both on this thread, fill shop with the links and their
		// status before the window is given it.
		new LinkValidator(shop, lv, ViewsStoreTest._core).run();
		final LinkValidatorWnd lvw = (LinkValidatorWnd) ViewsStoreTest._core.createWnd("LinkValidatorWnd");
		lvw.setVisible(true);
		lvw.setParams(shop, lv, ViewsStoreTest._core);
		ViewsStoreTest.sync();

		pick(lvw, "Gone");
		click(button(lvw, "Remove Link"));
		// Remove Link asks for confirmation in a dialog, which is found by its Remove button.
		click(button(dialogWith("Remove"), "Remove"));
		ViewsStoreTest.sync();

		pick(lvw, "Lost");
		click(button(lvw, "Choose..."));
		// Choose... opens an OpenDialog; selecting Goal and clicking Open repoints the picked link
		// to that map.
		Window dlg = showing(OpenDialog.class);
		choose(dlg, "Goal");
		click(button(dlg, "Open"));
		ViewsStoreTest.sync();

		// the open window's map lost "Gone", and "Lost" leads to the map chosen
		Vector names = new Vector();
		ResourceLink lost = null;
		// Walks every link in every group of the concept; lost ends as the last one, which is the
		// only one when the names read [Lost].
		for (Enumeration eg = open.getResourceGroupRefs(); eg.hasMoreElements();)
			for (Enumeration el = ((ResourceGroup) eg.nextElement()).getResourceLinkRefs(); el.hasMoreElements();) {
				lost = (ResourceLink) el.nextElement();
				names.add(lost.getResourceName());
			}
		assertEquals("[Lost]", names.toString());
		assertEquals(goal.getResourceId(), lost.getResourceReferenceRef().getResourceId());
	}

	@Test
	public void aFolderWithItsMapsIsCopiedIntoAnotherFolder() throws Exception {
		ResourceInfo src = folder(ViewsStoreTest._root.getResourceId(), "Src");
		ViewsStoreTest.save(src.getResourceId(), "One");
		ViewsStoreTest.save(src.getResourceId(), "Two");
		ResourceInfo dst = folder(ViewsStoreTest._root.getResourceId(), "Dst");
		Vector nodes = new Vector();
		nodes.add(ViewsStoreTest.child(ViewsStoreTest._mod._rootNodeMyView, "Src"));
		// The Src node is taken from My view and copied into the Dst folder; the check is made on
		// disk, where the store keeps each folder as a directory and each map as a file named
		// after it with .cmap.
		ViewsStoreTest._mod._fbHelper.copyNodes(nodes, dst, "", false, null, true);
		File copy = new File(new File(ViewsStoreTest._store, "Dst"), "Src");
		assertTrue(new File(copy, "One.cmap").isFile());
		assertTrue(new File(copy, "Two.cmap").isFile());
	}

	@Test
	public void createShortcutMakesBesideTheMapAnAliasThatLeadsToIt() throws Exception {
		ResourceInfo map = ViewsStoreTest.save(ViewsStoreTest._root.getResourceId(), "Sky");
		final ViewNode node = ViewsStoreTest.child(ViewsStoreTest._mod._rootNodeMyView, "Sky");
		// (an error would wait in a dialog: the test goes on without it)
		Thread t = new Thread() {
			public void run() {
				ViewsStoreTest._mod._fbHelper.createShortcut(node, node);
			}
		};
		// As a daemon joined for at most 30 seconds, the thread cannot keep the JVM alive or hold
		// up the test past that time.
		t.setDaemon(true);
		t.start();
		t.join(30000);
		FolderFetcher ff = new FolderFetcher(ViewsStoreTest._core, ViewsStoreTest._mod);
		ResourceInfo alias = null;
		// The shortcut is looked for in the table of contents of the map's own folder by the major
		// MIME type x-nlk-alias; if several match, the last one is kept.
		Vector toc = ff.getFolderTOC(map.getCachedServerId(), map.getCachedProjectId(), "guest", "guest", null);
		for (int i = 0; i < toc.size(); i++)
			if (((ResourceInfo) toc.elementAt(i)).getResourceMIMETypeRef().getMajorType().equals("x-nlk-alias"))
				alias = (ResourceInfo) toc.elementAt(i);
		assertNotNull("the shortcut is in the map's folder", alias);
		// The alias stores its target location as an ExtVector, and reading it as an AliasResource
		// must give the map's resource id.
		assertTrue(alias.get(ResourceInfo.ALIAS_TARGET_LOCATION_KEY) instanceof ExtVector);
		AliasResource a = ff.getAliasResource(alias.getCachedServerId(), alias.getCachedProjectId(), alias.getResourceId());
		assertEquals(map.getResourceId(), a.getTargetResourceIdRef());
	}

	/**
	 * Depth-first search by exact button text; a hit inside a child container is searched a second
	 * time to return it, and null means no match.
	 */
	static AbstractButton button(Container c, String text) {
		for (Component k : c.getComponents()) {
			if (k instanceof AbstractButton && text.equals(((AbstractButton) k).getText()))
				return (AbstractButton) k;
			if (k instanceof Container && button((Container) k, text) != null)
				return button((Container) k, text);
		}
		return null;
	}

	@Test
	public void thePropertiesOfAnImageBeingAddedAreConfirmedUnchanged() throws Exception {
		// as Add Resources... describes an image file
		final ResourceInfo ri = new ResourceInfo("pic", "pic.png", "", "undefined", "undefined",
				new MIMEType("image", "x-png"));
		final Object[] result = new Object[1];
		// editResourceProperties shows a modal dialog and returns only when it closes, so it runs
		// through invokeLater and leaves its result, or any Throwable, in result[0] for this
		// thread.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				try {
					result[0] = EditLinkDialog.editResourceProperties(ri, true, false, null, ViewsStoreTest._wnd);
				} catch (Throwable t) {
					result[0] = t;
				}
			}
		});
		Window dlg = showing(EditLinkDialog.class);
		assertNotNull(dlg);
		final AbstractButton ok = button(dlg, "OK");
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				ok.doClick(0);
			}
		});
		// the dialog's call returns once its modal loop ends, after the click
		for (int i = 0; i < 50 && result[0] == null; i++)
			Thread.sleep(100);
		// Only the call's Boolean.TRUE passes; a Throwable or an unfinished call leaving null
		// fails the equality.
		assertEquals(Boolean.TRUE, result[0]);
	}

	/** Selects in the open dialog's list, once it is filled, the entry whose name starts with the text. */
	static void choose(Window dlg, final String start) throws Exception {
		// Waits up to about five seconds for the list to fill, then selects on the event thread;
		// if several entries start with the text, the last one stays selected.
		final JList list = ((OpenDialog) dlg).getResourceChooser().getViewerComponent();
		for (int i = 0; i < 50 && list.getModel().getSize() == 0; i++)
			Thread.sleep(100);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				for (int i = 0; i < list.getModel().getSize(); i++)
					if (String.valueOf(list.getModel().getElementAt(i)).startsWith(start))
						list.setSelectedIndex(i);
			}
		});
	}

	/**
	 * Tries 100 times, 100 ms apart, and returns the first showing window of the given class, or
	 * null.
	 */
	static Window showing(Class type) throws Exception {
		for (int i = 0; i < 100; i++) {
			for (Window w : Window.getWindows())
				if (type.isInstance(w) && w.isShowing())
					return w;
			Thread.sleep(100);
		}
		return null;
	}

	@Test
	public void formatBackgroundAddFromTheMenuBarPutsTheChosenImageBehindTheMap() throws Exception {
		File png = File.createTempFile("sun", ".png");
		// A 40 by 30 image is written to a temporary PNG and saved through _url, so the store
		// reads the file instead of a resource object.
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
		ResourceInfo ri = new ResourceInfo("Sun", "", "me", "me", new MIMEType("image", "x-png"));
		SaveResourceEvt evt = new SaveResourceEvt(ViewsStoreTest._mod);
		evt._serverId = ViewsStoreTest._root.getCachedServerId();
		evt._folderId = ViewsStoreTest._root.getResourceId();
		evt._resourceInfo = ri;
		evt._url = png.toURI().toURL();
		evt._account = evt._password = "guest";
		assertNull(((SaveResourceRepEvt) ViewsStoreTest.ask(evt, new SaveResourceRepEvt()))._exception);

		CMapCreationHelper.createAndShowNewCMap(null, ViewsStoreTest._core, null, null);
		CMapWnd wnd = (CMapWnd) showing(CMapWnd.class);
		final JMenuItem add = CMapEditJobsTest.menuItem(wnd.getJMenuBar(), "Format", "Background", "Add");
		// The menu click opens a modal chooser, so it goes through invokeLater while this thread
		// waits for the dialog.
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				add.doClick(0);
			}
		});
		Window dlg = showing(OpenDialog.class);
		assertNotNull("the image chooser shows", dlg);
		choose(dlg, "Sun");
		final AbstractButton open = button(dlg, "Open");
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				open.doClick(0);
			}
		});
		Object bg = null;
		// Polls for about ten seconds for the bitmap under the style sheet key; an icon width of
		// 40 ties it to the image saved above.
		for (int i = 0; i < 100 && bg == null; i++) {
			Thread.sleep(100);
			bg = wnd.getCMapComponentInFocus().getGraphicalConceptMapRef().getStyleSheet()
					.get("nlk.base.graphicalconceptmap.background.bitmap");
		}
		assertEquals(40, ((ExtIcon) bg).getIconWidth());
	}
}
