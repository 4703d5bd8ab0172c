package nlk.placeManager.gui;

import javax.swing.JFrame;
import nlk.util.CMapSettings;

/**
 * The PKI settings panel of the security settings: the generic PKI configuration panel.
 */
public class PKIConfigPanel extends GenericPKIConfigPanel {

	public PKIConfigPanel(CMapSettings cmapSettings, JFrame parent) {
		// Adds nothing to the generic panel; the settings and parent go to it as given.
		super(cmapSettings, parent);
	}
}
