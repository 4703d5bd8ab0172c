package nlk.base;

import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.exception.CloneXcp;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.VersionMismatchXcp;

/**
 * Base of every object that is stored: all of its persistent state is kept
 * in a hashtable of named values (the only thing that is written out), and
 * subclasses cache what they need in transient member variables.
 * <p>
 * updateHashtable() copies the transient members into the hashtable before
 * the object is written; updateTransients() reads them back after it was
 * loaded. Transient values that are never stored (cached graphics, values
 * of the running program) are kept in a second, transient table through
 * putTrans/getTrans.
 */
public class StorableObject implements Serializable, Cloneable
{
	/**
	 * Creates a storable object with the given id.
	 */
	public StorableObject( ObjectId id )
	{
		this( id, DEFAULT_TRANSIENT_VARIABLE_COUNT );
	}

	/**
	 * Creates a storable object with the given id; the count is the number
	 * of values the subclasses are expected to store (used to size the table).
	 */
	public StorableObject( ObjectId id, int nTransientVarCount )
	{
		// A null id is refused; getId relies on ID_KEY always holding an ObjectId.
		if( null == id )throw new NullPointerException( "id" );
		// The capacity leaves room for the values, the id and one more, doubled. The default count
		// of 5 gives 15 slots, which hold 11 values before Hashtable's 0.75 load factor makes it
		// rehash.
		_ht = new Hashtable( 2*( nTransientVarCount + 2 ) + 1 );
		_ht.put( ID_KEY, id );
	}

	/**
	 * returns the id of this object
	 */
	public ObjectId getId( )
	{
		return (ObjectId)_ht.get( ID_KEY );
	}

	/**
	 * gives this object a new id (e.g. when a copy is stored as a new object)
	 */
	public void setIdToNewId( ObjectId id )
	{
		if( null == id )throw new NullPointerException( "id" );
		_ht.put( ID_KEY, id );
		setModified();
	}

	/**
	 * returns the stored value of the given key, null if there is none
	 */
	public Object get( String key )
	{
		return _ht.get( key );
	}

	/**
	 * stores a value under the given key; a null value removes the key.
	 */
	public void put( String key, Object value )
	{
		// Hashtable does not accept null values, so null means remove.
		if( null == value )
			_ht.remove( key );
		else
			_ht.put( key, value );
	}

	/**
	 * removes the stored value of the given key and returns it.
	 */
	public Object remove( String key )
	{
		return _ht.remove( key );
	}

	/**
	 * returns the keys of the stored values; getValues() returns the
	 * values in the same order. The storable objects in a stored
	 * ExtVector or ExtHashtable follow under "key#n" (see StoredRef), so that
	 * what walks the values reaches them.
	 */
	public Enumeration getKeys( )
	{
		Vector vk = new Vector();
		entries( vk, new Vector() );
		return vk.elements();
	}

	/**
	 * returns the stored values in the order of getKeys().
	 */
	public Enumeration getValues( )
	{
		Vector v = new Vector();
		entries( new Vector(), v );
		return v.elements();
	}

	private void entries( Vector keys, Vector values )
	{
		// The keys are copied once so that keys and values come out in the same order. getKeys and
		// getValues match only while the table is unchanged between the two calls.
		Vector vk = snapshotKeys();
		for( int i = 0; i < vk.size(); i++ )
		{
			keys.add( vk.elementAt(i) );
			values.add( _ht.get( vk.elementAt(i) ) );
		}
		// Objects held in collections follow all plain values. n counts within each collection in
		// the same depth-first order that StoredRef.encode numbers them "#n".
		for( int i = 0; i < vk.size(); i++ )
		{
			Object o = _ht.get( vk.elementAt(i) );
			if( !( o instanceof ExtVector || o instanceof ExtHashtable ) )continue;
			Vector refs = new Vector();
			StoredRef.collect( o, refs );
			for( int n = 0; n < refs.size(); n++ )
			{
				keys.add( vk.elementAt(i) + "#" + n );
				values.add( refs.elementAt(n) );
			}
		}
	}

	private Vector snapshotKeys( )
	{
		Vector v = new Vector( _ht.size() );
		Enumeration en = _ht.keys();
		while( en.hasMoreElements() )
			v.add( en.nextElement() );
		return v;
	}

