/*
 * Builds a modal dialog that asks for a user id and a member type, chosen with two radio buttons
 * in one group. Add closes the dialog only when the trimmed id is not empty, and sets _ok. After
 * showDlg returns, the caller reads getUserid and isPermanentMember.
 */
package nlk.soup.editor.gui;

import core.base.CoreDialog;
import core.base.CoreWnd;
import core.util.I18N;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;

/**
 * Asks for a user to add to a soup: the user id and whether a permanent member or a visiting
 * contributor. showDlg() returns JOptionPane.OK_OPTION when the user pressed Add with an id.
 */
public class AddUserDialog extends CoreDialog
{
	public AddUserDialog(CoreWnd parent)
	{
		// The dialog is always modal, so the setVisible call in showDlg blocks until one of the
		// buttons or the window close disposes the dialog.
		super(parent == null ? null : parent.getDialogParentFrame(), true);
		_parent = parent;
		I18N i18n = new I18N("nlk.soup.editor.gui.encodings.SoupDialogs");
		setTitle(i18n.getString("addUserTitle"));
		// Permanent member is preselected, so isPermanentMember returns true unless the visiting
		// radio button is chosen.
		_permanent = new JRadioButton(i18n.getString("permanentMember"), true);
		JRadioButton visiting = new JRadioButton(i18n.getString("visitingContributor"));
		ButtonGroup g = new ButtonGroup();
		g.add(_permanent);
		g.add(visiting);
		JPanel fields = new JPanel(new GridLayout(0, 1, 4, 4));
		fields.add(new JLabel(i18n.getString("userid")));
		fields.add(_userid);
		fields.add(_permanent);
		fields.add(visiting);
		JButton add = new JButton(i18n.getString("add"));
		JButton cancel = new JButton(i18n.getString("cancel"));
		add.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// A blank or all-space id leaves the dialog open without a message; for example, "
				// " trims to an empty string and Add does nothing.
				_ok = getUserid().length() > 0;
				if (_ok)
					dispose();
			}
		});
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				_ok = false;
				dispose();
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(add);
		buttons.add(cancel);
		JPanel content = new JPanel(new BorderLayout(8, 8));
		content.setBorder(new EmptyBorder(10, 10, 10, 10));
		content.add(fields, BorderLayout.CENTER);
		content.add(buttons, BorderLayout.SOUTH);
		getContentPane().add(content);
		getRootPane().setDefaultButton(add);
		// Closing the window skips both listeners, so _ok stays false and showDlg reports
		// CANCEL_OPTION.
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
	}

	/** Shows the dialog; @return JOptionPane.OK_OPTION when given, JOptionPane.CANCEL_OPTION when cancelled */
	public int showDlg()
	{
		setLocationRelativeTo(_parent);
		setVisible(true);
		return (_ok) ? javax.swing.JOptionPane.OK_OPTION : javax.swing.JOptionPane.CANCEL_OPTION;
	}

	public String getUserid()
	{
		return _userid.getText().trim();
	}

	public boolean isPermanentMember()
	{
		return _permanent.isSelected();
	}

	private final CoreWnd _parent;
	private final JTextField _userid = new JTextField(20);
	private final JRadioButton _permanent;
	private boolean _ok = false;
}
