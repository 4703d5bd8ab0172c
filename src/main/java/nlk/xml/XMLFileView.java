package nlk.xml;

import java.io.File;

import javax.swing.Icon;
import javax.swing.filechooser.FileView;

import nlk.util.IconMapper;

/**
 * Shows the XML files of maps (.xml, .cxl, .ivml) in a file chooser with the map icon and a
 * type name; other files are shown as the chooser's look and feel shows them.
 */
public class XMLFileView extends FileView
{
	private static final String[] MAP_EXTENSIONS = { ".xml", ".cxl", ".ivml" };

	private static boolean isMapFile(File f)
	{
		if (f == null || f.isDirectory())
			return false;
		String name = f.getName().toLowerCase();
		for (int i = 0; i < MAP_EXTENSIONS.length; i++)
			if (name.endsWith(MAP_EXTENSIONS[i]))
				return true;
		return false;
	}

	public Icon getIcon(File f)
	{
		if (!isMapFile(f))
			return null;
		return IconMapper.getAssociatedIcon(IconMapper.CMAP);
	}

	public String getTypeDescription(File f)
	{
		if (!isMapFile(f))
			return null;
		String name = f.getName();
		// The type comes from the text after the last dot: "Map.ivml" gives "IVML Cmap".
		return name.substring(name.lastIndexOf('.') + 1).toUpperCase() + " Cmap";
	}
}
