/*
 * Shows the stored user information as a profile panel that edits it. When the dialog opens,
 * initializeValues fills the five fields from the UserInfo read from the settings. When the user
 * clicks OK, okSelected builds a new UserInfo from the fields and stores it back, so the stored
 * record always reflects what the panel shows at that moment.
 */
package nlk.basic;

import core.base.CoreDialog;
import core.base.Module;
import core.event.ModuleEvt;
import core.util.I18N;
import java.awt.GridBagConstraints;
import java.awt.GridLayout;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import nlk.profile.ProfilePanel;
import nlk.util.CMapSettings;
import nlk.util.UserInfo;

/**
 * The user information tab of the preferences: name, organization, email, account and password.
 */
public class UserInfoProfilePanel extends ProfilePanel {

	private static I18N _i18N = new I18N("nlk.basic.encodings.WelcomeDialog");

	private CMapSettings _settings;

	private JTextField _name = new JTextField(25), _org = new JTextField(25),
			_email = new JTextField(25), _account = new JTextField(25);

	private JPasswordField _password = new JPasswordField(25);

	public UserInfoProfilePanel(Module module, CMapSettings settings) {
		_settings = settings;
		JPanel p = new JPanel(new GridLayout(0, 2, 4, 4));
		p.add(new JLabel(_i18N.getString("name")));
		p.add(_name);
		p.add(new JLabel(_i18N.getString("organization")));
		p.add(_org);
		p.add(new JLabel(_i18N.getString("email")));
		p.add(_email);
		p.add(new JLabel(_i18N.getString("account")));
		p.add(_account);
		p.add(new JLabel(_i18N.getString("password")));
		p.add(_password);
		add(p, new GridBagConstraints());
	}

	public void initializeValues(CoreDialog dialog) {
		UserInfo ui = UserInfo.getUserInfo(_settings);
		// When the settings hold no user information, the fields are left unchanged rather than
		// cleared.
		if (ui == null)
			return;
		_name.setText(ui.getName());
		_org.setText(ui.getOrganization());
		_email.setText(ui.getEmail());
		_account.setText(ui.getAccount());
		// The stored password is put into the masked field, so leaving the field untouched on OK
		// keeps the same password.
		_password.setText(ui.getPassword());
	}

	public ModuleEvt okSelected(CoreDialog dialog) throws Exception {
		// All fields except the password are trimmed. The password is taken exactly as typed. The
		// new record replaces the stored one as a whole, so a field the user emptied is saved as
		// empty.
		UserInfo.setUserInfo(new UserInfo(_name.getText().trim(), _org.getText().trim(),
				_email.getText().trim(), _account.getText().trim(),
				new String(_password.getPassword())), _settings);
		return null;
	}
}
