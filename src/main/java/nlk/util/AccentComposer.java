package nlk.util;

import java.text.Normalizer;

/**
 * Composes accents: a letter followed by combining accents becomes the
 * accented letter (as file systems that decompose names give them back).
 */
public class AccentComposer
{
    public static String composeAccents(String s)
    {
        // NFC turns "e" followed by U+0301 into the single letter "é". null stays null.
        return (s == null) ? null : Normalizer.normalize(s, Normalizer.Form.NFC);
    }
}
