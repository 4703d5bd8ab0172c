/*
 * The AddDialog is driven through its own Swing controls over a stub FolderFetcher whose
 * getLocalInfo always throws. The test shows the resource list, adds the first listed entry, then
 * polls until "addAll" is enabled before pressing it and counting the selected resources. Clicks
 * run on the event thread through invokeAndWait so each finishes before the next lookup. Static
 * dialog fields are reset afterwards so later dialogs do not start in advanced mode or at a
 * remembered location.
 */
package nlk.util.resourceChoosers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import core.base.CoreWnd;
import core.util.I18N;
import core.util.ProgressReporter;

import java.awt.Component;
import java.awt.Container;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.SwingUtilities;

import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.util.FolderFetcher;

import org.junit.Test;

/** The add dialog with a browser, in advanced mode, over a stubbed folder fetcher. */
public class AddDialogTest {

	/**
	 * Fixed resources form a two-level tree: top and sub are project folders, and map is a concept
	 * map.
	 */
	static final ResourceInfo top = new ResourceInfo("top", "", "me", "me", new MIMEType("x-nlk-project/x-binary"));
	static final ResourceInfo sub = new ResourceInfo("sub", "", "me", "me", new MIMEType("x-nlk-project/x-binary"));
	static final ResourceInfo map = new ResourceInfo("map", "", "me", "me", new MIMEType("x-cmap/x-storable"));

	/** a fetcher that cannot tell the local root: top holds sub, sub holds map */
	static class NoLocalInfo extends FolderFetcher {
		NoLocalInfo() {
			super(null, null);
		}
		public ResourceInfo getLocalInfo() throws Exception {
			throw new Exception("no local info");
		}
		public Vector getFolderTOC(ObjectId serverId, ObjectId folderId, String userName,
				String password, ProgressReporter progressReporter) {
			Vector v = new Vector();
			// A listing of top yields [sub], and a listing of any other folder, sub included,
			// yields [map].
			v.addElement(folderId.equals(top.getResourceId()) ? sub : map);
			return v;
		}
		public String getKnowledgeModelPathStr(ObjectId serverId, ObjectId projectId,
				ObjectId resourceId, boolean withHomeDirectory) {
			return "";
		}
	}

	/**
	 * Depth-first search returning the first component of the given type whose label or button
	 * text equals text, or the first of that type when text is null. A non-null text is read as
	 * button text for anything that is not a JLabel.
	 */
	static Component find(Component c, Class type, String text) {
		if (type.isInstance(c) && (text == null || text.equals(c instanceof JLabel
				? ((JLabel) c).getText() : ((AbstractButton) c).getText())))
			return c;
		if (c instanceof Container)
			for (Component child : ((Container) c).getComponents()) {
				Component found = find(child, type, text);
				if (found != null)
					return found;
			}
		return null;
	}

	@Test
	public void aFolderAddedToTheListWithoutLocalRootInfoIsLoaded() throws Exception {
		I18N i18n = new I18N("nlk.util.resourceChoosers.encodings.AddDialog");
		final AddDialog dlg = new AddDialog(new NoLocalInfo(), null, false, false, "",
				(CoreWnd) null, new ViewEntry(top), null, true);
		try {
			// the button beside "show resource list" shows the link table
			final Component show = find(dlg.getContentPane(), JLabel.class, i18n.getString("showResourceList"));
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					((AbstractButton) show.getParent().getComponent(0)).doClick();
				}
			});
			// The first JList in the content pane is taken as the link viewer.
			final JList viewer = (JList) find(dlg.getContentPane(), JList.class, null);
			final AbstractButton addToList = (AbstractButton) find(dlg.getContentPane(),
					AbstractButton.class, i18n.getString("addtolist"));
			final AbstractButton addAll = (AbstractButton) find(dlg.getContentPane(),
					AbstractButton.class, i18n.getString("addAll"));
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					viewer.setSelectedIndex(0);
					addToList.doClick();
				}
			});
			// Waits up to 100 times 100 ms, about ten seconds, for the folder's entries to enable
			// "addAll".
			for (int i = 0; i < 100 && !addAll.isEnabled(); i++)
				Thread.sleep(100);
			assertTrue("the folder's entries are listed", addAll.isEnabled());
			SwingUtilities.invokeAndWait(new Runnable() {
				public void run() {
					addAll.doClick();
				}
			});
			// the folder itself and the map in it
			assertEquals(2, dlg.getSelectedResources().size());
		}
		finally {
			// These statics outlive the dialog, so they are reset even when an assertion fails.
			AddDialog._advanced = false;
			AddDialog._lastLocation = null;
			dlg.dispose();
		}
	}
}
