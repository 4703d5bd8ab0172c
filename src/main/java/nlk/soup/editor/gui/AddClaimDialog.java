/*
 * Builds a dialog with three text fields for concept, linking phrase and concept, and Add and
 * Cancel buttons. Add turns the fields into a SoupProposition and closes the dialog; Cancel or
 * closing the window leaves the proposition null. After showDlg returns, the caller reads the
 * result through getProposition.
 */
package nlk.soup.editor.gui;

import core.base.CoreDialog;
import core.base.CoreWnd;
import core.util.CoreOptionPane;
import core.util.I18N;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.GridLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.border.EmptyBorder;
import nlk.exception.InvalidParameterXcp;
import nlk.soup.common.SoupProposition;

/**
 * Asks for a claim to add to a soup: concept, linking phrase, concept. showDlg() returns JOptionPane.OK_OPTION when
 * the user pressed Add with all three filled in.
 */
public class AddClaimDialog extends CoreDialog
{
	public AddClaimDialog(CoreWnd parent, boolean modal)
	{
		// A null parent gives the dialog no owner frame, and the dialog is then placed by
		// setLocationRelativeTo(null).
		super(parent == null ? null : parent.getDialogParentFrame(), modal);
		_parent = parent;
		final I18N i18n = new I18N("nlk.soup.editor.gui.encodings.SoupDialogs");
		setTitle(i18n.getString("addClaimTitle"));
		JPanel fields = new JPanel(new GridLayout(0, 2, 4, 4));
		fields.add(new JLabel(i18n.getString("concept1")));
		fields.add(_concept1);
		fields.add(new JLabel(i18n.getString("linkingPhrase")));
		fields.add(_linkingPhrase);
		fields.add(new JLabel(i18n.getString("concept2")));
		fields.add(_concept2);
		JButton add = new JButton(i18n.getString("add"));
		JButton cancel = new JButton(i18n.getString("cancel"));
		add.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				try
				{
					// The constructor trims each label and throws when any field is blank, so the
					// dialog stays open with a warning and _proposition keeps its earlier value,
					// null until an Add succeeds.
					_proposition = new SoupProposition(_concept1.getText(), _linkingPhrase.getText(), _concept2.getText());
					dispose();
				}
				catch (InvalidParameterXcp x)
				{
					CoreOptionPane.showMessage(AddClaimDialog.this, i18n.getString("addClaimTitle"),
						i18n.getString("claimIncomplete"), CoreOptionPane.WARNING_MESSAGE);
				}
			}
		});
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Clearing the proposition here makes showDlg report CANCEL_OPTION.
				_proposition = null;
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
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
	}

	/** Shows the dialog; @return JOptionPane.OK_OPTION when given, JOptionPane.CANCEL_OPTION when cancelled */
	public int showDlg()
	{
		setLocationRelativeTo(_parent);
		// The call waits for dispose only when the dialog was built modal; a non-modal dialog
		// returns at once, usually with CANCEL_OPTION because nothing has been entered yet.
		setVisible(true);
		return (_proposition != null) ? javax.swing.JOptionPane.OK_OPTION : javax.swing.JOptionPane.CANCEL_OPTION;
	}

	/** @return the claim given, or null */
	public SoupProposition getProposition()
	{
		return _proposition;
	}

	private final CoreWnd _parent;
	private final JTextField _concept1 = new JTextField(16);
	private final JTextField _linkingPhrase = new JTextField(16);
	private final JTextField _concept2 = new JTextField(16);
	private SoupProposition _proposition;
}
