package nlk.util;

import nlk.base.ObjectId;

/**
 * Small helpers about input/output and resource identifiers.
 */
public class IOUtils
{
    /**
     * True when the id is a URL (a resource outside any store, e.g.
     * "file:/..." or "http://..."), not the id of a stored resource.
     */
    public static boolean isURL(ObjectId id)
    {
        return id != null && isURL(id.toString());
    }

    /** True when the string starts with a URL scheme ("http:", "file:", ...). */
    public static boolean isURL(String s)
    {
        if (s == null)
            return false;
        int colon = s.indexOf(':');
        // A scheme needs at least two characters, so a drive path such as "C:\x" is not taken for
        // a URL.
        if (colon < 2)
            return false;
        for (int i = 0; i < colon; i++) {
            char c = s.charAt(i);
            if (!(Character.isLetterOrDigit(c) || c == '+' || c == '-' || c == '.'))
                return false;
        }
        if (!Character.isLetter(s.charAt(0)))
            return false;
        String scheme = s.substring(0, colon).toLowerCase();
        // Only "file:" counts without "//" after the colon. Other schemes need it, so "mailto:x"
        // is false.
        return scheme.equals("file") || s.startsWith("//", colon + 1);
    }
}
