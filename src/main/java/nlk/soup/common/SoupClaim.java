package nlk.soup.common;

import java.io.Serializable;

/**
 * A claim dragged from a soup's panel onto a map.
 */
public class SoupClaim implements Serializable
{
	public SoupClaim(SoupProposition proposition)
	{
		_proposition = proposition;
	}

	public SoupProposition getProposition()
	{
		return _proposition;
	}

	public String toString()
	{
		// The proposition's text, or "null" when it has none.
		return String.valueOf(_proposition);
	}

	private final SoupProposition _proposition;
	private static final long serialVersionUID = 1L;
}
