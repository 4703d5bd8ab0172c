package nlk.util;

import core.util.ImageLoader;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.ExtImageIcon;
import nlk.base.MIMEType;
import nlk.base.ResourceInfo;

/**
 * Maps MIME types to the icons and names shown for resources of that type, and to the resource
 * group their links go into on a node. A resource group is named by its key, RG_IDENT followed by
 * the group's MIME type (e.g. "rg:x-cmap/x-storable"); RG_RO_IDENT followed by the same type names
 * the group's rollover icon. The table comes from the mappings file (see load) and from the
 * modules (mapIconToMimeType, mapResourceGroupIcons).
 */
public class IconMapper
{
	public static final String RG_IDENT = "rg:";
	public static final String RG_RO_IDENT = "rgro:";
	public static final String UNKNOWN = "x-unknown/x-unknown";
	public static final String CMAP = "x-cmap/x-storable";

	public IconMapper()
	{
	}

	/**
	 * Reads the mappings: in each entry the fields are the MIME type, its extensions, its name for
	 * users, its icon, the MIME type of its resource group (empty: its own), its kind ("folder"
	 * for types of folders) and, optionally, the name of its resource group for users.
	 *
	 * @param bReplace whether to drop what was mapped before
	 */
	public static synchronized void load(JarMappingsLoader jml, boolean bReplace)
	{
		if (bReplace)
		{
			_htIcons.clear();
			_htNames.clear();
			_htGroups.clear();
			_vFolderKeys.removeAllElements();
			_vRegularKeys.removeAllElements();
			_vGroupKeys.removeAllElements();
		}
		Enumeration e = jml.getEntries();
		while (e.hasMoreElements())
		{
			String[] f = (String[])e.nextElement();
			if (f.length < 4 || f[0].length() == 0)
				continue;
			String mime = f[0].toLowerCase();
			String group = (f.length > 4 && f[4].length() > 0) ? f[4].toLowerCase() : mime;
			boolean bFolder = f.length > 5 && "folder".equalsIgnoreCase(f[5]);
			ExtImageIcon icon = loadIcon(f[3]);
			_htGroups.put(mime, group);
			Vector v = bFolder ? _vFolderKeys : _vRegularKeys;
			if (!v.contains(mime))
				v.addElement(mime);
			mapIconToMimeType(mime, f[2], icon, null);
			String gk = RG_IDENT + group;
			if (!_htIcons.containsKey(gk))
			{
				_htIcons.put(gk, loadIcon(groupIconName(f[3])));
				_htIcons.put(RG_RO_IDENT + group, loadIcon(groupIconName(f[3])));
			}
			if (f.length > 6 && f[6].length() > 0)
				_htNames.put(gk, f[6]);
			else if (!_htNames.containsKey(gk))
				_htNames.put(gk, f[2]);
			if (!_vGroupKeys.contains(gk))
				_vGroupKeys.addElement(gk);
		}
	}

	/**
	 * Maps the MIME type to its icon and name; with a group given (the key or the name of a
	 * resource group), the type's links go into that group.
	 */
	public static synchronized void mapIconToMimeType(String sMIMEType, String sFriendlyName, ExtImageIcon icon, String sGroup)
	{
		if (sMIMEType == null)
			return;
		String mime = sMIMEType.toLowerCase();
		if (icon != null)
			_htIcons.put(mime, icon);
		if (sFriendlyName != null)
			_htNames.put(mime, sFriendlyName);
		if (sGroup != null)
		{
			String gk = findGroupKey(sGroup);
			_htGroups.put(mime, gk != null ? gk.substring(RG_IDENT.length()) : mime);
		}
		if (!_vRegularKeys.contains(mime) && !_vFolderKeys.contains(mime))
			_vRegularKeys.addElement(mime);
	}

	/**
	 * Adds a resource group with its name and icons; its key is RG_IDENT followed by sGroup.
	 */
	public static synchronized void mapResourceGroupIcons(String sGroup, String sFriendlyName, ExtImageIcon icon, ExtImageIcon roIcon)
	{
		if (sGroup == null)
			return;
		String g = sGroup.toLowerCase();
		String gk = RG_IDENT + g;
		if (icon != null)
			_htIcons.put(gk, icon);
		if (roIcon != null)
			_htIcons.put(RG_RO_IDENT + g, roIcon);
		if (sFriendlyName != null)
			_htNames.put(gk, sFriendlyName);
		if (!_vGroupKeys.contains(gk))
			_vGroupKeys.addElement(gk);
	}

	protected static String findGroupKey(String sGroup)
	{
		String g = sGroup.toLowerCase();
		if (g.startsWith(RG_IDENT) && _vGroupKeys.contains(g))
			return g;
		if (_vGroupKeys.contains(RG_IDENT + g))
			return RG_IDENT + g;
		for (int i = 0; i < _vGroupKeys.size(); i++)
		{
			String gk = (String)_vGroupKeys.elementAt(i);
			if (sGroup.equalsIgnoreCase((String)_htNames.get(gk)))
				return gk;
		}
		return null;
	}