	/**
	 * returns the transient (never stored) value of the given key.
	 */
	public Object getTrans( Object key )
	{
		if( null == _htTrans || null == key )return null;
		return _htTrans.get( key );
	}

	/**
	 * keeps a transient (never stored) value under the given key; a null value
	 * removes the key.
	 */
	public void putTrans( Object key, Object value )
	{
		if( null == key )throw new NullPointerException( "key" );
		if( null == _htTrans )_htTrans = new Hashtable( 11 );
		if( null == value )
			_htTrans.remove( key );
		else
			_htTrans.put( key, value );
	}

	/**
	 * removes the transient value of the given key and returns it.
	 */
	public Object removeTrans( Object key )
	{
		if( null == _htTrans || null == key )return null;
		return _htTrans.remove( key );
	}

	/**
	 * returns the keys of the transient values.
	 */
	public Enumeration getTransKeys( )
	{
		if( null == _htTrans )return new Vector(0).elements();
		// A copy of the key set, so the caller may change the table while enumerating.
		return new Vector( _htTrans.keySet() ).elements();
	}

	/**
	 * marks this object as changed since it was last stored.
	 */
	public void setModified( )
	{
		_bModified = true;
	}

	/**
	 * returns whether this object changed since it was last stored.
	 */
	public boolean isModified( ) { return _bModified; }

	/**
	 * marks this object as stored.
	 */
	public void clearModified( ) { _bModified = false; }

	/**
	 * Returns the keys of the values every object of this class stores.
	 * Subclasses append theirs; the order must stay stable.
	 */
	public Vector getDefaultKeys( )
	{
		Vector v = new Vector( 11 );
		v.add( ID_KEY );
		return v;
	}

	/**
	 * copies the transient member variables into the hashtable (before
	 * the object is stored).
	 */
	public void updateHashtable( )
	{
	}

	/**
	 * reads the transient member variables back from the hashtable (after
	 * the object was loaded).
	 */
	public void updateTransients( )
	throws VersionMismatchXcp, IncompatibleVersionXcp, EssentialFieldMissingXcp
	{
		// storable objects read under "key#n" go back into their collections
		Vector vk = snapshotKeys();
		for( int i = 0; i < vk.size(); i++ )
		{
			Object key = vk.elementAt(i);
			Object v = _ht.get( key );
			// Keys are taken from a snapshot because entries are removed inside the loop. "key#0",
			// "key#1" and so on are removed only once resolve has put the objects back, stopping
			// at the first missing number.
			if( ( v instanceof ExtVector || v instanceof ExtHashtable ) && StoredRef.resolve( v, this, key.toString() ) )
				for( int n = 0; _ht.containsKey( key + "#" + n ); n++ )_ht.remove( key + "#" + n );
		}
		Object o = _ht.get( ID_KEY );
		// The id is checked after the collections are resolved.
		if( null == o )throw new EssentialFieldMissingXcp( ID_KEY );
		if( !( o instanceof ObjectId ) )throw new IncompatibleVersionXcp( ID_KEY );
	}

	// an object read back by serialization gets its transient values back once the whole graph
	// is read, also where no SerializingObjectDefroster reaches it (e.g. a map in the actions of
	// a map history); the defroster's own pass reports what fails
	private void readObject( java.io.ObjectInputStream in ) throws java.io.IOException, ClassNotFoundException
	{
		in.defaultReadObject();
		// Validation runs once the whole graph is read. The defroster then calls updateTransients
		// again, so overrides must tolerate being called twice on one object. By the second call
		// the "key#n" entries are already gone and resolve finds nothing.
		in.registerValidation( new java.io.ObjectInputValidation() {
			public void validateObject( )
			{
				try {
					updateTransients();
				}catch( Exception e )
				{
				}
			}
		}, 0 );
	}

	/**
	 * Returns a copy of this object for cut/copy/paste in the editor: it gets
	 * a new id and its own table of values. ht maps the objects copied so far
	 * to their copies, so shared objects are copied once.
	 */
	public Object copyForGUICutCopyPaste( Hashtable ht ) throws CloneXcp
	{
		if( null == ht )ht = new Hashtable( 5 );
		// An object met again returns its first copy, so shared objects stay shared in the copy.
		if( ht.containsKey( this ) )return ht.get( this );
		// The current member values go into the table first, so the copy carries them.
		updateHashtable();
		StorableObject so = shallowCopy();
		// The copy gets a new id and counts as modified. It has no transient values, because
		// shallowCopy drops them.
		so._ht.put( ID_KEY, new ObjectId() );
		so._bModified = true;
		ht.put( this, so );
		return so;
	}

