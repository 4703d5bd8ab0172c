package nlk.dtclient.gui.components;

import core.util.I18N;

/**
 * The whole-number field of the discussion thread panels: the program's own IntegerTextField.
 */
public class IntegerTextField extends nlk.util.IntegerTextField
{
	public IntegerTextField(I18N i18n, int value, int columns)
	{
		// Passes everything on; behaviour is the parent's.
		super(i18n, value, columns);
	}
}
