package nlk.xml;

import java.io.File;

import javax.swing.filechooser.FileFilter;

/**
 * A file chooser filter for the XML formats of maps: it shows folders and the files ending in one
 * of its extensions (case ignored), under its description (which the modules also use to tell
 * which format was chosen).
 */
public class XMLFileFilter extends FileFilter
{
	private final String _description;
	private final String[] _extensions;

	/**
	 * @param description the name of the format shown in the chooser
	 * @param extensions the file extensions of the format, with the dot (".xml")
	 */
	public XMLFileFilter(String description, String[] extensions)
	{
		_description = description;
		// The array is copied so later changes by the caller don't alter the filter. A null array
		// leaves only folders accepted.
		_extensions = extensions == null ? new String[0] : extensions.clone();
	}

	public boolean accept(File f)
	{
		if (f == null)
			return false;
		if (f.isDirectory())
			return true;
		// Both sides are lowercased, so ".XML" matches "map.xml".
		String name = f.getName().toLowerCase();
		for (int i = 0; i < _extensions.length; i++)
			if (name.endsWith(_extensions[i].toLowerCase()))
				return true;
		return false;
	}

	public String getDescription()
	{
		return _description;
	}

	/** returns the extensions of the format */
	public String[] getExtensions()
	{
		// A copy is returned, so callers can't change the filter's extensions.
		return _extensions.clone();
	}
}
