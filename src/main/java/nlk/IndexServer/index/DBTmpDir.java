package nlk.IndexServer.index;

import java.io.File;
import java.io.IOException;

import nlk.indexer.MasterACL;

/**
 * <p>The two directories of a place's index on an index server, "a" and "b": one is read (by
 * the queries), the other is written (by an index received). A writer takes the directories
 * with useDirs() and gives them back with releaseDirs(): the directory written then becomes
 * the one read (and its access lists the current ones), and stays where the writer wrote it.</p>
 */
public class DBTmpDir
{
	public DBTmpDir(String dir) throws IOException
	{
		_dir = new File(dir);
		if (!_dir.exists() && !_dir.mkdirs())
			throw new IOException("Cannot make " + dir);
		// the one read is the one written last
		_read = new File(_dir, "a");
		_write = new File(_dir, "b");
		if (hasFiles(_write) && (!hasFiles(_read) || _write.lastModified() > _read.lastModified())) {
			_read = _write;
			_write = new File(_dir, "a");
		}
		_read.mkdirs();
	}

	/** Takes the directories for writing (waits while another writer has them). */
	public synchronized void useDirs() throws InterruptedException
	{
		while (_inUse)
			wait();
		_inUse = true;
		_written = false;
		_write.mkdirs();
	}

	/** Directory being written. */
	public String getWriteDir()
	{
		_written = true;
		return _write.getPath();
	}

	/** Directory of the current index. */
	public String getReadDir() { return _read.getPath(); }

	/** Gives the directories back; what was written becomes the current index. */
	public synchronized void releaseDirs()
	{
		if (_inUse && _written && _write.exists() && hasFiles(_write)) {
			File read = _write;
			_write = _read;
			_read = read;
			_read.setLastModified(System.currentTimeMillis());
			if (_writeACL != null)
				_readACL = _writeACL;
		}
		_writeACL = null;
		_inUse = false;
		notifyAll();
	}

	private static boolean hasFiles(File f)
	{
		String[] l = f.list();
		return l != null && l.length > 0;
	}

	public synchronized MasterACL getReadACL() { return _readACL; }

	public synchronized void setReadACL(MasterACL acl) { _readACL = acl; }

	/** Access lists of the index being written; they become current on releaseDirs. */
	public synchronized void setWriteACL(MasterACL acl)
	{
		if (_inUse)
			_writeACL = acl;
		else
			_readACL = acl;
	}

	protected File _dir;
	protected File _read;
	protected File _write;
	protected boolean _inUse = false;
	protected boolean _written = false;
	protected MasterACL _readACL = null;
	protected MasterACL _writeACL = null;
}
