/*
 * Lets the user view and change the single setting "cloud.email.address" on a profile panel. When
 * the dialog opens, initializeValues copies the stored value into the text field. When the user
 * clicks OK, okSelected writes the trimmed text back to the same settings object given to the
 * constructor.
 */
package nlk.basic;

import core.base.Core;
import core.base.CoreDialog;
import core.base.Module;
import core.event.ModuleEvt;
import core.util.I18N;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import nlk.util.CMapSettings;
import nlk.profile.ProfilePanel;

/**
 * The directory user tab of the preferences: the email address the user is known by in the cloud
 * directory ("cloud.email.address").
 */
public class DirectoryUserProfilePanel extends ProfilePanel {

	private static I18N _i18N = new I18N("nlk.basic.encodings.WelcomeDialog");

	private CMapSettings _settings;

	private JTextField _email = new JTextField(25);

	public DirectoryUserProfilePanel(Core core, Module module, CMapSettings settings) {
		_settings = settings;
		JPanel p = new JPanel(new GridLayout(0, 2, 4, 4));
		p.add(new JLabel(_i18N.getString("directoryEmail")));
		p.add(_email);
		add(p, new GridBagConstraints());
	}

	public void initializeValues(CoreDialog dialog) {
		Object v = _settings.get("cloud.email.address");
		// A missing key is shown as an empty field, not as the text "null".
		_email.setText(v != null ? v.toString() : "");
	}

	public ModuleEvt okSelected(CoreDialog dialog) throws Exception {
		String e = _email.getText().trim();
		// Blank input, including input that is only spaces, removes the key instead of storing an
		// empty address.
		if (e.length() == 0)
			_settings.remove("cloud.email.address");
		else
			_settings.put("cloud.email.address", e);
		return null;
	}
}
