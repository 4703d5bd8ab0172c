package nlk.util;

import java.awt.Toolkit;
import java.math.BigDecimal;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

/**
 * A text field for a positive decimal number: digits and one decimal point.
 */
public class DecimalTextField extends JTextField
{
	/**
	 * @param value the starting value
	 * @param columns the width in columns
	 */
	public DecimalTextField(double value, int columns)
	{
		super(columns);
		setValue(value);
	}

	/**
	 * @return the number in the field, 0.0 when it is empty or cannot be read
	 */
	public double getValue()
	{
		try
		{
			return Double.parseDouble(getText());
		}
		catch (NumberFormatException e)
		{
			return 0.0;
		}
	}

	public void setValue(double value)
	{
		setText(Double.isNaN(value) || Double.isInfinite(value) ? Double.toString(value) : BigDecimal.valueOf(value).toPlainString());
	}

	protected Document createDefaultModel()
	{
		return new DecimalDocument();
	}

	protected class DecimalDocument extends PlainDocument
	{
		public void insertString(int offs, String str, AttributeSet a) throws BadLocationException
		{
			if (str == null)
				return;
			boolean bPoint = getText(0, getLength()).indexOf('.') >= 0;
			for (int i = 0; i < str.length(); i++)
			{
				char c = str.charAt(i);
				if (c == '.' && !bPoint)
				{
					bPoint = true;
					continue;
				}
				if (!Character.isDigit(c))
				{
					Toolkit.getDefaultToolkit().beep();
					return;
				}
			}
			super.insertString(offs, str, a);
		}
	}
}
