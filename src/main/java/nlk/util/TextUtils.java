package nlk.util;

/**
 * Small helpers about text.
 */
public class TextUtils
{
    /** The string between double quotes (or "null"), for messages. */
    public static String quote(String s)
    {
        // E.g. abc gives "abc" with its quotes, while null gives null unquoted, so the two can be
        // told apart.
        return (s == null) ? "null" : "\"" + s + "\"";
    }
}
