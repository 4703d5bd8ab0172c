/*
 * Builds a two-column form for the settings of a new discussion thread and gives each field's
 * current value through getters, trimming the text ones. The anonymous check box decides which
 * fields are enabled: while it is ticked, the user id, name, password and e-mail fields are
 * disabled and validateFields skips their checks. validateFields returns a message key rather than
 * text.
 */
package nlk.dtclient.gui.panels;

import core.util.I18N;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.JCheckBox;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JPasswordField;
import javax.swing.JTextField;
import nlk.dtclient.gui.components.IntegerTextField;
import nlk.util.UserInfo;

/**
 * The fields of a new discussion thread: its name, how long it and its messages are kept, whether
 * posting needs registration, e-mail notification, and who creates it (anonymous or a user with
 * id, name, password and e-mail).
 */
public class DTInfoPanel extends JPanel
{
	/** E-mail notification kinds, in the order of the choice. */
	public static final int NOTIFY_NONE = 0;
	/**
	 * These values equal the indexes of the choice's items, so getEmailNotification can return the
	 * selected index as it is; reordering the items would change what each value means.
	 */
	public static final int NOTIFY_EACH_MESSAGE = 1;
	public static final int NOTIFY_DAILY = 2;

	public DTInfoPanel(UserInfo userInfo)
	{
		super(new GridBagLayout());
		I18N i18n = new I18N("nlk.dtclient.encodings.DTInfoPanel");
		_name = new JTextField(24);
		_dtExpiration = new IntegerTextField(i18n, 0, 4);
		_messageExpiration = new IntegerTextField(i18n, 0, 4);
		_registration = new JCheckBox(i18n.getString("askForRegistration"));
		_notification = new JComboBox(new String[] { i18n.getString("notifyNone"),
			i18n.getString("notifyEachMessage"), i18n.getString("notifyDaily") });
		_anonymous = new JCheckBox(i18n.getString("anonymous"));
		_userId = new JTextField(16);
		_fullName = new JTextField(24);
		_password = new JPasswordField(16);
		_email = new JTextField(24);
		// Known account details are copied in as defaults, with null parts shown as empty text.
		if (userInfo != null)
		{
			_userId.setText(userInfo.getAccount() == null ? "" : userInfo.getAccount());
			_fullName.setText(userInfo.getName() == null ? "" : userInfo.getName());
			_email.setText(userInfo.getEmail() == null ? "" : userInfo.getEmail());
		}
		_anonymous.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				updateUserFields();
			}
		});
		int row = 0;
		row = addRow(row, i18n.getString("name"), _name);
		row = addRow(row, i18n.getString("dtExpiration"), _dtExpiration);
		row = addRow(row, i18n.getString("messageExpiration"), _messageExpiration);
		row = addRow(row, "", _registration);
		row = addRow(row, i18n.getString("emailNotification"), _notification);
		row = addRow(row, "", _anonymous);
		row = addRow(row, i18n.getString("userId"), _userId);
		row = addRow(row, i18n.getString("fullName"), _fullName);
		row = addRow(row, i18n.getString("password"), _password);
		row = addRow(row, i18n.getString("email"), _email);
		// Brings the user fields in line with the check box's starting state, so the rule holds
		// before any click.
		updateUserFields();
	}

	/**
	 * Each call fills one grid row: the label at the left, then the field in column 1, stretched
	 * horizontally and given all extra width through weightx. It returns the next free row, so the
	 * constructor's chain of calls numbers the rows 0 to 9.
	 */
	private int addRow(int row, String label, java.awt.Component field)
	{
		GridBagConstraints c = new GridBagConstraints();
		c.gridy = row;
		c.insets = new Insets(3, 5, 3, 5);
		c.anchor = GridBagConstraints.WEST;
		add(new JLabel(label), c);
		c.gridx = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.weightx = 1.0;
		add(field, c);
		return row + 1;
	}

	private void updateUserFields()
	{
		boolean named = !_anonymous.isSelected();
		_userId.setEnabled(named);
		_fullName.setEnabled(named);
		_password.setEnabled(named);
		_email.setEnabled(named);
	}

	/** @return the key of the first field that is not filled in as needed, or null */
	public String validateFields()
	{
		// The checks run in field order and stop at the first failure; for example, a blank name
		// returns "errorNoName" even when the user id is blank too.
		if (getDiscussionThreadName().length() == 0)
			return "errorNoName";
		if (!isUserAnonymous() && getUserId().length() == 0)
			return "errorNoUserId";
		// An empty e-mail is accepted; only one that is filled in must pass UserInfo's check.
		if (!isUserAnonymous() && getEmail().length() > 0 && !UserInfo.isEmailAddressValid(getEmail()))
			return "errorBadEmail";
		return null;
	}

	public String getDiscussionThreadName()
	{
		return _name.getText().trim();
	}

	/** @return days the thread is kept; 0: forever */
	public int getDTExpiration()
	{
		return _dtExpiration.getValue();
	}

	/** @return days each message is kept; 0: forever */
	public int getMessageExpiration()
	{
		return _messageExpiration.getValue();
	}

	public boolean askForUserRegistration()
	{
		return _registration.isSelected();
	}

	/** @return NOTIFY_NONE, NOTIFY_EACH_MESSAGE or NOTIFY_DAILY */
	public int getEmailNotification()
	{
		return _notification.getSelectedIndex();
	}

	public boolean isUserAnonymous()
	{
		return _anonymous.isSelected();
	}

	public String getUserId()
	{
		return _userId.getText().trim();
	}

	public String getFullName()
	{
		return _fullName.getText().trim();
	}

	public String getPassword()
	{
		// Built from the field's char array on each call, so it is the password exactly as typed,
		// with no trimming, unlike the other fields.
		return new String(_password.getPassword());
	}

	public String getEmail()
	{
		return _email.getText().trim();
	}

	private final JTextField _name;
	private final IntegerTextField _dtExpiration;
	private final IntegerTextField _messageExpiration;
	private final JCheckBox _registration;
	private final JComboBox _notification;
	private final JCheckBox _anonymous;
	private final JTextField _userId;
	private final JTextField _fullName;
	private final JPasswordField _password;
	private final JTextField _email;
}
