package nlk.presentation;

import nlk.base.ObjectId;

/**
 * One slide of a presentation: the ids of the map's entities it shows, with a name. Two slides
 * are the same only when they are the same object (two empty slides are not equal).
 */
public class Slide extends java.util.Vector
{
	private static final long serialVersionUID = 1L;

	protected ObjectId _id;
	protected String _name;

	public Slide()
	{
		// A new slide gets a fresh id and no name.
		this(new ObjectId(), null);
	}

	public Slide(ObjectId id, String name)
	{
		super(5);
		_id = id;
		_name = name;
	}

	public ObjectId getId() { return _id; }

	public String getName() { return _name; }

	public void setName(String name) { _name = name; }

	/** Takes every entity off the slide. */
	public void removeAll()
	{
		removeAllElements();
	}

	public boolean equals(Object o)
	{
		// Identity matters to the builder's indexOf. With Vector.equals, two empty slides would
		// match each other, and the first one's index would come back.
		return o == this;
	}

	public int hashCode()
	{
		return System.identityHashCode(this);
	}

	public String toString()
	{
		// A slide without a name prints as an empty string.
		return _name == null ? "" : _name;
	}
}
