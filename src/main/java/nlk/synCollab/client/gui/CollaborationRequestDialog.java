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
 * Asked when a map the user opens is locked by someone else: request to collaborate with them on
 * it (response 1), open it without collaborating (response 2) or cancel (response 0). The user's
 * name, shown to the other side, is asked here too. The dialog is modal and shows when built.
 */
public class CollaborationRequestDialog extends JDialog
{
	/**
	 * These are the values of getUserResponse. CANCEL is also the value when the window is closed
	 * without a button.
	 */
	public static final int CANCEL = 0;
	public static final int COLLABORATE = 1;
	public static final int OPEN_WITHOUT_COLLABORATION = 2;

	public CollaborationRequestDialog(CMapWnd cmw, CMapSettings settings, String cmapName)
	{
		// The dialog is modal, so setVisible(true) at the end of the constructor blocks until a
		// button or the close box disposes it. The response can be read as soon as the constructor
		// returns.
		super(cmw == null ? null : cmw.getDialogParentFrame(), true);
		I18N i18n = new I18N("nlk.synCollab.client.gui.encodings.CollaborationDialogs");
		setTitle(i18n.getString("requestTitle"));
		UserInfo ui = settings == null ? null : UserInfo.getUserInfo(settings);
		// The field starts with the stored user name, or empty when the settings or the name are
		// missing.
		_nameField = new JTextField(ui == null || ui.getName() == null ? "" : ui.getName(), 20);

		JPanel text = new JPanel(new GridLayout(0, 1));
		text.add(new JLabel(i18n.getString("requestLocked", new Object[] { cmapName })));
		text.add(new JLabel(i18n.getString("requestQuestion")));
		JPanel name = new JPanel(new FlowLayout(FlowLayout.LEFT));
		name.add(new JLabel(i18n.getString("yourName")));
		name.add(_nameField);
		text.add(name);

		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(button(i18n.getString("collaborate"), COLLABORATE));
		buttons.add(button(i18n.getString("openWithoutCollaborating"), OPEN_WITHOUT_COLLABORATION));
		buttons.add(button(i18n.getString("cancel"), CANCEL));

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

	private JButton button(String label, final int response)
	{
		JButton b = new JButton(label);
		b.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// This is set before dispose: setVisible in the constructor returns on dispose,
				// and the caller reads the response right after.
				_response = response;
				dispose();
			}
		});
		return b;
	}

	/** @return the name the user gave */
	public String getUserId()
	{
		// The name is trimmed and may be empty.
		return _nameField.getText().trim();
	}

	/** @return COLLABORATE, OPEN_WITHOUT_COLLABORATION or CANCEL (also when the dialog was closed) */
	public int getUserResponse()
	{
		return _response;
	}

	private JTextField _nameField;
	private int _response = CANCEL;
}
