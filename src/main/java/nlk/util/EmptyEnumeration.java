package nlk.util;

import java.util.Enumeration;
import java.util.NoSuchElementException;

/**
 * An Enumeration with no elements. Used where a method must hand back an Enumeration but has
 * nothing to list, and as a neutral owner object for loading images.
 */
public class EmptyEnumeration implements Enumeration
{
	public EmptyEnumeration()
	{
	}

	public boolean hasMoreElements()
	{
		return false;
	}

	public Object nextElement()
	{
		// As Enumeration requires, asking past the end throws rather than returning null.
		throw new NoSuchElementException("EmptyEnumeration");
	}
}
