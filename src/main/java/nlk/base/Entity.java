package nlk.base;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.exception.CloneXcp;
import nlk.exception.DuplicateElementXcp;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.ItemNotFoundXcp;
import nlk.exception.VersionMismatchXcp;

/**
 * An element of a concept map (concept, linking phrase, connection, resource
 * group, ...) or the map itself. An entity holds the data; how it is shown
 * is held by its graphical representations, one per graphical container
 * (map view) it is shown in, looked up by the id of that container.
 */
public abstract class Entity extends StorableObject
{
	protected Entity( ObjectId id )
	{
		this( id, 0 );
	}

	protected Entity( ObjectId id, int nTransientVarCount )
	{
		super( id, ENTITY_TRANSIENT_VARIABLE_COUNT + nTransientVarCount );
		put( GRAPHICAL_REPS_KEY, new ExtHashtable( 3 ) );
	}

	public Vector getDefaultKeys( )
	{
		Vector v = super.getDefaultKeys();
		v.add( GRAPHICAL_REPS_KEY );
		return v;
	}

	/**
	 * Adds the graphical representation of this entity in the given
	 * container (a graphical concept map); it becomes the selected one.
	 * The representation is told its container if it has none yet.
	 */
	public void addGraphicalRepRef( GraphicalEntity container, GraphicalEntity ge ) throws DuplicateElementXcp
	{
		if( null == container )throw new NullPointerException( "container" );
		if( null == ge )throw new NullPointerException( "ge" );
		Hashtable ht = reps();
		Object old = ht.get( container.getId() );
		// Adding the same representation again is allowed; a different one for the same container
		// is refused.
		if( null != old && old != ge )
			throw new DuplicateElementXcp( "graphical representation in " + container.getId() );
		ht.put( container.getId(), ge );
		// A representation is never made its own container, and one that already has a container
		// keeps it.
		if( null == ge.getGraphicalContainerRef() && ge != container )
			ge.setGraphicalContainerRef( container );
		// Set only when different, so an existing link back to this entity is left alone.
		if( ge.getEntityRef() != this )
			ge.setEntityRef( this );
		_selectedRep = ge;
		setModified();
	}

	/**
	 * Replaces the graphical representation in the given container.
	 */
	public void replaceGraphicalRep( GraphicalEntity container, GraphicalEntity ge )
	{
		if( null == container || null == ge )throw new NullPointerException();
		// Unlike addGraphicalRepRef, there is no duplicate check, and no container or entity
		// reference is set on the new representation.
		Object old = reps().put( container.getId(), ge );
		// The selection follows the replaced representation.
		if( _selectedRep == old )_selectedRep = ge;
		setModified();
	}

	/**
	 * Moves the graphical representation held for the container with the
	 * given id over to another container: it is then held, and told it is
	 * shown, in the new container. Nothing is done if none is held there.
	 */
	public void replaceGraphicalRep( ObjectId oldContainerId, GraphicalEntity newContainer )
	{
		if( null == newContainer )throw new NullPointerException( "newContainer" );
		// Representations are keyed by container id; after the move, the old id no longer finds
		// this one.
		GraphicalEntity ge = (GraphicalEntity)reps().remove( oldContainerId );
		if( null == ge )return;
		reps().put( newContainer.getId(), ge );
		ge.setGraphicalContainerRef( newContainer );
		setModified();
	}

	/**
	 * Removes the graphical representation held for the given container.
	 */
	public GraphicalEntity removeGraphicalRepRef( ObjectId containerId ) throws ItemNotFoundXcp
	{
		GraphicalEntity ge = (GraphicalEntity)reps().remove( containerId );
		if( null == ge )throw new ItemNotFoundXcp( String.valueOf( containerId ) );
		// The selection is cleared; getSelectedGraphicalRepRef then falls back to any remaining
		// representation.
		if( _selectedRep == ge )_selectedRep = null;
		setModified();
		return ge;
	}

	/**
	 * Returns the graphical representation of this entity in the container
	 * with the given id.
	 */
	public GraphicalEntity getGraphicalRepRef( ObjectId containerId ) throws ItemNotFoundXcp
	{
		GraphicalEntity ge = null;
		// Hashtable refuses null keys, so a null id is reported as not found instead of failing in
		// get.
		if( null != containerId )
			ge = (GraphicalEntity)reps().get( containerId );
		if( null == ge )throw new ItemNotFoundXcp( getId() + " in " + containerId );
		return ge;
	}

	/**
	 * Returns all graphical representations of this entity.
	 */
	public Enumeration getGraphicalRepRefs( )
	{
		// A copy, so representations may be added or removed while enumerating.
		return new Vector( reps().values() ).elements();
	}

	/**
	 * Returns the graphical representation currently worked with: the one
	 * selected (by default the last one added), or any if it was removed;
	 * null if there is none.
	 */
	public GraphicalEntity getSelectedGraphicalRepRef( )
	{
		Hashtable ht = reps();
		// Hashtable.contains tests values, so a selected representation that is no longer held is
		// replaced by whichever comes first in the table's order.
		if( null != _selectedRep && ht.contains( _selectedRep ) )return _selectedRep;
		Enumeration en = ht.elements();
		_selectedRep = en.hasMoreElements() ? (GraphicalEntity)en.nextElement() : null;
		return _selectedRep;
	}