	/**
	 * @return the icon of the MIME type, or of the unknown type
	 */
	public static ExtImageIcon getAssociatedIcon(MIMEType mt)
	{
		return getAssociatedIcon(mt == null ? UNKNOWN : mt.toString());
	}

	/**
	 * @return the icon kept under the key (a MIME type or a group key): for an unknown MIME type
	 *         the unknown type's icon, for an unknown group key null
	 */
	public static ExtImageIcon getAssociatedIcon(String sKey)
	{
		if (sKey == null)
			sKey = UNKNOWN;
		String k = sKey.toLowerCase();
		ExtImageIcon icon = (ExtImageIcon)_htIcons.get(k);
		if (icon != null)
			return icon;
		if (k.startsWith(RG_IDENT) || k.startsWith(RG_RO_IDENT))
			return null;
		icon = (ExtImageIcon)_htIcons.get(UNKNOWN);
		if (icon == null)
		{
			icon = loadIcon("mini/unknown.gif");
			_htIcons.put(UNKNOWN, icon);
		}
		return icon;
	}

	/**
	 * @return the icon of the MIME type major/minor
	 */
	public static ExtImageIcon getAssociatedIcon(String sMajor, String sMinor)
	{
		return getAssociatedIcon(sMajor + "/" + sMinor);
	}

	/**
	 * @return the icon of the resource's type
	 */
	public static ExtImageIcon getResourceIcon(ResourceInfo ri)
	{
		return getAssociatedIcon(ri == null ? null : ri.getResourceMIMETypeRef());
	}

	/**
	 * @return the key of the resource group that links of the MIME type go into
	 */
	public static String getAssociatedResourceGroupKey(String sMIMEType)
	{
		if (sMIMEType == null)
			return RG_IDENT + UNKNOWN;
		String g = (String)_htGroups.get(sMIMEType.toLowerCase());
		return RG_IDENT + (g == null ? UNKNOWN : g);
	}

	/**
	 * @return the name shown to users for a MIME type or a group key (the key when it has none)
	 */
	public static String getUserFriendlyName(String sKey)
	{
		if (sKey == null)
			return null;
		String s = (String)_htNames.get(sKey.toLowerCase());
		return (s == null) ? sKey : s;
	}

	/** @return the MIME types of folders */
	public static Enumeration getFolderKeys()
	{
		return ((Vector)_vFolderKeys.clone()).elements();
	}

	/** @return the MIME types of resources that are not folders */
	public static Enumeration getRegularKeys()
	{
		return ((Vector)_vRegularKeys.clone()).elements();
	}

	/** @return the keys of the resource groups */
	public static Enumeration getResourceGroupKeys()
	{
		return ((Vector)_vGroupKeys.clone()).elements();
	}

	public static ExtImageIcon getCMapHeadIcon()
	{
		return namedIcon("cmapHead", "cmapHead.gif");
	}

	public static ExtImageIcon getHomeFolderIcon()
	{
		return namedIcon("homeFolder", "mini/homeFolder.gif");
	}

	public static ExtImageIcon getHomeFolderThumbnail()
	{
		return namedIcon("homeFolderThumbnail", "thumbnails/homeFolder.png");
	}

	public static ExtImageIcon getRootMapIcon()
	{
		return namedIcon("rootMap", "mini/rootMap.gif");
	}

	protected static synchronized ExtImageIcon namedIcon(String sKey, String sImage)
	{
		ExtImageIcon icon = (ExtImageIcon)_htNamedIcons.get(sKey);
		if (icon == null)
		{
			icon = loadIcon(sImage);
			_htNamedIcons.put(sKey, icon);
		}
		return icon;
	}

	/**
	 * @return the image of that name (a blank one when it is missing)
	 */
	protected static ExtImageIcon loadIcon(String sImage)
	{
		try
		{
			return new ExtImageIcon(ImageLoader.getImageAsByteArray(IconMapper.class, sImage));
		}
		catch (Exception e)
		{
			return new ExtImageIcon(null);
		}
	}

	/** The image of a type's resource group: the type's image in the "groups" folder. */
	protected static String groupIconName(String sImage)
	{
		int slash = sImage.lastIndexOf('/');
		return "groups/" + sImage.substring(slash + 1);
	}

	protected static Hashtable _htIcons = new Hashtable();
	protected static Hashtable _htNames = new Hashtable();
	protected static Hashtable _htGroups = new Hashtable();
	protected static Hashtable _htNamedIcons = new Hashtable();
	protected static Vector _vFolderKeys = new Vector();
	protected static Vector _vRegularKeys = new Vector();
	protected static Vector _vGroupKeys = new Vector();
	static
	{
		load(new JarMappingsLoader(MIMETypeFileInfoMapper.MAPPINGS_FILE), false);
	}
}
