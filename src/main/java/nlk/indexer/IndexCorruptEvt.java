package nlk.indexer;

/**
 * The index in a directory cannot be read: it is corrupted (or missing).
 */
public class IndexCorruptEvt extends Exception
{
	public IndexCorruptEvt(String indexPath, Throwable cause)
	{
		// The message names the directory; the cause keeps the failure behind it.
		super("The index at " + indexPath + " is corrupted", cause);
		_indexPath = indexPath;
	}

	/** The directory of the index. */
	public String getIndexPath() { return _indexPath; }

	protected String _indexPath;
}
