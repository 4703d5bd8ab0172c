/*
 * Dialog holding a DTInfoPanel with Create and Cancel buttons. Create runs the panel's validation
 * and closes only when it finds no problem; afterwards the caller reads the result through
 * getReturnStatus and the entered fields through getDTInfoPanelRef. _status starts as CANCEL, so
 * closing the window by any other route also reports CANCEL.
 */
package nlk.dtclient.gui.windows;

import core.base.CoreDialog;
import core.base.CoreWnd;
import core.util.CoreOptionPane;
import core.util.I18N;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.border.EmptyBorder;
import nlk.dtclient.DTClientMod;
import nlk.dtclient.gui.panels.DTInfoPanel;
import nlk.util.CMapSettings;
import nlk.util.UserInfo;

/**
 * Asks for the fields of a new discussion thread (a DTInfoPanel). getReturnStatus() is 0 when the
 * user created it, 1 when cancelled.
 */
public class DTCreationDialog extends CoreDialog
{
	public static final int OK = 0;
	public static final int CANCEL = 1;

	public DTCreationDialog(CoreWnd parent, boolean modal, DTClientMod module, CMapSettings settings)
	{
		// Without a parent window the dialog has no owner frame.
		super(parent == null ? null : parent.getDialogParentFrame(), modal);
		_parent = parent;
		_i18n = new I18N("nlk.dtclient.encodings.DTInfoPanel");
		setTitle(_i18n.getString("dialogTitle"));
		// Without settings the panel gets no user info.
		_infoPanel = new DTInfoPanel(settings == null ? null : UserInfo.getUserInfo(settings));
		JButton ok = new JButton(_i18n.getString("create"));
		JButton cancel = new JButton(_i18n.getString("cancel"));
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// validateFields gives null when all is well, otherwise a key into this dialog's
				// messages; that message is shown and the dialog stays open.
				String problem = _infoPanel.validateFields();
				if (problem != null)
				{
					CoreOptionPane.showMessage(DTCreationDialog.this, _i18n.getString("dialogTitle"),
						_i18n.getString(problem), CoreOptionPane.WARNING_MESSAGE);
					return;
				}
				_status = OK;
				dispose();
			}
		});
		cancel.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				_status = CANCEL;
				dispose();
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		buttons.add(cancel);
		JPanel content = new JPanel(new BorderLayout());
		content.setBorder(new EmptyBorder(8, 8, 8, 8));
		content.add(_infoPanel, BorderLayout.CENTER);
		content.add(buttons, BorderLayout.SOUTH);
		getContentPane().add(content);
		// Enter presses Create.
		getRootPane().setDefaultButton(ok);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		// pack gives the dialog its preferred size before centerOnCoreWnd places it.
		pack();
	}

	public void centerOnCoreWnd()
	{
		// With a null parent the dialog is centered on the screen.
		setLocationRelativeTo(_parent);
	}

	public DTInfoPanel getDTInfoPanelRef()
	{
		return _infoPanel;
	}

	/** @return OK or CANCEL */
	public int getReturnStatus()
	{
		// For a modal dialog setVisible(true) returns only after dispose, so by then the status is
		// final.
		return _status;
	}

	private final CoreWnd _parent;
	private final I18N _i18n;
	private final DTInfoPanel _infoPanel;
	private int _status = CANCEL;
}
