package nlk.util;

import java.beans.ExceptionListener;
import java.beans.XMLDecoder;
import java.beans.XMLEncoder;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import edu.uwf.utils.AppSettings;

/**
 * The program's settings: one shared instance, got with getCMapSettings(). Values set with put()
 * are kept in the user's profile (an XML file in the working directory) and come back on the next
 * start; values set with putTransient() last only while the program runs.
 * <p>
 * The working directory is the folder named by the system property "cmap.working.directory", or
 * else the folder ".cmaps" in the user's home folder.
 */
public class CMapSettings extends AppSettings
{
	/**
	 * The name of the profile file in the working directory.
	 */
	public static final String PROFILE_FILE_NAME = "CMapSettings.xml";

	protected CMapSettings(String sWorkingDirectory)
	{
		super(sWorkingDirectory);
		if (sWorkingDirectory != null)
			new File(sWorkingDirectory).mkdirs();
		loadXmlProfile();
		// the shipped defaults of settings the profile doesn't set (for this run only)
		java.util.Properties defaults = new java.util.Properties();
		try (java.io.InputStream in = CMapSettings.class.getResourceAsStream("defaults.properties"))
		{
			defaults.load(in);
		}
		catch (Exception e)
		{
			System.out.println("CMapSettings: the shipped defaults could not be read: " + e);
		}
		for (String key : defaults.stringPropertyNames())
			if (get(key) == null)
				putTransient(key, defaults.getProperty(key));
		// this installation's local server id, read by BasicMod and the local server
		if (get("server.id") == null)
			put("server.id", new nlk.base.ObjectId().toString());
	}

	/**
	 * @return the settings shared by the whole program, made on first use
	 */
	public static synchronized CMapSettings getCMapSettings()
	{
		if (_cmapSettings == null)
		{
			String sDir = System.getProperty("cmap.working.directory");
			if (sDir == null || sDir.trim().length() == 0)
				sDir = System.getProperty("user.home") + File.separator + ".cmaps";
			_cmapSettings = new CMapSettings(sDir);
		}
		return _cmapSettings;
	}

	/**
	 * Sets a value and keeps it in the profile. A null value removes the setting.
	 */
	public synchronized Object put(Object key, Object value)
	{
		Object old = super.put(key, value);
		_transientKeys.remove(key);
		saveXmlProfile();
		return old;
	}

	/**
	 * Sets a value for this run of the program only; it is not written to the profile.
	 */
	public synchronized Object putTransient(Object key, Object value)
	{
		Object old = super.put(key, value);
		if (value != null)
			_transientKeys.put(key, Boolean.TRUE);
		else
			_transientKeys.remove(key);
		return old;
	}

	public synchronized Object remove(Object key)
	{
		Object old = super.remove(key);
		if (_transientKeys.remove(key) == null)
			saveXmlProfile();
		return old;
	}

	/**
	 * @return the value of a setting that must exist
	 * @throws IllegalStateException when the setting is not set
	 */
	public Object getRequired(Object key)
	{
		Object value = get(key);
		if (value == null)
			throw new IllegalStateException("Required setting missing: " + key);
		return value;
	}

	/**
	 * @return the profile file of these settings
	 */
	public File getXmlProfileFile()
	{
		return new File(getWorkingDirectory(), PROFILE_FILE_NAME);
	}

	/**
	 * Deletes the profile file; the settings of this run stay in memory but are not written again
	 * until the next put().
	 */
	public synchronized void deleteXmlProfile()
	{
		File f = getXmlProfileFile();
		if (f.exists())
			f.delete();
	}

	/**
	 * Reads the values kept in the profile, if there is one.
	 */
	protected void loadXmlProfile()
	{
		File f = getXmlProfileFile();
		if (!f.isFile())
			return;
		XMLDecoder dec = null;
		try
		{
			dec = new XMLDecoder(new BufferedInputStream(new FileInputStream(f)), null, QUIET);
			Object o = dec.readObject();
			if (o instanceof Map)
			{
				Iterator it = ((Map)o).entrySet().iterator();
				while (it.hasNext())
				{
					Map.Entry me = (Map.Entry)it.next();
					if (me.getKey() != null && me.getValue() != null)
						_settings.put(me.getKey(), me.getValue());
				}
			}
		}
		catch (Exception e)
		{
			System.out.println("CMapSettings: the profile " + f + " could not be read: " + e);
		}
		finally
		{
			if (dec != null)
				dec.close();
		}
	}

	/**
	 * Writes every value that is not transient to the profile. Values that cannot be written as
	 * XML are left out.
	 */
	protected void saveXmlProfile()
	{
		HashMap hm = new HashMap();
		Iterator it = _settings.entrySet().iterator();
		while (it.hasNext())
		{
			Map.Entry me = (Map.Entry)it.next();
			if (!_transientKeys.containsKey(me.getKey()))
				hm.put(me.getKey(), me.getValue());
		}
		File f = getXmlProfileFile();
		XMLEncoder enc = null;
		try
		{
			f.getParentFile().mkdirs();
			enc = new XMLEncoder(new BufferedOutputStream(new FileOutputStream(f)));
			enc.setExceptionListener(QUIET);
			enc.writeObject(hm);
		}
		catch (Exception e)
		{
			System.out.println("CMapSettings: the profile " + f + " could not be written: " + e);
		}
		finally
		{
			if (enc != null)
				enc.close();
		}
	}

	private static final ExceptionListener QUIET = new ExceptionListener()
	{
		public void exceptionThrown(Exception e)
		{
		}
	};

	protected Hashtable _transientKeys = new Hashtable();
	protected static CMapSettings _cmapSettings = null;
	static final private long serialVersionUID = 1L;
}
