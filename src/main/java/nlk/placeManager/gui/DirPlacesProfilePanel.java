/*
 * Fills a preferences tab with a DirPlacesPanel, loads it from the place manager's enabled and
 * non-enabled directory lists when the dialog opens, and writes both lists back when OK is chosen.
 */
package nlk.placeManager.gui;

import core.base.CoreDialog;
import core.base.Module;
import core.event.ModuleEvt;
import core.util.I18N;
import java.awt.GridBagConstraints;
import nlk.placeManager.PlaceManagerMod;
import nlk.profile.ProfilePanel;

/**
 * The directories-of-places tab of the preferences: which directories are asked for places.
 */
public class DirPlacesProfilePanel extends ProfilePanel {

	private DirPlacesPanel _panel;

	public DirPlacesProfilePanel(Module module) {
		_panel = new DirPlacesPanel(module, new I18N("nlk.placeManager.encodings.PlacesProfilePanel"), null);
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.BOTH;
		// Fill BOTH with weights of 1 lets the panel take all the room the tab gets.
		c.weightx = c.weighty = 1;
		add(_panel, c);
	}

	public void initializeValues(CoreDialog dialog) {
		_panel.setParentDialog(dialog);
		// The panel is cleared before it is filled, so it is loaded afresh each time the dialog
		// opens.
		_panel.clear();
		PlaceManagerMod pm = PlaceManagerMod.getPlaceManager();
		// With no place manager the panel stays empty, and okSelected then saves nothing.
		if (pm != null) {
			_panel.addEnabledDoPs(pm.getDirPlacesInfoList());
			_panel.addNonEnabledDoPs(pm.getNonEnabledDirPlacesInfoList());
		}
	}

	public ModuleEvt okSelected(CoreDialog dialog) throws Exception {
		PlaceManagerMod pm = PlaceManagerMod.getPlaceManager();
		if (pm != null) {
			pm.setDirPlacesInfoList(_panel.getEnabledDoPs());
			pm.setNonEnabledDirPlacesInfoList(_panel.getNonEnabledDoPs());
		}
		return null;
	}
}
