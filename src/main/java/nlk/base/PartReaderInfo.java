package nlk.base;

import java.util.Vector;

/**
 * A part reader as registered: the reader, who registered it, the names of
 * the parts it reads and its priority (higher ones are asked first).
 */
public class PartReaderInfo
{
	public PartReaderInfo( PartReader pr, String registrantName, Vector partNames, int priority )
	{
		_partReader = pr;
		_registrantName = registrantName;
		// A null list becomes an empty Vector, so getPartNames never returns null; a given list is
		// kept by reference, not copied.
		_partNames = null == partNames ? new Vector( 0 ) : partNames;
		_priority = priority;
	}

	public PartReader getPartReader( ) { return _partReader; }
	public String getRegistrantName( ) { return _registrantName; }
	public Vector getPartNames( ) { return _partNames; }
	public int getPriority( ) { return _priority; }

	private PartReader _partReader;
	private String _registrantName;
	private Vector _partNames;
	private int _priority;
}
