/*
 * Accepts any non-null claim regardless of what the soup already holds, and names itself by a
 * localized string.
 */
package nlk.soup.utils;

import core.util.I18N;
import java.util.Vector;
import nlk.soup.common.SoupProposition;

/**
 * Accepts every claim.
 */
public class NoFilter extends SoupFilter
{
	public boolean accepts(SoupProposition claim, Vector publishedClaims)
	{
		return claim != null;
	}

	public String toString()
	{
		return new I18N("nlk.soup.utils.encodings.SoupUtils").getString("noFilter");
	}
}
