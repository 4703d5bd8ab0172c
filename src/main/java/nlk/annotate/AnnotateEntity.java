package nlk.annotate;

import java.util.Enumeration;
import java.util.Vector;

import nlk.base.Entity;
import nlk.base.ExtVector;
import nlk.base.ObjectId;
import nlk.exception.DuplicateElementXcp;

/**
 * An annotation of a map: a note with its text, its author and the author's e-mail, and the
 * ids of the map's entities it is about. How it is shown is held by its graphical
 * representation, an AnnotateGraphicalEntity.
 */
public class AnnotateEntity extends Entity
{
	/** Creates a new, empty annotation. */
	public AnnotateEntity()
	{
		this(new ObjectId());
	}

	/** Creates the annotation with the given id (used when stored annotations are read). */
	public AnnotateEntity(ObjectId id)
	{
		super(id, 4);
		// Every annotation starts with an empty list of associated ids.
		put(ASSOCIATED_KEY, new ExtVector(3));
	}

	public Vector getDefaultKeys()
	{
		Vector v = super.getDefaultKeys();
		v.add(TEXT_KEY);
		v.add(AUTHOR_KEY);
		v.add(EMAIL_KEY);
		v.add(ASSOCIATED_KEY);
		return v;
	}

	public String getAnnotationText() { return (String)get(TEXT_KEY); }
	public void setAnnotationText(String s) { put(TEXT_KEY, s); setModified(); }

	public String getAuthorText() { return (String)get(AUTHOR_KEY); }
	public void setAuthorText(String s) { put(AUTHOR_KEY, s); setModified(); }

	public String getEmailText() { return (String)get(EMAIL_KEY); }
	public void setEmailText(String s) { put(EMAIL_KEY, s); setModified(); }

	/**
	 * Adds the id of an entity the annotation is about; an id already there is refused.
	 */
	public void addAssociatedEntity(ObjectId id) throws DuplicateElementXcp
	{
		if (id == null)
			throw new NullPointerException("id");
		Vector v = associated();
		// Ids are compared with equals; a duplicate throws and leaves the list and the modified
		// state unchanged.
		if (v.contains(id))
			throw new DuplicateElementXcp(id.toString());
		v.addElement(id);
		setModified();
	}

	/** removes the id of an entity the annotation is about */
	public void removeAssociatedEntity(ObjectId id)
	{
		// The annotation is marked modified only when an id was actually removed.
		if (associated().removeElement(id))
			setModified();
	}

	/** returns the ids (ObjectIds) of the entities the annotation is about */
	public Enumeration getAssociatedEntitys()
	{
		// Enumerates a copy, so adding or removing ids during the enumeration does not affect it.
		return new Vector(associated()).elements();
	}

	private Vector associated()
	{
		// A stored annotation may lack the list; one is created so callers never get null.
		Vector v = (Vector)get(ASSOCIATED_KEY);
		if (v == null) {
			v = new ExtVector(3);
			put(ASSOCIATED_KEY, v);
		}
		return v;
	}

	public String toString()
	{
		return getAnnotationText() == null ? "" : getAnnotationText();
	}

	protected static final String TEXT_KEY = "_annotationText";
	protected static final String AUTHOR_KEY = "_authorText";
	protected static final String EMAIL_KEY = "_emailText";
	protected static final String ASSOCIATED_KEY = "_associatedEntities";
	private static final long serialVersionUID = 1L;
}
