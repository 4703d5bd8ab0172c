package nlk.base;

import java.util.Enumeration;
import java.util.Vector;

import nlk.exception.InvalidParameterXcp;

/**
 * A proposition of a concept map: a path of connections that reads as a
 * sentence, from a concept through one or more linking phrases to a concept
 * (e.g. "plants" - "have" - "leaves"), or a single connection joining two
 * concepts. Each connection must start where the previous one ends.
 * Two propositions are equal when they hold the same connections in the
 * same order.
 */
public class Proposition extends Entity
{
	/**
	 * Creates an empty proposition; connections are added in order.
	 */
	public Proposition( ) throws InvalidParameterXcp
	{
		// Only this constructor creates the empty connection Vector; the id constructor puts none.
		super( new ObjectId(), 1 );
		put( CONNECTIONS_KEY, new ExtVector( 3 ) );
	}

	/**
	 * Creates the proposition with the given id (used when a stored map is read).
	 */
	public Proposition( ObjectId id )
	{
		super( id, 1 );
	}

	/**
	 * Creates the proposition made by the given connections, in order.
	 */
	public Proposition( Vector connections ) throws InvalidParameterXcp
	{
		this();
		// An empty proposition is refused here, unlike with the no-argument constructor.
		if( null == connections || connections.isEmpty() )
			throw new InvalidParameterXcp( "no connections" );
		Enumeration en = connections.elements();
		while( en.hasMoreElements() )
		{
			Object o = en.nextElement();
			if( !( o instanceof Connection ) )throw new InvalidParameterXcp( "not a connection: " + o );
			// Connections are checked in order, so the first one that does not continue the path
			// stops construction.
			addConnectionRef( (Connection)o );
		}
	}

	/**
	 * Appends a connection; it must start at the node the proposition
	 * currently ends at.
	 */
	public void addConnectionRef( Connection c ) throws InvalidParameterXcp
	{
		if( null == c )throw new InvalidParameterXcp( "connection = null" );
		ExtVector v = vector( CONNECTIONS_KEY );
		if( !v.isEmpty() )
		{
			Connection last = (Connection)v.lastElement();
			// The nodes are compared by identity: the next connection must start at the very same
			// Node object the last one ends at.
			if( last.getSecondNodeRef() != c.getFirstNodeRef() )
				throw new InvalidParameterXcp( "connection " + c.getId() + " does not continue the proposition" );
			// The duplicate check only runs from the second connection on; an empty proposition
			// cannot hold a duplicate.
			if( v.contains( c ) )
				throw new InvalidParameterXcp( "connection " + c.getId() + " is already in the proposition" );
		}
		v.addElement( c );
		// The proposition takes the concept map of the first connection added that has one.
		if( null == getConceptMapRef() )setConceptMapRef( c.getConceptMapRef() );
		setModified();
	}

	/**
	 * returns the connections of this proposition, in order
	 */
	public Enumeration getConnectionRefs( )
	{
		// Callers enumerate a copy, so adding connections meanwhile does not disturb the
		// enumeration.
		return new Vector( vector( CONNECTIONS_KEY ) ).elements();
	}

	/**
	 * returns the nodes of this proposition in reading order: the first node
	 * of the first connection, then the second node of every connection.
	 */
	public Node[] getNodes( )
	{
		ExtVector v = vector( CONNECTIONS_KEY );
		if( v.isEmpty() )return new Node[0];
		// n connections give n + 1 nodes, e.g. "plants"-"have" and "have"-"leaves" give plants,
		// have, leaves.
		Node[] nodes = new Node[ v.size() + 1 ];
		nodes[0] = ((Connection)v.firstElement()).getFirstNodeRef();
		for( int i = 0; i < v.size(); i++ )
			nodes[i + 1] = ((Connection)v.elementAt(i)).getSecondNodeRef();
		return nodes;
	}

	public boolean equals( Object o )
	{
		if( this == o )return true;
		if( !( o instanceof Proposition ) )return false;
		// Vector equality compares element by element, so the same connections in another order
		// are a different proposition.
		return vector( CONNECTIONS_KEY ).equals( ((Proposition)o).vector( CONNECTIONS_KEY ) );
	}

	public int hashCode( )
	{
		// Hashes the same Vector equals compares, so equal propositions hash alike.
		return vector( CONNECTIONS_KEY ).hashCode();
	}

	/**
	 * the proposition read as text, e.g. "plants have leaves"
	 */
	public String toString( )
	{
		return toString( " " );
	}

	/**
	 * the labels of the nodes in reading order, separated by the given
	 * separator (e.g. "\t" for a line of a table of propositions)
	 */
	public String toString( String sSeparator )
	{
		StringBuffer sb = new StringBuffer();
		Node[] nodes = getNodes();
		for( int i = 0; i < nodes.length; i++ )
		{
			if( i > 0 )sb.append( sSeparator );
			sb.append( nodes[i].getLabel() );
		}
		return sb.toString();
	}

	protected static final String CONNECTIONS_KEY = "_connections";
	private static final long serialVersionUID = 1L;
}
