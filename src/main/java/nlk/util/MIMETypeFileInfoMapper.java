package nlk.util;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.base.MIMEType;

/**
 * Maps between MIME types and file extensions (extensions are kept with their dot, e.g. ".cmap").
 * The table comes from the mappings file (see load) and from addMIMETypeInfo.
 */
public class MIMETypeFileInfoMapper
{
	private MIMETypeFileInfoMapper()
	{
	}

	/**
	 * Reads the MIME types and extensions of the mappings: in each entry the first field is the
	 * MIME type and the second its extensions, separated by commas, the usual one first.
	 *
	 * @param bReplace whether to drop what was mapped before
	 */
	public static synchronized void load(JarMappingsLoader jml, boolean bReplace)
	{
		if (bReplace)
		{
			_htExtToMIME.clear();
			_htMIMEToExts.clear();
		}
		Enumeration e = jml.getEntries();
		while (e.hasMoreElements())
		{
			String[] f = (String[])e.nextElement();
			if (f.length < 2 || f[0].length() == 0)
				continue;
			// Example: "image/jpeg|.jpg, jpeg" adds ".jpg" and then ".jpeg". The usual extension
			// is ".jpg".
			String[] exts = f[1].split(",");
			for (int i = 0; i < exts.length; i++)
				if (exts[i].trim().length() > 0)
					addMIMETypeInfo(f[0], exts[i].trim());
		}
	}

	/**
	 * Maps the extension to the MIME type (and adds it to the type's extensions).
	 */
	public static synchronized void addMIMETypeInfo(String sMIMEType, String sExt)
	{
		if (sMIMEType == null || sExt == null)
			return;
		String ext = normalizeExt(sExt);
		String mime = sMIMEType.toLowerCase();
		// An extension maps to one type only. A later type with the same extension takes it over,
		// while the earlier type still lists it.
		_htExtToMIME.put(ext, mime);
		Vector v = (Vector)_htMIMEToExts.get(mime);
		if (v == null)
		{
			v = new Vector(2);
			_htMIMEToExts.put(mime, v);
		}
		// Duplicates are ignored, so the first extension added stays the usual one.
		if (!v.contains(ext))
			v.addElement(ext);
	}

	/**
	 * @return the usual extension of the type (with its dot), or "" when it has none
	 */
	public static String getFileExtension(MIMEType mt)
	{
		if (mt == null)
			return "";
		Vector v = (Vector)_htMIMEToExts.get(mt.toString().toLowerCase());
		return (v == null || v.isEmpty()) ? "" : (String)v.firstElement();
	}

	/**
	 * @return the type of the file, from its extension; folders are of type x-nlk-project/x-binary,
	 *         and unknown files of type x-unknown/x-unknown
	 */
	public static MIMEType getMIMEType(File f)
	{
		if (f == null)
			return new MIMEType(UNKNOWN);
		// Folders are checked before the name, so a folder named "x.cmap" is still a folder.
		if (f.isDirectory())
			return new MIMEType(FOLDER);
		String mime = mapPartNameToMIMEType(f.getName());
		return new MIMEType(mime == null ? UNKNOWN : mime);
	}

	/**
	 * Like getMIMEType, but a file whose extension is unknown is also recognised by its first
	 * bytes (common image formats, PDF, HTML).
	 */
	public static MIMEType getMIMETypeThorough(File f)
	{
		MIMEType mt = getMIMEType(f);
		// Only unknown regular files are read. A read error keeps the unknown type.
		if (!UNKNOWN.equalsIgnoreCase(mt.toString()) || f == null || !f.isFile())
			return mt;
		byte[] b = new byte[16];
		int n = 0;
		try
		{
			InputStream in = new FileInputStream(f);
			try
			{
				// One read may return fewer than 16 bytes, and -1 for an empty file. n <= 0 leaves
				// head empty.
				n = in.read(b);
			}
			finally
			{
				in.close();
			}
		}
		catch (Exception e)
		{
			return mt;
		}
		// ISO-8859-1 turns each byte into the char of the same value, so byte prefixes can be
		// tested as strings.
		String head = (n > 0) ? new String(b, 0, n, java.nio.charset.StandardCharsets.ISO_8859_1) : "";
		if (head.startsWith("GIF8"))
			return new MIMEType("image", "gif");
		if (n >= 3 && (b[0] & 0xff) == 0xff && (b[1] & 0xff) == 0xd8 && (b[2] & 0xff) == 0xff)
			return new MIMEType("image", "jpeg");
		if (head.startsWith("\u0089PNG"))
			return new MIMEType("image", "x-png");
		if (head.startsWith("BM"))
			return new MIMEType("image", "x-bmp");
		if (head.startsWith("%PDF"))
			return new MIMEType("application", "pdf");
		if (head.toLowerCase().startsWith("<html") || head.toLowerCase().startsWith("<!doctype html"))
			return new MIMEType("text", "html");
		return mt;
	}

	/**
	 * @return the MIME type (as text) of a file or part name, from its extension; null when the
	 *         extension is unknown
	 */
	public static String mapPartNameToMIMEType(String sName)
	{
		if (sName == null)
			return null;
		int dot = sName.lastIndexOf('.');
		int slash = Math.max(sName.lastIndexOf('/'), sName.lastIndexOf('\\'));
		// A dot before the last separator belongs to a folder name, so "a.b/c" has no extension. A
		// name starting with a dot, such as ".cmap", is all extension.
		if (dot < 0 || dot < slash)
			return null;
		return (String)_htExtToMIME.get(sName.substring(dot).toLowerCase());
	}

	/**
	 * @return the name of the resource made from the file: the file name without its extension
	 *         when that extension belongs to the type
	 */
	public static String getResourceName(String sFileName, MIMEType mt)
	{
		if (sFileName == null)
			return null;
		int dot = sFileName.lastIndexOf('.');
		// Here a leading dot is not an extension, so ".cmap" keeps its name.
		if (dot <= 0 || mt == null)
			return sFileName;
		Vector v = (Vector)_htMIMEToExts.get(mt.toString().toLowerCase());
		if (v != null && v.contains(sFileName.substring(dot).toLowerCase()))
			return sFileName.substring(0, dot);
		return sFileName;
	}

	/**
	 * @return the name without its extension (everything from the last dot), or the name when it
	 *         has none
	 */
	public static String removeFileExtension(String sName)
	{
		if (sName == null)
			return null;
		int dot = sName.lastIndexOf('.');
		return (dot > 0) ? sName.substring(0, dot) : sName;
	}

	protected static String normalizeExt(String s)
	{
		s = s.trim().toLowerCase();
		// "CMAP" and ".cmap" both become ".cmap".
		return s.startsWith(".") ? s : "." + s;
	}

	public static final String UNKNOWN = "x-unknown/x-unknown";
	public static final String FOLDER = "x-nlk-project/x-binary";

	protected static Hashtable _htExtToMIME = new Hashtable();
	protected static Hashtable _htMIMEToExts = new Hashtable();
	/** The mappings file read when the class is first used. */
	public static final String MAPPINGS_FILE = "mappings.txt";
	static
	{
		// Runs once, on the class's first use.
		load(new JarMappingsLoader(MAPPINGS_FILE), false);
	}
}
