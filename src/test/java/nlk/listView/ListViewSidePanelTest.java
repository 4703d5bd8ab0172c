/*
 * Loads ListViewMod into a Core and builds a two-concept map, giving each concept a graphical
 * representation in one graphical map, inside a CMapWnd. It posts the side-panel-created event for
 * that window, so that the module adds its List View panel. The test then finds the panel's
 * concept table. The table is empty until the List View's side button is clicked, and afterwards
 * it lists both concepts.
 */
package nlk.listView;

import static org.junit.Assert.assertEquals;

import core.base.Core;
import core.base.IdleModule;

import java.awt.Component;
import java.awt.Container;
import java.io.File;
import java.util.Vector;

import javax.swing.JTable;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.MIMEType;
import nlk.base.ResourceInfo;
import nlk.cmap.CMapWnd;
import nlk.cmapSidePanel.CMapSidePanel;
import nlk.event.cmapSidePanel.CMapSidePanelCreatedEvt;
import nlk.listView.gui.ConceptTable;
import nlk.util.CMapComponent;
import nlk.util.CMapSettings;

import org.junit.Test;

/**
 * ListViewMod as the Core loads it: the List View added to a map window's side panel lists the
 * map's concepts once its side button is clicked.
 */
public class ListViewSidePanelTest
{
	/**
	 * Depth-first search of the component tree; it returns the first ConceptTable found, or null
	 * if the tree has none.
	 */
	private static JTable conceptTable(Component c)
	{
		if (c instanceof ConceptTable)
			return (JTable)c;
		if (c instanceof Container)
			for (int i = 0; i < ((Container)c).getComponentCount(); i++) {
				JTable t = conceptTable(((Container)c).getComponent(i));
				if (t != null)
					return t;
			}
		return null;
	}

	@Test
	public void clickingTheSideButtonFillsTheListView() throws Exception
	{
		File dir = File.createTempFile("listviewtest", "");
		dir.delete();
		dir.mkdirs();
		// Keeps the settings' working files inside the temporary folder.
		System.setProperty("cmap.working.directory", new File(dir, "work").getPath());
		Core core = new Core();
		core.setAppSettings(CMapSettings.getCMapSettings());
		Vector modules = new Vector();
		modules.addElement("nlk.listView.ListViewMod");
		core.loadModules(modules);

		ConceptMap cm = new ConceptMap();
		// Each concept is registered both in the map and as a graphical node of gcm, the map that
		// the window's component shows.
		cm.setResourceInfoRef(new ResourceInfo(cm, "Plants", "", "", "", new MIMEType("x-cmap", "x-storable")));
		GraphicalConceptMap gcm = new GraphicalConceptMap(cm);
		String[] labels = { "plants", "sun" };
		for (int i = 0; i < labels.length; i++) {
			Concept c = new Concept(labels[i]);
			GraphicalConcept gc = new GraphicalConcept(c);
			cm.addConceptRef(c);
			gc.setGraphicalConceptMapRef(gcm);
			c.addGraphicalRepRef(gcm, gc);
		}
		CMapWnd wnd = new CMapWnd(core);
		// The component is set directly on the window instead of being built from a stored
		// resource.
		wnd._cmc = new CMapComponent(gcm);
		// the side panel as CMapSidePanelMod gives it to the window
		IdleModule sidePanelMod = new IdleModule("side panel");
		CMapSidePanel sp = new CMapSidePanel(wnd, sidePanelMod);
		// Posting this event is what makes ListViewMod add its panel to the side panel.
		core.postModuleEvt(new CMapSidePanelCreatedEvt(sidePanelMod, wnd, sp));
		JTable concepts = conceptTable(sp.getSidePanelButton(ListViewMod.LIST_VIEW_PANEL_TYPE).getSideButtonComponent());
		// Before any click the table has no rows, so the rows checked below come from the click.
		assertEquals(0, concepts.getRowCount());

		// the List View's side button is clicked
		sp.sideButtonMouseClicked(ListViewMod.LIST_VIEW_PANEL_TYPE);
		assertEquals(2, concepts.getRowCount());
		wnd.dispose();
	}
}
