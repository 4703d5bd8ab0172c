/*
 * Asks a first-time user for name, organization, email, account and password in a modal dialog.
 * showDlg makes the dialog visible and blocks until one of the two buttons disposes it. It then
 * returns the _result that the button set, and the caller reads the entered values through the
 * getters. The getters read the fields directly, so they still work after the dialog has been
 * disposed.
 */
package nlk.basic;

import core.util.I18N;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;

/**
 * Greets a first-time user and asks for the user's information: name, organization, email, and
 * the account and password to use.
 */
public class WelcomeDialog extends JDialog {

	private static I18N _i18N = new I18N("nlk.basic.encodings.WelcomeDialog");

	private JTextField _name = new JTextField(25), _org = new JTextField(25),
			_email = new JTextField(25), _account = new JTextField(25);

	private JPasswordField _password = new JPasswordField(25);

	private int _result = 0;

	public WelcomeDialog(Frame owner) {
		// The dialog is modal (third argument true), which is what makes showDlg wait for the
		// user.
		super(owner, _i18N.getString("title"), true);
		JPanel fields = new JPanel(new GridLayout(0, 2, 4, 4));
		fields.add(new JLabel(_i18N.getString("name")));
		fields.add(_name);
		fields.add(new JLabel(_i18N.getString("organization")));
		fields.add(_org);
		fields.add(new JLabel(_i18N.getString("email")));
		fields.add(_email);
		fields.add(new JLabel(_i18N.getString("account")));
		fields.add(_account);
		fields.add(new JLabel(_i18N.getString("password")));
		fields.add(_password);
		getContentPane().setLayout(new BorderLayout());
		getContentPane().add(new JLabel(_i18N.getString("welcomeText")), BorderLayout.NORTH);
		getContentPane().add(fields, BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		JButton ok = new JButton(_i18N.getString("ok"));
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// OK does nothing while the trimmed account or the password is empty. The dialog
				// stays open and _result stays 0, so these two values are always non-empty when
				// showDlg returns 1.
				if (getAccount().length() == 0 || getPassword().length() == 0)
					return;
				_result = 1;
				dispose();
			}
		});
		JButton cancel = new JButton(_i18N.getString("cancel"));
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Cancel, like closing the window, leaves _result at 0.
				_result = 0;
				dispose();
			}
		});
		buttons.add(ok);
		buttons.add(cancel);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		pack();
	}

	/** 1 when the user gave the information, 0 when cancelled. */
	public int showDlg() {
		// On a modal dialog setVisible(true) returns only after the dialog is disposed, so _result
		// already holds the button's choice here.
		setVisible(true);
		return _result;
	}

	public String getName() {
		return _name.getText().trim();
	}

	public String getOrganization() {
		return _org.getText().trim();
	}

	public String getEmail() {
		return _email.getText().trim();
	}

	public String getAccount() {
		return _account.getText().trim();
	}

	public String getPassword() {
		// Unlike the other getters, the password is not trimmed, so leading and trailing spaces
		// are kept.
		return new String(_password.getPassword());
	}
}
