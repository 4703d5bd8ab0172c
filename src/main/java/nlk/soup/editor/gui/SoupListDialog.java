/*
 * Builds a modal dialog with a bold heading, a scrolling list of lines in the large font and one
 * button that disposes it. The two claim dialogs above subclass it and supply the title, heading,
 * lines and button label.
 */
package nlk.soup.editor.gui;

import core.base.CoreDialog;
import core.base.CoreWnd;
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
import nlk.soup.utils.SoupUtils;

/**
 * A dialog that shows a heading and a list of lines, closed with OK.
 */
class SoupListDialog extends CoreDialog
{
	SoupListDialog(CoreWnd parent, String title, String heading, Vector lines, String okLabel)
	{
		// A null parent gives the dialog no owner frame; showDlg then centres it on the screen
		// through setLocationRelativeTo(null).
		super(parent == null ? null : parent.getDialogParentFrame(), true);
		_parent = parent;
		setTitle(title);
		JPanel content = new JPanel(new BorderLayout(8, 8));
		content.setBorder(new EmptyBorder(10, 10, 10, 10));
		JLabel h = new JLabel(heading);
		h.setFont(SoupUtils.BOLD_LARGE_FONT);
		content.add(h, BorderLayout.NORTH);
		// The JList shows each element through its toString, so callers pass ready-made strings.
		JList list = new JList(lines);
		list.setFont(SoupUtils.LARGE_FONT);
		content.add(new JScrollPane(list), BorderLayout.CENTER);
		JButton ok = new JButton(okLabel);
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
	}

	public void showDlg()
	{
		setLocationRelativeTo(_parent);
		// Being modal, the dialog blocks here until OK or the window close disposes it.
		setVisible(true);
	}

	private final CoreWnd _parent;
}
