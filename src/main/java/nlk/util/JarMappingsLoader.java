package nlk.util;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.URL;
import java.util.Enumeration;
import java.util.Vector;

/**
 * Reads a mappings file from the class path (every copy of it: the program's and those of added
 * jars), and gives its entries. An entry is a line of fields separated by '|'; blank lines and
 * lines starting with '#' are skipped. The file is looked for beside this class
 * (nlk/util/NAME) and at the root of the class path.
 */
public class JarMappingsLoader
{
	public JarMappingsLoader(String sName)
	{
		_sName = sName;
		load();
	}

	protected void load()
	{
		ClassLoader cl = JarMappingsLoader.class.getClassLoader();
		String[] paths = { "nlk/util/" + _sName, _sName };
		// Every copy found under either path is read and its entries appended. In the mappers,
		// later entries for the same type or extension override earlier ones.
		for (int p = 0; p < paths.length; p++)
		{
			try
			{
				Enumeration urls = cl.getResources(paths[p]);
				while (urls.hasMoreElements())
					read((URL)urls.nextElement());
			}
			catch (Exception e)
			{
				e.printStackTrace();
			}
		}
	}

	protected void read(URL url) throws java.io.IOException
	{
		InputStream in = url.openStream();
		try
		{
			BufferedReader r = new BufferedReader(new InputStreamReader(in, "UTF-8"));
			String line;
			while ((line = r.readLine()) != null)
			{
				line = line.trim();
				if (line.length() == 0 || line.startsWith("#"))
					continue;
				// Limit -1 keeps trailing empty fields so positions hold: "a|b||" gives four
				// fields.
				String[] fields = line.split("\\|", -1);
				for (int i = 0; i < fields.length; i++)
					fields[i] = fields[i].trim();
				_vEntries.addElement(fields);
			}
		}
		finally
		{
			in.close();
		}
	}

	/**
	 * @return the entries read, each an array of its fields (String[])
	 */
	public Enumeration getEntries()
	{
		// All reading happens in the constructor, so the entries are complete here.
		return _vEntries.elements();
	}

	public String getName()
	{
		return _sName;
	}

	protected String _sName;
	protected Vector _vEntries = new Vector();
}
