package nlk.util;

import java.awt.Toolkit;

import javax.swing.JTextField;
import javax.swing.text.AttributeSet;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;
import javax.swing.text.PlainDocument;

import core.util.I18N;

/**
 * A text field for an integer: digits, with an optional leading minus sign. Anything else typed
 * is refused with a beep.
 */
public class IntegerTextField extends JTextField
{
	/**
	 * @param value the starting value
	 * @param columns the width in columns
	 */
	public IntegerTextField(int value, int columns)
	{
		super(columns);
		// setText goes through IntegerDocument, which accepts Integer.toString output, including a
		// leading minus.
		setValue(value);
	}

	/**
	 * @param i18n the bundle of the panel that shows the field
	 * @param value the starting value
	 * @param columns the width in columns
	 */
	public IntegerTextField(I18N i18n, int value, int columns)
	{
		this(value, columns);
		_i18n = i18n;
	}

	/**
	 * @return the number in the field, 0 when it is empty or cannot be read
	 */
	public int getValue()
	{
		try
		{
			// An empty field, a lone "-", or a value beyond the int range all give 0.
			return Integer.parseInt(getText().trim());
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
	 * JTextField's constructor calls this before _i18n is assigned, so the document must not rely
	 * on this class's fields.
	 */
	protected Document createDefaultModel()
	{
		return new IntegerDocument();
	}

	/**
	 * Takes digits anywhere and a minus sign only at the very start.
	 */
	protected class IntegerDocument extends PlainDocument
	{
		public void insertString(int offs, String str, AttributeSet a) throws BadLocationException
		{
			if (str == null)
				return;
			for (int i = 0; i < str.length(); i++)
			{
				char c = str.charAt(i);
				// The minus is allowed only at document offset 0. One bad character refuses the
				// whole string, so nothing is inserted partly.
				if (!(Character.isDigit(c) || ((c == '-') && (offs + i == 0))))
				{
					Toolkit.getDefaultToolkit().beep();
					return;
				}
			}
			super.insertString(offs, str, a);
		}
	}

	protected I18N _i18n = null;
}
