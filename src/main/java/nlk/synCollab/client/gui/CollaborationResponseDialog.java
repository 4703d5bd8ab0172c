package nlk.synCollab.client.gui;

import core.util.I18N;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import nlk.cmap.CMapWnd;
import nlk.util.CMapSettings;
import nlk.util.UserInfo;

/**
 * Asked when another user requests to collaborate on a map this user holds: accept or deny. The
 * user's name, shown to the other side, is asked here too. The dialog is modal and shows when
 * built; closing it denies.
 */
public class CollaborationResponseDialog extends JDialog
{
	/**
	 * These are the values of getUserResponse. DENIED is also returned when the dialog is closed
	 * without a button.
	 */
	public static final String ACCEPTED = "collaboration_accepted";
	public static final String DENIED = "collaboration_denied";

	/**
	 * @param forCompatibilityPurposes the request comes again because the first one was made by an
	 *                                 incompatible client; the text says so
	 */
	public CollaborationResponseDialog(CMapWnd cmw, CMapSettings settings, String mapName,
	                                   String requestingClientName, boolean forCompatibilityPurposes)
	{
		// The dialog is modal, so setVisible(true) at the end of the constructor blocks until a
		// button or the close box disposes it. The response is ready when the constructor returns.
		super(cmw == null ? null : cmw.getDialogParentFrame(), true);
		I18N i18n = new I18N("nlk.synCollab.client.gui.encodings.CollaborationDialogs");
		setTitle(i18n.getString("responseTitle"));
		UserInfo ui = settings == null ? null : UserInfo.getUserInfo(settings);
		// The field starts with the stored user name, or empty when the settings or the name are
		// missing.
		_nameField = new JTextField(ui == null || ui.getName() == null ? "" : ui.getName(), 20);

		JPanel text = new JPanel(new GridLayout(0, 1));
		text.add(new JLabel(i18n.getString("responseRequest", new Object[] { requestingClientName, mapName })));
		// The extra line appears only for a request that comes again for compatibility.
		if (forCompatibilityPurposes)
			text.add(new JLabel(i18n.getString("responseCompatibility")));
		JPanel name = new JPanel(new FlowLayout(FlowLayout.LEFT));
		name.add(new JLabel(i18n.getString("yourName")));
		name.add(_nameField);
		text.add(name);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(button(i18n.getString("accept"), ACCEPTED));
		buttons.add(button(i18n.getString("deny"), DENIED));

		JPanel content = new JPanel(new BorderLayout(10, 10));
		content.setBorder(new EmptyBorder(10, 10, 10, 10));
		content.add(text, BorderLayout.CENTER);
		content.add(buttons, BorderLayout.SOUTH);
		setContentPane(content);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
		setLocationRelativeTo(getOwner());
		setVisible(true);
	}

	private JButton button(String label, final String response)
	{
		JButton b = new JButton(label);
		b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// This is set before dispose, because the caller reads the response as soon as the
				// modal dialog closes.
				_response = response;
				dispose();
			}
		});
		return b;
	}

	/** @return the name the user gave */
	public String getUserId()
	{
		return _nameField.getText().trim();
	}

	/** @return ACCEPTED or DENIED */
	public Object getUserResponse()
	{
		// The return type is Object, but the value is always one of the two String constants.
		return _response;
	}

	private JTextField _nameField;
	private String _response = DENIED;
}
