/*
 * Stores a mail folder as one MBOX text file in UTF-8 and reads it back as a Vector of header
 * tables, each with its body under BODY. appendMessage writes one message: a "From " separator
 * line, headers, a blank line, the escaped body and a closing blank line. getMessages parses the
 * file back and undoes that escaping. removeMessages rewrites the whole file through a temporary
 * copy. The synchronized methods keep calls on one instance from interleaving.
 */
package nlk.dtservice.mailbox;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

/**
 * A mailbox in MBOX format: each message starts with a "From " line; lines of a body that start
 * with "From " are written as ">From ". Text is kept in UTF-8.
 */
public class MBOXMailbox implements Mailbox, MBOXConstants
{
	public MBOXMailbox(String fileName, MBOXMailboxFactory factory)
	{
		_fileName = fileName;
		_factory = factory;
	}

	public String getFileName()
	{
		return _fileName;
	}

	public synchronized void appendMessage(Hashtable headers, String body) throws IOException
	{
		if (!new File(_fileName).exists())
			_factory.create(_fileName);
		Date now = new Date();
		StringBuffer sb = new StringBuffer();
		Object from = headers.get("From");
		// The separator uses only the bare address: "Ann <a@b>" gives "a@b"; a missing or blank
		// From gives MAILER-DAEMON.
		sb.append(FROM_LINE_START).append(from == null ? "MAILER-DAEMON" : address(from.toString())).append(' ');
		synchronized (LOCAL_DATE_FORMAT)
		{
			sb.append(LOCAL_DATE_FORMAT.format(now));
		}
		sb.append('\n');
		if (!headers.containsKey("Date"))
		{
			synchronized (RFC822_DATE_FORMAT)
			{
				sb.append("Date: ").append(RFC822_DATE_FORMAT.format(now)).append('\n');
			}
		}
		for (Enumeration e = headers.keys(); e.hasMoreElements();)
		{
			String name = (String)e.nextElement();
			// Values are flattened to one line because a line end would end the header or start
			// the body early.
			String value = String.valueOf(headers.get(name)).replace('\r', ' ').replace('\n', ' ');
			sb.append(name).append(": ").append(value).append('\n');
		}
		sb.append('\n');
		String[] lines = (body == null ? "" : body).split("\r\n|\r|\n", -1);
		for (int i = 0; i < lines.length; i++)
		{
			// Any run of '>' before "From " gets one more, so "From x" becomes ">From x" and
			// ">From x" becomes ">>From x"; getMessages strips exactly one, making the round trip
			// exact.
			if (lines[i].matches(">*From .*"))
				sb.append('>');
			sb.append(lines[i]).append('\n');
		}
		sb.append('\n');
		// The stream is opened in append mode, and the LF stream turns every line end into LF.
		LineOutputStream out = LineOutputStream.getLFOutputStream(new FileOutputStream(_fileName, true));
		try
		{
			out.write(sb.toString().getBytes("UTF-8"));
		}
		finally
		{
			out.close();
		}
	}

	private static String address(String from)
	{
		int lt = from.indexOf('<'), gt = from.indexOf('>');
		String a = (lt >= 0 && gt > lt) ? from.substring(lt + 1, gt) : from;
		a = a.trim().replace(' ', '_');
		return a.length() == 0 ? "MAILER-DAEMON" : a;
	}

	public synchronized Vector getMessages() throws IOException
	{
		Vector out = new Vector();
		File f = new File(_fileName);
		if (!f.exists())
			return out;
		BufferedReader r = new BufferedReader(new InputStreamReader(new FileInputStream(f), "UTF-8"));
		try
		{
			Hashtable msg = null;
			StringBuffer body = null;
			boolean inHeaders = false;
			String line;
			while ((line = r.readLine()) != null)
			{
				if (line.startsWith(FROM_LINE_START))
				{
					finish(out, msg, body);
					msg = new Hashtable();
					body = new StringBuffer();
					inHeaders = true;
					continue;
				}
				// Lines before the first separator belong to no message and are skipped.
				if (msg == null)
					continue;
				if (inHeaders)
				{
					if (line.length() == 0)
					{
						inHeaders = false;
						continue;
					}
					int c = line.indexOf(':');
					// A header line with no colon, or one starting with a colon, is dropped; a
					// repeated header name keeps its last value.
					if (c > 0)
						msg.put(line.substring(0, c), line.substring(c + 1).trim());
					continue;
				}
				if (line.matches(">+From .*"))
					line = line.substring(1);
				body.append(line).append('\n');
			}
			finish(out, msg, body);
		}
		finally
		{
			r.close();
		}
		return out;
	}

	private static void finish(Vector out, Hashtable msg, StringBuffer body)
	{
		if (msg == null)
			return;
		if ("MAILER-DAEMON".equals(msg.get("X-Internal")) || msg.containsKey("X-IMAP"))
			return;
		// Body "hi" is written as "hi\n\n" and read back as "hi\n\n"; the two trims below give
		// "hi" again.
		String b = body.toString();
		// the blank line written after each message is not part of the body
		if (b.endsWith("\n\n"))
			b = b.substring(0, b.length() - 1);
		if (b.endsWith("\n"))
			b = b.substring(0, b.length() - 1);
		msg.put(BODY, b);
		out.addElement(msg);
	}

	public synchronized int removeMessages(String headerName, String value) throws IOException
	{
		Vector all = getMessages();
		int removed = 0;
		File f = new File(_fileName);
		File tmp = new File(_fileName + ".tmp");
		// The leftover temp file is cleared so that create starts from an empty mailbox.
		tmp.delete();
		_factory.create(tmp.getPath());
		MBOXMailbox copy = new MBOXMailbox(tmp.getPath(), _factory);
		for (int i = 0; i < all.size(); i++)
		{
			Hashtable m = (Hashtable)all.elementAt(i);
			if (value.equals(m.get(headerName)))
			{
				removed++;
				continue;
			}
			// The body is taken out of the table so appendMessage does not write it as a header;
			// the copy gets a new separator date.
			String body = (String)m.remove(BODY);
			copy.appendMessage(m, body);
		}
		// Deleting the original before the rename means a failure here raises an IOException.
		if (!f.delete() || !tmp.renameTo(f))
			throw new IOException("cannot rewrite mailbox " + _fileName);
		return removed;
	}

	private final String _fileName;
	private final MBOXMailboxFactory _factory;
}
