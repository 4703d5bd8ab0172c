package nlk.folderBrowser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Vector;
import javax.imageio.ImageIO;
import javax.swing.AbstractButton;
import javax.swing.JList;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;
import nlk.base.ExtIcon;
import nlk.base.AliasResource;
import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.ExtVector;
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
import nlk.linkvalidator.LinkValidatorMod;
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
 * links of a stored map, a folder with its maps is copied into another folder, Create Shortcut
 * makes a shortcut that leads to the map, and the properties of a resource being added are
 * confirmed unchanged; Format > Background > Add puts an image of the store behind a map. Needs
 * a display (xvfb-run).
 */
public class ViewsStoreJobsTest {

	@BeforeClass
	public static void startTheProgram() throws Exception {
		ViewsStoreTest.startTheProgram();
	}

	@AfterClass
	public static void closeWindows() throws Exception {
		ViewsStoreTest.closeWindows();
	}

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

	@Test
	public void validateLinksReadsTheStoredMapAndFindsItsLinks() throws Exception {
		ResourceInfo page = ViewsStoreTest.save(ViewsStoreTest._root.getResourceId(), "Page");
		ConceptMap cm = new ConceptMap();
		Concept c = new Concept(cm, "web");
		cm.addConceptRef(c);
		ResourceGroup rg = new ResourceGroup();
		rg.addResourceLinkRef(new ResourceLink(new ResourceReference(page.getCachedServerId(),
				page.getCachedProjectId(), page.getResourceId()), "Page", "", "Page",
				page.getResourceMIMETypeRef(), new Vector()));
		c.addResourceGroupRef(rg);
		ResourceInfo ri = new ResourceInfo("Linked", "", "me", "me", new MIMEType("x-cmap/x-storable"));
		cm.setResourceInfoRef(ri);
		SaveResourceEvt evt = new SaveResourceEvt(ViewsStoreTest._mod);
		evt._serverId = ViewsStoreTest._root.getCachedServerId();
		evt._folderId = ViewsStoreTest._root.getResourceId();
		evt._resourceInfo = ri;
		evt._resource = cm;
		evt._account = evt._password = "guest";
		SaveResourceRepEvt saved = (SaveResourceRepEvt) ViewsStoreTest.ask(evt, new SaveResourceRepEvt());
		assertNull(saved._exception);

		LinkValidatorMod lv = (LinkValidatorMod) ViewsStoreTest._core.getModule("nlk.linkvalidator.LinkValidatorMod");
		LinksWorkShop shop = new LinksWorkShop(lv);
		new LinksFinder(shop, lv, ViewsStoreTest._core, saved._resourceInfo).run();
		ResourceLinkBuilder found = shop.getResourceToValidate();
		assertNotNull("the link of the stored map is found", found);
		assertEquals(page.getResourceId(), found.getResRefResId());
	}

	@Test
	public void aFolderWithItsMapsIsCopiedIntoAnotherFolder() throws Exception {
		ResourceInfo src = folder(ViewsStoreTest._root.getResourceId(), "Src");
		ViewsStoreTest.save(src.getResourceId(), "One");
		ViewsStoreTest.save(src.getResourceId(), "Two");
		ResourceInfo dst = folder(ViewsStoreTest._root.getResourceId(), "Dst");
		Vector nodes = new Vector();
		nodes.add(ViewsStoreTest.child(ViewsStoreTest._mod._rootNodeMyView, "Src"));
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
		t.setDaemon(true);
		t.start();
		t.join(30000);
		FolderFetcher ff = new FolderFetcher(ViewsStoreTest._core, ViewsStoreTest._mod);
		ResourceInfo alias = null;
		Vector toc = ff.getFolderTOC(map.getCachedServerId(), map.getCachedProjectId(), "guest", "guest", null);
		for (int i = 0; i < toc.size(); i++)
			if (((ResourceInfo) toc.elementAt(i)).getResourceMIMETypeRef().getMajorType().equals("x-nlk-alias"))
				alias = (ResourceInfo) toc.elementAt(i);
		assertNotNull("the shortcut is in the map's folder", alias);
		assertTrue(alias.get(ResourceInfo.ALIAS_TARGET_LOCATION_KEY) instanceof ExtVector);
		AliasResource a = ff.getAliasResource(alias.getCachedServerId(), alias.getCachedProjectId(), alias.getResourceId());
		assertEquals(map.getResourceId(), a.getTargetResourceIdRef());
	}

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
		ViewsStoreTest.sync();
		assertEquals(Boolean.TRUE, result[0]);
	}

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
		SwingUtilities.invokeLater(new Runnable() {
			public void run() {
				add.doClick(0);
			}
		});
		Window dlg = showing(OpenDialog.class);
		assertNotNull("the image chooser shows", dlg);
		final JList list = ((OpenDialog) dlg).getResourceChooser().getViewerComponent();
		for (int i = 0; i < 50 && list.getModel().getSize() == 0; i++)
			Thread.sleep(100);
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				for (int i = 0; i < list.getModel().getSize(); i++)
					if (String.valueOf(list.getModel().getElementAt(i)).startsWith("Sun"))
						list.setSelectedIndex(i);
			}
		});
		final AbstractButton open = button(dlg, "Open");
		SwingUtilities.invokeAndWait(new Runnable() {
			public void run() {
				open.doClick(0);
			}
		});
		Object bg = null;
		for (int i = 0; i < 100 && bg == null; i++) {
			Thread.sleep(100);
			bg = wnd.getCMapComponentInFocus().getGraphicalConceptMapRef().getStyleSheet()
					.get("nlk.base.graphicalconceptmap.background.bitmap");
		}
		assertEquals(40, ((ExtIcon) bg).getIconWidth());
	}
}
