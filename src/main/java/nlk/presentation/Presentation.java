package nlk.presentation;

/**
 * A presentation of a map: its slides, in the order they are shown. Two presentations are the
 * same only when they are the same object.
 */
public class Presentation extends java.util.Vector
{
	private static final long serialVersionUID = 1L;

	protected String _name;

	public Presentation()
	{
		super(11);
	}

	public Presentation(String name)
	{
		this();
		_name = name;
	}

	public String getName() { return _name; }

	public void setName(String name) { _name = name; }

	/** Puts slide at index (at the end when index is past it). */
	public void insertAt(Slide slide, int index)
	{
		// A negative or too large index appends. With 3 slides, index 7 inserts at 3.
		if (index < 0 || index > size())
			index = size();
		insertElementAt(slide, index);
	}

	public boolean equals(Object o)
	{
		// Vector.equals would compare contents. Identity keeps two presentations with the same
		// slides apart in the list.
		return o == this;
	}

	public int hashCode()
	{
		return System.identityHashCode(this);
	}
}
