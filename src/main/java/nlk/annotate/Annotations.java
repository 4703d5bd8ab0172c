package nlk.annotate;

import java.util.Enumeration;
import java.util.Vector;

import nlk.base.ExtVector;
import nlk.base.ObjectId;
import nlk.base.Resource;

/**
 * The annotations of a map, stored beside it (as its "Annotations" part): the notes
 * (AnnotateGraphicalEntity), each showing its annotation (AnnotateEntity).
 */
public class Annotations extends Resource
{
	public Annotations()
	{
		this(new ObjectId());
	}

	public Annotations(ObjectId id)
	{
		super(id, 1);
		put(ANNOTATIONS_KEY, new ExtVector(5));
	}

	public Vector getDefaultKeys()
	{
		Vector v = super.getDefaultKeys();
		v.add(ANNOTATIONS_KEY);
		return v;
	}

	/** adds a note (a note already there is not added twice) */
	public void addAnnotationRef(AnnotateGraphicalEntity age)
	{
		if (age == null)
			throw new NullPointerException("age");
		Vector v = annotations();
		// Notes are matched with equals. A note already listed changes nothing and does not set
		// the modified flag.
		if (!v.contains(age)) {
			v.addElement(age);
			setModified();
		}
	}

	/** removes a note */
	public void removeAnnotationRef(AnnotateGraphicalEntity age)
	{
		if (annotations().removeElement(age))
			setModified();
	}

	/** returns the notes (AnnotateGraphicalEntity) */
	public Enumeration getAnnotationRefs()
	{
		// Enumerates a copy, so callers can add or remove notes while going through them.
		return new Vector(annotations()).elements();
	}

	/** returns the number of notes */
	public int size()
	{
		return annotations().size();
	}

	private Vector annotations()
	{
		Vector v = (Vector)get(ANNOTATIONS_KEY);
		// If the key holds nothing, an empty list is put back, so the methods above never see
		// null.
		if (v == null) {
			v = new ExtVector(5);
			put(ANNOTATIONS_KEY, v);
		}
		return v;
	}

	protected static final String ANNOTATIONS_KEY = "_annotations";
	private static final long serialVersionUID = 1L;
}
