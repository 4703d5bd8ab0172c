package nlk.dtclient;

import core.util.I18N;
import nlk.exception.dt.DTXcp;

/**
 * Turns the code of a discussion thread exception into a sentence for the user
 * (bundle nlk.dtclient.encodings.DTErrors, keys "error" followed by the code).
 */
public class HumanReadableErrorMessage
{
	private HumanReadableErrorMessage()
	{
	}

	public static String getHumanReadableMessage(DTXcp xcp)
	{
		// The bundle is loaded on first use.
		if (_i18n == null)
			_i18n = new I18N("nlk.dtclient.encodings.DTErrors");
		if (xcp == null)
			return _i18n.getString("errorUnknown");
		String key = "error" + xcp.getCode();
		if (_i18n.containsKey(key))
			return _i18n.getString(key);
		String m = xcp.getMessage();
		// An unknown code gives the generic sentence, followed by the exception's message in
		// parentheses when it has one.
		return _i18n.getString("errorUnknown") + (m == null ? "" : " (" + m + ")");
	}

	private static I18N _i18n;
}
