package nlk.resio;

import edu.uwf.utils.AppSettings;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Properties;

import nlk.exception.resio.ResioXcp;

/**
 * The settings of a Cmap server (PrivServer). Values stored with storeParam
 * are kept in a properties file of the working directory and read back when
 * the settings are made again; a value not set here is taken from the
 * parent settings (for the local server: the settings of the program).
 */
public class CMapServerSettings extends AppSettings
{
    /**
     * @param workingDirectory the folder of the properties file
     * @param propertiesFileName name of the properties file (in workingDirectory), or null for none
     * @param parent settings to fall back on, or null
     */
    public CMapServerSettings(String workingDirectory, String propertiesFileName, AppSettings parent)
    {
        super(workingDirectory, parent);
        // Without a file name or directory, nothing is loaded or saved.
        if (propertiesFileName != null && workingDirectory != null)
            _propertiesFile = new File(workingDirectory, propertiesFileName);
        // Loaded in the constructor, so a later putDefault leaves a stored value in place.
        load();
    }

    /** Puts the value unless the setting already has one (here or in the parent). */
    public void putDefault(String key, Object value)
    {
        if (get(key) == null)
            put(key, value);
    }

    /**
     * Sets the value and keeps it in the properties file.
     */
    public synchronized void storeParam(String key, String value) throws ResioXcp
    {
        if (key == null)
            throw new NullPointerException("key");
        put(key, value);
        // A null value also drops the key from the file.
        if (value == null)
            _stored.remove(key);
        else
            _stored.setProperty(key, value);
        // The whole file is rewritten on every call. If saving fails, ResioXcp is thrown after the
        // value has already been put.
        save();
    }

    private void load()
    {
        // A missing file is not an error.
        if (_propertiesFile == null || !_propertiesFile.isFile())
            return;
        FileInputStream in = null;
        try {
            in = new FileInputStream(_propertiesFile);
            _stored.load(in);
            Enumeration e = _stored.propertyNames();
            while (e.hasMoreElements()) {
                String k = (String)e.nextElement();
                put(k, _stored.getProperty(k));
            }
        } catch (IOException ioe) {
            // A read error is only logged. The settings start from the values given by the parent.
            System.out.println("CMapServerSettings: could not read " + _propertiesFile + ": " + ioe);
        } finally {
            // in is null when the file could not be opened, and the catch covers that too.
            try { in.close(); } catch (Exception ex) {}
        }
    }

    private void save() throws ResioXcp
    {
        if (_propertiesFile == null)
            return;
        FileOutputStream out = null;
        try {
            // Creates missing folders, so the first save into a new directory works.
            _propertiesFile.getParentFile().mkdirs();
            out = new FileOutputStream(_propertiesFile);
            _stored.store(out, "Cmap server settings");
        } catch (IOException ioe) {
            throw new ResioXcp(46, ioe, _propertiesFile.getPath());
        } finally {
            try { out.close(); } catch (Exception ex) {}
        }
    }

    private File _propertiesFile;
    /**
     * Holds only the values read from the file or set by storeParam. Defaults and parent values
     * are never written.
     */
    private Properties _stored = new Properties();
    static final private long serialVersionUID = 1L;
}
