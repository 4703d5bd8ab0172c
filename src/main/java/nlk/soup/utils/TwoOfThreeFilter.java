package nlk.soup.utils;

import core.util.I18N;
import java.util.Vector;
import nlk.soup.common.SoupProposition;

/**
 * Accepts a claim when the soup is empty or when it shares at least two of its three parts
 * (concept, linking phrase, concept, compared without case) with a claim the soup holds, so that
 * claims stay on the soup's topic.
 */
public class TwoOfThreeFilter extends SoupFilter
{
	public boolean accepts(SoupProposition claim, Vector publishedClaims)
	{
		if (claim == null)
			return false;
		// An empty soup takes any claim; otherwise no first claim could ever get in.
		if (publishedClaims == null || publishedClaims.isEmpty())
			return true;
		Vector a = claim.getCanonicalLabels();
		for (int i = 0; i < publishedClaims.size(); i++)
		{
			Vector b = ((SoupProposition)publishedClaims.elementAt(i)).getCanonicalLabels();
			int same = 0;
			// Labels are compared position by position. For example, [a, is, b] and [a, has, b]
			// share 2 and pass, while [a, is, c] and [d, is, e] share only 1.
			for (int k = 0; k < Math.min(3, Math.min(a.size(), b.size())); k++)
				if (a.elementAt(k).equals(b.elementAt(k)))
					same++;
			// The first published claim that matches decides.
			if (same >= 2)
				return true;
		}
		return false;
	}

	public String toString()
	{
		return new I18N("nlk.soup.utils.encodings.SoupUtils").getString("twoOfThreeFilter");
	}
}
