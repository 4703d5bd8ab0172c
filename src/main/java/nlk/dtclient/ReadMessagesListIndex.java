package nlk.dtclient;

import java.io.File;
import java.util.Hashtable;

/**
 * The read-message lists of all discussion threads, kept in the folder "readMessages" of the
 * working directory, one file per thread id.
 */
public class ReadMessagesListIndex
{
	public ReadMessagesListIndex(File workingDirectory)
	{
		_dir = new File(workingDirectory, "readMessages");
	}

	/** @return the list of the thread with that id (made empty the first time) */
	public synchronized ReadMessagesList getReadMessagesList(String dtId)
	{
		// Each thread id has one cached list object, so all callers share it.
		ReadMessagesList l = (ReadMessagesList)_lists.get(dtId);
		if (l == null)
		{
			l = new ReadMessagesList(new File(_dir, fileName(dtId)));
			_lists.put(dtId, l);
		}
		return l;
	}

	private static String fileName(String id)
	{
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < id.length(); i++)
		{
			char c = id.charAt(i);
			// Every character other than a letter, a digit, '-' or '_' becomes '_': "a/b" and
			// "a:b" both give "a_b.txt".
			sb.append(Character.isLetterOrDigit(c) || c == '-' || c == '_' ? c : '_');
		}
		return sb.append(".txt").toString();
	}

	private final File _dir;
	private final Hashtable _lists = new Hashtable();
}