	/**
	 * Selects the representation to work with.
	 */
	public void setSelectedGraphicalRepRef( GraphicalEntity ge )
	{
		// Not checked against the held representations; getSelectedGraphicalRepRef ignores one
		// that is not held.
		_selectedRep = ge;
	}

	/**
	 * returns the concept map this entity belongs to (null if none).
	 */
	public ConceptMap getConceptMapRef( )
	{
		return _cmap;
	}

	/**
	 * sets the concept map this entity belongs to.
	 */
	public void setConceptMapRef( ConceptMap cm )
	{
		_cmap = cm;
	}

	public void updateTransients( )
	throws VersionMismatchXcp, IncompatibleVersionXcp, EssentialFieldMissingXcp
	{
		super.updateTransients();
		Object o = get( GRAPHICAL_REPS_KEY );
		// A value of the wrong type cannot be repaired. A missing table is created, the entity is
		// marked modified, and VersionMismatchXcp reports the repair.
		if( null != o && !( o instanceof Hashtable ) )throw new IncompatibleVersionXcp( GRAPHICAL_REPS_KEY );
		if( null == o )
		{
			put( GRAPHICAL_REPS_KEY, new ExtHashtable( 3 ) );
			setModified();
			throw new VersionMismatchXcp( GRAPHICAL_REPS_KEY );
		}
	}

	/**
	 * The copy has no graphical representations; the caller adds the copied
	 * ones.
	 */
	public Object copyForGUICutCopyPaste( Hashtable ht ) throws CloneXcp
	{
		if( null == ht )ht = new Hashtable( 5 );
		if( ht.containsKey( this ) )return ht.get( this );
		Entity e = (Entity)super.copyForGUICutCopyPaste( ht );
		// A fresh table, so the copy never shares representations with the original.
		e.put( GRAPHICAL_REPS_KEY, new ExtHashtable( 3 ) );
		e._selectedRep = null;
		return e;
	}

	public Object CloneConvertRefsToIDsAndAddToHT( Hashtable hm ) throws CloneXcp
	{
		if( null == hm )hm = new Hashtable( 5 );
		if( hm.containsKey( this ) )return hm.get( this );
		Entity e = (Entity)super.CloneConvertRefsToIDsAndAddToHT( hm );
		e.put( GRAPHICAL_REPS_KEY, new ExtHashtable( 3 ) );
		e._selectedRep = null;
		return e;
	}

	/**
	 * helper: copies the elements of the stored vector of the key into a new
	 * vector of the copy, each element copied through hm.
	 */
	protected static ExtVector copyVector( ExtVector v, Hashtable ht, boolean bForGUI ) throws CloneXcp
	{
		if( null == v )return null;
		ExtVector vCopy = new ExtVector( v.size() );
		Enumeration en = v.elements();
		while( en.hasMoreElements() )
		{
			Object o = en.nextElement();
			// With bForGUI, storable elements are copied through ht; otherwise they are replaced
			// by their id strings for resolveVector. Other elements are kept as they are.
			if( o instanceof StorableObject )
			{
				if( bForGUI )
					o = ((StorableObject)o).copyForGUICutCopyPaste( ht );
				else
					o = ((StorableObject)o).getId().toString();
			}
			vCopy.addElement( o );
		}
		return vCopy;
	}

	/**
	 * helper: turns the id strings of the stored vector back into references.
	 */
	protected static void resolveVector( ExtVector v, Hashtable htMap )
	{
		if( null == v || null == htMap )return;
		for( int i = 0; i < v.size(); i++ )
		{
			Object o = v.elementAt( i );
			// Strings not found in htMap are left in place.
			if( o instanceof String && null != lookUp( htMap, (String)o ) )
				v.setElementAt( lookUp( htMap, (String)o ), i );
		}
	}

	/**
	 * returns the stored vector of the key, creating it if missing.
	 */
	protected ExtVector vector( String key )
	{
		// A stored value that is not an ExtVector throws ClassCastException here. A vector created
		// here is stored without marking the entity modified.
		ExtVector v = (ExtVector)get( key );
		if( null == v )
		{
			v = new ExtVector( 3 );
			put( key, v );
		}
		return v;
	}

	/**
	 * returns the entity with the given id from the vector of the key.
	 */
	protected Entity findInVector( String key, ObjectId id )
	{
		ExtVector v = (ExtVector)get( key );
		if( null == v || null == id )return null;
		Enumeration en = v.elements();
		while( en.hasMoreElements() )
		{
			Object o = en.nextElement();
			// Elements that are not storable, such as unresolved id strings, are skipped.
			if( o instanceof StorableObject && id.equals( ((StorableObject)o).getId() ) )
				return (Entity)o;
		}
		return null;
	}

	private Hashtable reps( )
	{
		Hashtable ht = (Hashtable)get( GRAPHICAL_REPS_KEY );
		if( null == ht )
		{
			ht = new ExtHashtable( 3 );
			put( GRAPHICAL_REPS_KEY, ht );
		}
		return ht;
	}

	/**
	 * Transient: not stored, and null after deserialization; makeConsistent sets the map reference
	 * again for nodes, connections and propositions.
	 */
	protected transient GraphicalEntity _selectedRep = null;
	protected transient ConceptMap _cmap = null;

	protected static final String GRAPHICAL_REPS_KEY = "_graphicalRepRefs";
	private static final int ENTITY_TRANSIENT_VARIABLE_COUNT = 2;
	private static final long serialVersionUID = 1L;
}