	/**
	 * Returns a copy of this object (same id) that is ready to be stored:
	 * every stored reference to another storable object is replaced by the
	 * string of its id. hm maps the objects copied so far to their copies.
	 */
	public Object CloneConvertRefsToIDsAndAddToHT( Hashtable hm ) throws CloneXcp
	{
		if( null == hm )hm = new Hashtable( 5 );
		if( hm.containsKey( this ) )return hm.get( this );
		updateHashtable();
		StorableObject so = shallowCopy();
		// The copy is registered before its values are converted, so a repeated call during
		// conversion gets the same copy.
		hm.put( this, so );
		Enumeration en = _ht.keys();
		while( en.hasMoreElements() )
		{
			Object key = en.nextElement();
			Object value = _ht.get( key );
			// Only direct values are replaced. The id stays an ObjectId.
			if( value instanceof StorableObject && !ID_KEY.equals( key ) )
				so._ht.put( key, ((StorableObject)value).getId().toString() );
		}
		return so;
	}

	/**
	 * After loading, turns the stored id strings back into references:
	 * htMap maps id strings to the loaded objects; v holds the objects
	 * converted so far (to stop at cycles).
	 */
	public void ConvertIDsToRefs( Hashtable htMap, Vector v )
	throws IncompatibleVersionXcp, EssentialFieldMissingXcp, VersionMismatchXcp
	{
		if( null == v )v = new Vector( 11 );
		if( v.contains( this ) )return;
		v.add( this );
		if( null == getId() )throw new EssentialFieldMissingXcp( ID_KEY );
	}

	/**
	 * helper: resolves the stored value of the key through htMap if it is
	 * an id string; returns the (possibly resolved) value.
	 */
	protected Object resolveRef( String key, Hashtable htMap )
	{
		Object o = _ht.get( key );
		// A string with no match in htMap is left as a string.
		if( o instanceof String && null != htMap )
		{
			Object r = lookUp( htMap, (String)o );
			if( null != r )
			{
				_ht.put( key, r );
				return r;
			}
		}
		return o;
	}

	/**
	 * looks the id up in the map of ids to objects, keyed by id strings (as
	 * stored) or by ObjectIds
	 */
	protected static Object lookUp( Hashtable htMap, String sId )
	{
		Object r = htMap.get( sId );
		return null != r ? r : htMap.get( new ObjectId( sId ) );
	}

	/**
	 * a field by field copy with its own tables of values.
	 */
	protected StorableObject shallowCopy( ) throws CloneXcp
	{
		try {
			StorableObject so = (StorableObject)super.clone();
			// The copy gets its own table, so puts on it leave the original alone. The values in
			// it are still shared.
			so._ht = (Hashtable)_ht.clone();
			// Transient values are never carried into a copy.
			so._htTrans = null;
			return so;
		}catch( CloneNotSupportedException e )
		{
			throw new CloneXcp( e.getMessage() );
		}
	}

	/**
	 * a copy with the same id and its own table of values (the values
	 * themselves are shared).
	 */
	public Object clone( ) throws CloneNotSupportedException
	{
		try {
			return shallowCopy();
		}catch( CloneXcp e )
		{
			throw new CloneNotSupportedException( e.getMessage() );
		}
	}

	/**
	 * a copy for another map: objects already in ht (original to copy) are
	 * replaced by their copies, the others are copied as for cut/copy/paste.
	 */
	public Object clone( Hashtable ht ) throws CloneXcp
	{
		return copyForGUICutCopyPaste( ht );
	}

	public String toString( )
	{
		return getClass().getName() + "[" + getId() + "]";
	}

	/** key of the id */
	public static final String ID_KEY = "_id";

	protected Hashtable _ht;
	/**
	 * Created lazily by putTrans. After deserialization it is null again.
	 */
	protected transient Hashtable _htTrans = null;
	/**
	 * A freshly loaded object counts as unmodified.
	 */
	protected transient boolean _bModified = false;

	private static final int DEFAULT_TRANSIENT_VARIABLE_COUNT = 5;
	private static final long serialVersionUID = 1L;
}
