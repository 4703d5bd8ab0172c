package nlk.base;

/**
 * A part to store with a resource: its name, MIME type (text form) and
 * data; the data generated from it when stored (e.g. its bytes) is kept
 * with it.
 */
public class PartWriterData
{
	public PartWriterData( String partName, String mimeType, Object data )
	{
		_partName = partName;
		_mimeType = mimeType;
		_data = data;
	}

	public String getPartName( ) { return _partName; }
	public String getMIMEType( ) { return _mimeType; }
	public Object getData( ) { return _data; }
	public Object getGeneratedData( ) { return _generatedData; }
	public void setGeneratedData( Object o ) { _generatedData = o; }

	private String _partName;
	private String _mimeType;
	private Object _data;
	private Object _generatedData = null;
}
