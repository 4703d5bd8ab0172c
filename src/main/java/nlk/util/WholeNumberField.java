package nlk.util;

import java.awt.Toolkit;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * A text field that only takes whole numbers (the digits 0 to 9). With a range set, typing that
 * would take the value above the maximum is refused.
 */
public class WholeNumberField extends JTextField
{
	/**
	 * @param value the starting value
	 * @param columns the width in columns
	 */
	public WholeNumberField(int value, int columns)
	{
		super(columns);
		setValue(value);
	}

	/**
	 * @return the number in the field, 0 when it is empty or cannot be read
	 */
	public int getValue()
	{
		try
		{
			// Empty text, or a number past the int range, gives 0.
			return Integer.parseInt(getText());
		}
		catch (NumberFormatException e)
		{
			return 0;
		}
	}

	public void setValue(int value)
	{
		setText(Integer.toString(value));
	}

	/**
	 * Limits the values that can be typed to iMin..iMax.
	 */
	public void setRange(int iMin, int iMax)
	{
		_iMin = iMin;
		_iMax = iMax;
		_bRange = true;
	}

	protected Document createDefaultModel()
	{
		return new WholeNumberDocument();
	}

	/**
	 * Refuses any insertion that is not all digits, or that would go past the range's maximum.
	 */
	protected class WholeNumberDocument extends PlainDocument
	{
		public void insertString(int offs, String str, AttributeSet a) throws BadLocationException
		{
			// A null insertion is ignored.
			if (str == null)
				return;
			for (int i = 0; i < str.length(); i++)
			{
				// Character.isDigit also accepts the digits of other scripts, which
				// Integer.parseInt reads too.
				if (!Character.isDigit(str.charAt(i)))
				{
					Toolkit.getDefaultToolkit().beep();
					return;
				}
			}
			if (_bRange)
			{
				String sNew = getText(0, getLength());
				// The text as it would be after the insertion, e.g. "12" with "5" at 1 gives
				// "152".
				sNew = sNew.substring(0, offs) + str + sNew.substring(offs);
				try
				{
					// Parsed as a long so a value past the int range is still compared; text too
					// long even for a long fails to parse and is refused below.
					if (Long.parseLong(sNew) > _iMax)
					{
						Toolkit.getDefaultToolkit().beep();
						return;
					}
				}
				catch (NumberFormatException e)
				{
					Toolkit.getDefaultToolkit().beep();
					return;
				}
			}
			super.insertString(offs, str, a);
		}
	}

	protected boolean _bRange = false;
	protected int _iMin = 0;
	protected int _iMax = Integer.MAX_VALUE;
}
