package nlk.styleSheets;

import java.awt.BorderLayout;
import javax.swing.BorderFactory;
import javax.swing.JLabel;
import javax.swing.JPanel;
import nlk.base.StyleSheet;
import nlk.base.StyleSheetGroup;

/**
 * The line under the named-styles tree that tells which named style (or group) the selected
 * map objects use.
 */
public class SSFeedBack extends JPanel
{
	/**
	 * A space rather than empty text keeps the label at its line height when no message is shown.
	 */
	private final JLabel _label = new JLabel(" ");

	public SSFeedBack()
	{
		super(new BorderLayout());
		_label.setBorder(BorderFactory.createEmptyBorder(2, 4, 2, 4));
		add(_label, BorderLayout.CENTER);
	}

	/**
	 * Shows the style of the selection: count -1 when nothing is selected, 0 when the selection
	 * has no named style, 1 for one style, more for several (of one group when ssg is given).
	 */
	public void showMessage(StyleSheet ss, StyleSheetGroup ssg, int count)
	{
		String msg;
		// Tested in order, so count 1 with a null ss falls through to the group message or the
		// several-styles message.
		if (count < 0)
			msg = StyleSheetMod._i18nNamedSS.getString("feedbackNothingSelected");
		else if (count == 0)
			msg = StyleSheetMod._i18nNamedSS.getString("feedbackNoNamedStyle");
		else if (count == 1 && ss != null)
			msg = StyleSheetMod._i18nNamedSS.getString("feedbackOneStyle", new Object[] { ss.getName() });
		else if (ssg != null)
			msg = StyleSheetMod._i18nNamedSS.getString("feedbackGroup", new Object[] { ssg.getName() });
		else
			msg = StyleSheetMod._i18nNamedSS.getString("feedbackSeveralStyles", new Object[] { Integer.valueOf(count) });
		_label.setText(msg);
	}

	public void setAllEnabled(boolean b)
	{
		_label.setEnabled(b);
		// Disabling also blanks the message; enabling leaves it blank until the next showMessage.
		if (!b)
			_label.setText(" ");
	}
}
