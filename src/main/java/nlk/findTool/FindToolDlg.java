package nlk.findTool;

import java.awt.BorderLayout;
import java.awt.FlowLayout;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.BorderFactory;
import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

/**
 * The "Find" dialog of a map window: the text to find, and buttons to find its next occurrence
 * in the map (FindToolMod.doFind) and to close.
 */
public class FindToolDlg extends JDialog
{
	/** The text to find. */
	public JTextField _findWhat;

	protected FindToolMod _mod;

	/**
	 * @param parent the map window's frame; null before any map window is active.
	 */
	public FindToolDlg(Frame parent, FindToolMod mod)
	{
		// Modeless (false), so the map stays usable while the dialog is open; a null parent is
		// allowed.
		super(parent, FindToolMod.intl("Find"), false);
		_mod = mod;
		_findWhat = new JTextField(25);

		JButton findNext = new JButton(FindToolMod.intl("Find_Next"));
		JButton close = new JButton(FindToolMod.intl("Close"));
		ActionListener find = new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				_mod.doFind(FindToolMod.FIND_NEXT);
			}
		};
		findNext.addActionListener(find);
		// With its own listener, Enter in the field runs the search there; the default button set
		// below serves Enter elsewhere in the dialog.
		_findWhat.addActionListener(find);
		close.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				// Only hides: the dialog and its text are kept for the next time it is shown.
				setVisible(false);
			}
		});

		JPanel top = new JPanel(new BorderLayout(6, 6));
		top.setBorder(BorderFactory.createEmptyBorder(10, 10, 4, 10));
		top.add(new JLabel(FindToolMod.intl("Find_What")), BorderLayout.WEST);
		top.add(_findWhat, BorderLayout.CENTER);
		JPanel buttons = new JPanel(new FlowLayout(FlowLayout.RIGHT));
		buttons.add(findNext);
		buttons.add(close);
		getContentPane().add(top, BorderLayout.CENTER);
		getContentPane().add(buttons, BorderLayout.SOUTH);
		getRootPane().setDefaultButton(findNext);
		// Packed before resizing is turned off, so the fixed size fits the contents.
		pack();
		setResizable(false);
	}

	public String getSearchText()
	{
		return _findWhat.getText();
	}

	public void setSearchText(String text)
	{
		_findWhat.setText(text);
	}
}
