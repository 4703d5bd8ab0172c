package edu.uwf.utils;

import java.io.File;
import java.io.Serializable;
import java.util.Enumeration;
import java.util.Hashtable;

/**
 * A set of application settings: named values plus the working directory
 * of the application (the folder where it keeps its own files).
 * <p>
 * A value that is not set here may be taken from a parent set of settings,
 * so that a server may see the settings of the program it runs in.
 */
public class AppSettings implements Serializable
{
    /**
     * Creates an empty set of settings whose working directory is the
     * current directory.
     */
    public AppSettings()
    {
        this(System.getProperty("user.dir"));
    }

    /**
     * Creates an empty set of settings with the given working directory.
     */
    public AppSettings(String workingDirectory)
    {
        _workingDirectory = workingDirectory;
    }

    /**
     * Creates a set of settings with the given working directory that falls back
     * on the given parent for the values it does not hold itself.
     */
    public AppSettings(String workingDirectory, AppSettings parent)
    {
        this(workingDirectory);
        _parent = parent;
    }

    /**
     * Returns the value of the given setting, or null when it is not set.
     */
    public Object get(Object key)
    {
        if (key == null)
            return null;
        Object value = _settings.get(key);
        if (value == null && _parent != null)
            value = _parent.get(key);
        return value;
    }

    /**
     * Sets the value of the given setting; a null value removes it.
     * Returns the previous value.
     */
    public Object put(Object key, Object value)
    {
        if (key == null)
            throw new NullPointerException("key");
        if (value == null)
            return _settings.remove(key);
        return _settings.put(key, value);
    }

    /**
     * Removes the given setting and returns its previous value.
     */
    public Object remove(Object key)
    {
        return _settings.remove(key);
    }

    /**
     * Returns the keys of the settings held here (not those of the parent).
     */
    public Enumeration keys()
    {
        return _settings.keys();
    }

    /**
     * Returns the folder where the application keeps its own files.
     */
    public String getWorkingDirectory()
    {
        if (_workingDirectory == null && _parent != null)
            return _parent.getWorkingDirectory();
        return _workingDirectory;
    }

    public void setWorkingDirectory(String workingDirectory)
    {
        _workingDirectory = workingDirectory;
        if (workingDirectory != null)
            new File(workingDirectory).mkdirs();
    }

    /**
     * Returns the settings this set falls back on, or null.
     */
    public AppSettings getParent()
    {
        return _parent;
    }

    protected Hashtable _settings = new Hashtable();
    protected String _workingDirectory;
    protected AppSettings _parent;
    static final private long serialVersionUID = 1L;
}
