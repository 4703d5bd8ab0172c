package nlk.base;

import java.util.Hashtable;
import java.util.Vector;

import nlk.exception.CloneXcp;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.VersionMismatchXcp;

/**
 * A directed connection between two nodes of a concept map (a concept and a
 * linking phrase, or two nodes of the same kind). It goes from the first
 * node to the second; a bidirectional connection is read both ways.
 * The nodes are only referred to: the caller adds the connection to the
 * first node's outgoing and the second node's incoming connections.
 */
public class Connection extends Entity
{
	/**
	 * Creates the connection with the given id (used when a stored map is read).
	 */
	public Connection( ObjectId id )
	{
		super( id, CONNECTION_TRANSIENT_VARIABLE_COUNT );
	}

	/**
	 * Creates a new connection from the first to the second node.
	 */
	public Connection( Node first, Node second )
	{
		this( new ObjectId() );
		// The checks come after this() because a constructor call must come first; a null node
		// therefore fails after the id is made.
		if( null == first )throw new NullPointerException( "first" );
		if( null == second )throw new NullPointerException( "second" );
		put( FIRST_NODE_KEY, first );
		put( SECOND_NODE_KEY, second );
		put( BIDIRECTIONAL_KEY, Boolean.FALSE );
		// The connection takes the first node's map; a node without a map leaves it unset.
		if( null != first.getConceptMapRef() )setConceptMapRef( first.getConceptMapRef() );
	}

	/**
	 * Creates a new connection of the given map from the first to the second node.
	 */
	public Connection( Node first, Node second, ConceptMap cm )
	{
		this( first, second );
		// Overrides the map taken from the first node, even with null.
		setConceptMapRef( cm );
	}

	public Vector getDefaultKeys( )
	{
		Vector v = super.getDefaultKeys();
		v.add( FIRST_NODE_KEY );
		v.add( SECOND_NODE_KEY );
		v.add( BIDIRECTIONAL_KEY );
		return v;
	}

	/** returns the node the connection starts at */
	public Node getFirstNodeRef( ) { return (Node)get( FIRST_NODE_KEY ); }

	/** returns the node the connection ends at */
	public Node getSecondNodeRef( ) { return (Node)get( SECOND_NODE_KEY ); }

	/** returns whether the connection is read both ways */
	public boolean isBidirectional( )
	{
		Boolean b = (Boolean)get( BIDIRECTIONAL_KEY );
		// A missing flag reads as false.
		return null != b && b.booleanValue();
	}

	/** sets whether the connection is read both ways */
	public void setBidirectional( boolean b )
	{
		// Setting the current value does not mark the connection modified.
		if( b == isBidirectional() )return;
		put( BIDIRECTIONAL_KEY, Boolean.valueOf( b ) );
		setModified();
	}

	public String toString( )
	{
		Node a = getFirstNodeRef(), b = getSecondNodeRef();
		return ( null == a ? "?" : a.getLabel() ) + ( isBidirectional() ? " <-> " : " -> " ) + ( null == b ? "?" : b.getLabel() );
	}

	public void updateTransients( )
	throws VersionMismatchXcp, IncompatibleVersionXcp, EssentialFieldMissingXcp
	{
		super.updateTransients();
		// The casts make a stored value of the wrong type throw ClassCastException, which is
		// reported as IncompatibleVersionXcp. Missing nodes cannot be repaired; a missing flag is
		// set to false and reported.
		try {
			if( null == (Node)get( FIRST_NODE_KEY ) )throw new EssentialFieldMissingXcp( FIRST_NODE_KEY );
			if( null == (Node)get( SECOND_NODE_KEY ) )throw new EssentialFieldMissingXcp( SECOND_NODE_KEY );
			if( null == (Boolean)get( BIDIRECTIONAL_KEY ) )
			{
				put( BIDIRECTIONAL_KEY, Boolean.FALSE );
				setModified();
				throw new VersionMismatchXcp( BIDIRECTIONAL_KEY );
			}
		}catch( ClassCastException e )
		{
			throw new IncompatibleVersionXcp( e.getMessage() );
		}
	}

	/**
	 * The copy joins the copies of the two nodes (copied through ht).
	 */
	public Object copyForGUICutCopyPaste( Hashtable ht ) throws CloneXcp
	{
		if( null == ht )ht = new Hashtable( 5 );
		if( ht.containsKey( this ) )return ht.get( this );
		Connection c = (Connection)super.copyForGUICutCopyPaste( ht );
		// The copy belongs to no map until it is pasted into one.
		c._cmap = null;
		// Nodes are copied through the same ht, so a node shared by several copied connections
		// gets a single copy.
		if( null != getFirstNodeRef() )c.put( FIRST_NODE_KEY, getFirstNodeRef().copyForGUICutCopyPaste( ht ) );
		if( null != getSecondNodeRef() )c.put( SECOND_NODE_KEY, getSecondNodeRef().copyForGUICutCopyPaste( ht ) );
		return c;
	}

	public void ConvertIDsToRefs( Hashtable htMap, Vector v )
	throws IncompatibleVersionXcp, EssentialFieldMissingXcp, VersionMismatchXcp
	{
		if( null == v )v = new Vector( 11 );
		if( v.contains( this ) )return;
		super.ConvertIDsToRefs( htMap, v );
		resolveRef( FIRST_NODE_KEY, htMap );
		resolveRef( SECOND_NODE_KEY, htMap );
	}

	protected static final String FIRST_NODE_KEY = "_firstNode";
	protected static final String SECOND_NODE_KEY = "_secondNode";
	protected static final String BIDIRECTIONAL_KEY = "_isBidirectional";
	private static final int CONNECTION_TRANSIENT_VARIABLE_COUNT = 3;
	private static final long serialVersionUID = 1L;
}
