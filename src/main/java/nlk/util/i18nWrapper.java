package nlk.util;

import core.util.I18N;

/**
 * A short way to read the strings of one bundle: getstr(key) gives the key's text, or the key
 * itself when the bundle lacks it.
 */
public class i18nWrapper
{
	/**
	 * @param sBundle the bundle name, e.g. "nlk.findTool.encodings.FindToolMod"
	 */
	public i18nWrapper(String sBundle)
	{
		_i18n = new I18N(sBundle);
	}

	public String getstr(String key)
	{
		// Any error reading the bundle falls back to the key, so missing texts show their keys
		// instead of failing.
		try
		{
			if (_i18n.containsKey(key))
				return _i18n.getString(key);
		}
		catch (Exception e)
		{
		}
		return key;
	}

	public I18N getI18N()
	{
		return _i18n;
	}

	protected I18N _i18n;
}
