package core.util;

import java.text.MessageFormat;
import java.util.Enumeration;
import java.util.HashSet;
import java.util.Locale;
import java.util.MissingResourceException;
import java.util.ResourceBundle;
import java.util.Vector;

/**
 * The strings of one resource bundle (e.g. new I18N("nlk.basic.encodings.Resources") reads the
 * properties resource nlk/basic/encodings/Resources.properties and its language variants) in the
 * language the program is set to (setLocale). A missing bundle or key does not fail: the key is
 * given instead of its text, and the miss is reported once on the error output.
 */
public class I18N
{
    /** The languages the program can be set to. */
    public static final String[] SUPPORTED_LANGUAGES = { "en" };

    public I18N(String bundleName)
    {
        _bundleName = bundleName;
        try {
            // The locale is taken once here, so a later setLocale does not affect instances that
            // already exist.
            _bundle = ResourceBundle.getBundle(bundleName, _locale, I18N.class.getClassLoader());
        }
        catch (MissingResourceException e) {
            _bundle = null;
            reportMiss("resource bundle " + bundleName + " not found");
        }
    }

    /**
     * The strings of the module (or other object) owner: the bundle "encodings.<ClassName>" of
     * its package, e.g. nlk.indexer.encodings.SearchMod for a nlk.indexer.SearchMod.
     */
    public I18N(Object owner)
    {
        this(bundleNameOf(owner));
    }

    private static String bundleNameOf(Object owner)
    {
        Class c = (owner instanceof Class) ? (Class)owner : owner.getClass();
        // Anonymous classes have an empty simple name, so the nearest named superclass is used
        // instead, e.g. SearchMod for an anonymous subclass of it.
        while (c.isAnonymousClass() && c.getSuperclass() != null)
            c = c.getSuperclass();
        String n = c.getName();
        int dot = n.lastIndexOf('.');
        String pkg = (dot < 0) ? "" : n.substring(0, dot + 1);
        // A class in the default package gives "encodings.<ClassName>".
        return pkg + "encodings." + c.getSimpleName();
    }

    /** The text of key, or the key itself if the bundle lacks it. */
    public String getString(String key)
    {
        // A null key gives null and is not reported.
        if (key == null)
            return null;
        if (_bundle == null)
            return key;                     // the missing bundle was reported
        try {
            return _bundle.getString(key);
        }
        catch (MissingResourceException e) {
            reportMiss("key " + key + " missing in " + _bundleName);
            return key;
        }
    }

    /** The text of key with {0}, {1}, ... replaced by the arguments. */
    public String getString(String key, Object[] args)
    {
        return formatString(getString(key), args);
    }

    /** A pattern with {0}, {1}, ... replaced by the arguments. */
    public String formatString(String pattern, Object[] args)
    {
        if (pattern == null || args == null)
            return pattern;
        try {
            // MessageFormat treats single quotes as escapes. A malformed pattern or unsuitable
            // arguments give back the pattern unformatted.
            return new MessageFormat(pattern, _locale).format(args);
        }
        catch (IllegalArgumentException e) {
            return pattern;
        }
    }

    /** True if the bundle has the key. */
    public boolean containsKey(String key)
    {
        return _bundle != null && key != null && _bundle.containsKey(key);
    }

    /** The keys of the bundle. */
    public Enumeration getKeys()
    {
        return (_bundle == null) ? new Vector().elements() : _bundle.getKeys();
    }

    /** The bundle's name. */
    public String getBundleName()
    {
        return _bundleName;
    }

    /** The locale the program's strings are in. */
    public static Locale getDefaultLocale()
    {
        return _locale;
    }

    /**
     * Sets the language of the strings read from then on (a language code such as "en", or
     * language_COUNTRY); null or empty keeps the current one.
     */
    public static void setLocale(String language)
    {
        if (language == null || language.trim().length() == 0)
            return;
        String[] parts = language.trim().split("[_-]");
        // "pt_BR" and "pt-BR" both give Locale("pt", "BR"). Parts after the country are ignored.
        _locale = (parts.length > 1) ? new Locale(parts[0], parts[1]) : new Locale(parts[0]);
    }

    /** Sets the locale of the strings read from then on. */
    public static void setLocale(Locale locale)
    {
        if (locale != null)
            _locale = locale;
    }

    /** The language codes the program can be set to. */
    public static Vector getSuportedLanguages()
    {
        Vector v = new Vector();
        for (int i = 0; i < SUPPORTED_LANGUAGES.length; i++)
            v.addElement(SUPPORTED_LANGUAGES[i]);
        return v;
    }

    private static void reportMiss(String what)
    {
        synchronized (_reported) {
            // Each message is printed once per run. The set is shared by all threads, hence the
            // lock.
            if (_reported.add(what))
                System.err.println("I18N: " + what);
        }
    }

    private final String _bundleName;
    private ResourceBundle _bundle;
    private static Locale _locale = Locale.getDefault();
    private static final HashSet _reported = new HashSet();
}
