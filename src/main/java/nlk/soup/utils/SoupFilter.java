package nlk.soup.utils;

import java.io.Serializable;
import java.util.Vector;
import nlk.soup.common.SoupProposition;

/**
 * Decides which claims a soup accepts. Filters of the same kind are equal.
 */
public abstract class SoupFilter implements Serializable
{
	/**
	 * @param claim            the claim offered
	 * @param publishedClaims  the SoupPropositions the soup holds already
	 * @return true when the soup takes the claim
	 */
	public abstract boolean accepts(SoupProposition claim, Vector publishedClaims);

	public boolean equals(Object o)
	{
		// Equality goes by runtime class only. Two instances of one kind are always equal, and a
		// subclass never equals its parent.
		return o != null && o.getClass() == getClass();
	}

	public int hashCode()
	{
		// Same class name gives the same hash, which keeps hashCode consistent with equals.
		return getClass().getName().hashCode();
	}
}
