package nlk.IndexServer.index;

import java.io.File;

/**
 * The index merged of the indexes of all the places an index server holds (see
 * ISIndex.mergeIndices), in the directory "merge" beside them.
 */
public class MasterIndex
{
	public MasterIndex(String dir)
	{
		_dir = dir;
	}

	public String getDir() { return _dir; }

	/** Whether the merged index exists. */
	public boolean exists()
	{
		return new File(_dir, "segments.gen").exists();
	}

	protected String _dir;
}
