package nlk.dtservice.mailbox;

/**
 * Formats numbers as the mailbox headers need them.
 */
public class IntegerFormatter
{
	private IntegerFormatter()
	{
	}

	/**
	 * The last ten decimal digits of the number, padded with leading zeros (negative numbers use
	 * their absolute value).
	 */
	public static String to10DigitDecimalString(long value)
	{
		// Example: 12345 gives "0000012345", 12345678901 gives "2345678901" and -7 gives
		// "0000000007".
		long v = Math.abs(value) % 10000000000L;
		String s = Long.toString(v);
		StringBuffer sb = new StringBuffer(10);
		for (int i = s.length(); i < 10; i++)
			sb.append('0');
		return sb.append(s).toString();
	}
}
