/*
 * Puts two preference panels side by side as tabs: a private places panel and a connection
 * settings panel, both built from the same module and settings. The places panel is given the
 * settings panel, so the two share state. Opening the dialog fills both panels, and OK applies
 * them in a fixed order.
 */
package nlk.placeManager.gui;

import core.base.CoreDialog;
import core.base.Module;
import core.event.ModuleEvt;
import core.util.I18N;
import java.awt.BorderLayout;
import java.awt.GridBagConstraints;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;
import nlk.profile.ProfilePanel;
import nlk.util.CMapSettings;

/**
 * The places tab of the preferences: the private places and the connection settings.
 */
public class PlacesProfilePanel extends ProfilePanel {

	private SettingsProfilePanel _settings;

	private PrivatePlacesProfilePanel _places;

	public PlacesProfilePanel(Module module, CMapSettings settings) {
		I18N i18n = new I18N("nlk.placeManager.encodings.PlacesProfilePanel");
		_settings = new SettingsProfilePanel(module, settings);
		// The places panel is built after the settings panel because it takes a reference to it.
		_places = new PrivatePlacesProfilePanel(module, settings, _settings);
		JTabbedPane tabs = new JTabbedPane();
		tabs.addTab(i18n.getString("placesTab"), _places);
		tabs.addTab(i18n.getString("settingsTab"), _settings);
		GridBagConstraints c = new GridBagConstraints();
		c.fill = GridBagConstraints.BOTH;
		c.weightx = c.weighty = 1;
		// The fill and the weights of 1 let the tab pane take all the room of this panel's grid
		// bag.
		add(tabs, c);
	}

	public void initializeValues(CoreDialog dialog) {
		_places.initializeValues(dialog);
		_settings.initializeValues(dialog);
	}

	/** Applies the settings, then the places; the places' event is the one posted. */
	public ModuleEvt okSelected(CoreDialog dialog) throws Exception {
		// If the settings panel throws, the places panel is not applied and the exception reaches
		// the caller. The event the settings panel returns is dropped.
		_settings.okSelected(dialog);
		return _places.okSelected(dialog);
	}
}
