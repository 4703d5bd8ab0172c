/*
 * Builds a modal dialog that lists the messages for soup modifications the service refused, with
 * an explanatory label above the list and an OK button that disposes it. Unlike SoupListDialog, it
 * sets its own position in the constructor, so showDlg only makes it visible.
 */
package nlk.soup.utils;

import core.base.CoreDialog;
import core.base.CoreWnd;
import core.util.I18N;
import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.util.Vector;
import javax.swing.JButton;
import javax.swing.JLabel;
import javax.swing.JList;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.border.EmptyBorder;

/**
 * Lists the modifications of a soup that the soup service refused, one message a line.
 */
public class ExceptionsDialog extends CoreDialog
{
	public ExceptionsDialog(CoreWnd parent, Vector messages)
	{
		super(parent == null ? null : parent.getDialogParentFrame(), true);
		I18N i18n = new I18N("nlk.soup.utils.encodings.SoupUtils");
		setTitle(i18n.getString("exceptionsTitle"));
		JPanel content = new JPanel(new BorderLayout(8, 8));
		content.setBorder(new EmptyBorder(10, 10, 10, 10));
		content.add(new JLabel(i18n.getString("exceptionsText")), BorderLayout.NORTH);
		// A null message vector shows as an empty list instead of being passed to JList.
		JList list = new JList(messages == null ? new Vector() : messages);
		list.setFont(SoupUtils.LARGE_FONT);
		content.add(new JScrollPane(list), BorderLayout.CENTER);
		JButton ok = new JButton(i18n.getString("ok"));
		ok.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				dispose();
			}
		});
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(ok);
		content.add(buttons, BorderLayout.SOUTH);
		getContentPane().add(content);
		setDefaultCloseOperation(DISPOSE_ON_CLOSE);
		pack();
		// The dialog is placed here, after pack has given it its size; positioning before pack
		// would centre a dialog of zero size.
		setLocationRelativeTo(parent);
	}

	public void showDlg()
	{
		// Because the dialog is modal, this call blocks until OK or the window close disposes it.
		setVisible(true);
	}
}
