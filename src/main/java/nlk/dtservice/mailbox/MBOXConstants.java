package nlk.dtservice.mailbox;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Formats of the MBOX mailbox format. The date formats are shared: use them while holding their
 * lock (SimpleDateFormat is not thread safe), as MBOXMailbox does.
 */
public interface MBOXConstants
{
	/** The date of a "From " separator line, as ctime writes it: "Sat Dec 12 13:22:00 2026". */
	public static final DateFormat LOCAL_DATE_FORMAT = new SimpleDateFormat("EEE MMM dd HH:mm:ss yyyy", Locale.US);

	/** The date of a "Date:" header: "Sat, 12 Dec 2026 13:22:00 +0000". */
	public static final DateFormat RFC822_DATE_FORMAT = new SimpleDateFormat("EEE, d MMM yyyy HH:mm:ss Z", Locale.US);

	/** The first bytes of each message. */
	public static final String FROM_LINE_START = "From ";
}
