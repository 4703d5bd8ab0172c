package nlk.base;

/**
 * A part writer as registered: the writer, who registered it and its
 * priority (higher ones are asked first).
 */
public class PartWriterInfo
{
	public PartWriterInfo( PartWriter pw, String registrantName, int priority )
	{
		// Nothing is checked; a null writer or name is kept as given, and the priority may be any
		// int.
		_partWriter = pw;
		_registrantName = registrantName;
		_priority = priority;
	}

	public PartWriter getPartWriter( ) { return _partWriter; }
	public String getRegistrantName( ) { return _registrantName; }
	public int getPriority( ) { return _priority; }

	private PartWriter _partWriter;
	private String _registrantName;
	private int _priority;
}
