/*
 * Keeps the set of read message ids in memory, filled from the file once by the constructor and
 * written back in full only when saveList is called. The query and change methods are synchronized
 * on the instance, and a null id is never stored.
 */
package nlk.dtclient;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.HashSet;
import java.util.Iterator;
import java.util.Set;

/**
 * The ids of the messages of one discussion thread that the user has read, kept in a file (one id
 * a line).
 */
public class ReadMessagesList
{
	public ReadMessagesList(File file)
	{
		_file = file;
		load();
	}

	private void load()
	{
		// A file that does not exist yet gives an empty list.
		if (_file == null || !_file.isFile())
			return;
		try
		{
			BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(_file), "UTF-8"));
			try
			{
				String line;
				while ((line = r.readLine()) != null)
				{
					line = line.trim();
					if (line.length() > 0)
						_ids.add(line);
				}
			}
			finally
			{
				r.close();
			}
		}
		catch (IOException e)
		{
			// A read error keeps whatever ids were read before it and leaves the list usable.
			System.out.println("ReadMessagesList: cannot read " + _file + ": " + e);
		}
	}

	public synchronized boolean containsMessageID(String msgId)
	{
		return msgId != null && _ids.contains(msgId);
	}

	public synchronized void addMessageID(String msgId)
	{
		if (msgId != null)
			_ids.add(msgId);
	}

	public synchronized void removeMessageID(String msgId)
	{
		_ids.remove(msgId);
	}

	/** Writes the list to its file. */
	public synchronized void saveList()
	{
		if (_file == null)
			return;
		try
		{
			File dir = _file.getParentFile();
			if (dir != null)
				dir.mkdirs();
			// The file is rewritten from scratch, and the ids come out in the set's iteration
			// order, not in the order they were added.
			Writer w = new OutputStreamWriter(new FileOutputStream(_file), "UTF-8");
			try
			{
				for (Iterator i = _ids.iterator(); i.hasNext();)
					w.write(i.next() + "\n");
			}
			finally
			{
				w.close();
			}
		}
		catch (IOException e)
		{
			System.out.println("ReadMessagesList: cannot write " + _file + ": " + e);
		}
	}

	private final File _file;
	private final Set _ids = new HashSet();
}
