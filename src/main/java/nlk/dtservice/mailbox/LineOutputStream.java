package nlk.dtservice.mailbox;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * An output stream that writes every line end (CR, LF or CR LF) as one chosen line end.
 */
public class LineOutputStream extends FilterOutputStream
{
	private LineOutputStream(OutputStream out, byte[] lineEnd)
	{
		super(out);
		_lineEnd = lineEnd;
	}

	/** @return a stream that writes every line end as LF */
	public static LineOutputStream getLFOutputStream(OutputStream out)
	{
		return new LineOutputStream(out, new byte[] { 10 });
	}

	/** @return a stream that writes every line end as CR LF */
	public static LineOutputStream getCRLFOutputStream(OutputStream out)
	{
		return new LineOutputStream(out, new byte[] { 13, 10 });
	}

	public void write(int b) throws IOException
	{
		// A CR always ends a line. A LF that follows directly is swallowed, so CR LF gives one
		// line end. Example with LF ends: "a\r\nb\rc\n" becomes "a\nb\nc\n".
		if (b == 13)
		{
			out.write(_lineEnd);
			_lastWasCR = true;
			return;
		}
		if (b == 10)
		{
			if (!_lastWasCR)
				out.write(_lineEnd);
			// The flag stays set between calls, so a CR LF split across two writes still gives a
			// single line end.
			_lastWasCR = false;
			return;
		}
		_lastWasCR = false;
		out.write(b);
	}

	public void write(byte[] b, int off, int len) throws IOException
	{
		for (int i = off; i < off + len; i++)
			write(b[i]);
	}

	public void write(byte[] b) throws IOException
	{
		write(b, 0, b.length);
	}

	private final byte[] _lineEnd;
	private boolean _lastWasCR = false;
}
