package nlk.base;

/**
 * A part to store with a resource: its name, MIME type (text form) and the
 * data to store in it (or a DeleteResourcePart to drop the stored part, or
 * null to keep it as it is). The data may be handed to the constructor or
 * set later.
 */
public class PartWriterData
{
	public PartWriterData( String partName, String mimeType, Object generatedData )
	{
		_partName = partName;
		_mimeType = mimeType;
		// Nothing is checked; null data means the stored part is kept as it is.
		_generatedData = generatedData;
	}

	public String getPartName( ) { return _partName; }
	public String getMIMEType( ) { return _mimeType; }
	public Object getGeneratedData( ) { return _generatedData; }
	/**
	 * Lets the data be filled in after construction; it replaces anything passed to the
	 * constructor.
	 */
	public void setGeneratedData( Object o ) { _generatedData = o; }

	private String _partName;
	private String _mimeType;
	private Object _generatedData = null;
}
