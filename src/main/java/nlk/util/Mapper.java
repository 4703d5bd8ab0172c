package nlk.util;

import java.util.Hashtable;
import nlk.base.MIMEType;

/**
 * Maps MIME types of resources to the file name extensions they are saved under (and back).
 */
public class Mapper {

	/**
	 * Order matters: when two MIME types share an extension, the first one listed is what the
	 * extension maps back to, e.g. "png" gives "image/png", not "image/x-png".
	 */
	private static final String[][] MAP = {
		{ "x-cmap/x-storable", "cmap" },
		{ "x-cmap/x-cxl", "cxl" },
		{ "x-cmapstylesheet/x-storable", "cmapstyle" },
		{ "x-presentation/x-storable", "cmappres" },
		{ "x-soup/x-storable", "soup" },
		{ "x-annotations/x-storable", "annotations" },
		{ "x-cmap/x-discussionthread", "cdt" },
		{ "text/x-url", "url" },
		{ "text/plain", "txt" },
		{ "text/html", "html" },
		{ "text/xml", "xml" },
		{ "image/jpeg", "jpg" },
		{ "image/gif", "gif" },
		{ "image/png", "png" },
		{ "image/x-png", "png" },
		{ "image/bmp", "bmp" },
		{ "image/x-bmp", "bmp" },
		{ "application/pdf", "pdf" },
		{ "application/msword", "doc" },
		{ "application/zip", "zip" },
		{ "audio/mpeg", "mp3" },
		{ "video/mpeg", "mpg" },
		{ "video/x-m4v", "m4v" },
	};

	private static Hashtable _toExt = new Hashtable();

	private static Hashtable _toMime = new Hashtable();

	static {
		for (int i = 0; i < MAP.length; i++) {
			_toExt.put(MAP[i][0], MAP[i][1]);
			// Keeps only the first MIME type listed for each extension.
			if (!_toMime.containsKey(MAP[i][1]))
				_toMime.put(MAP[i][1], MAP[i][0]);
		}
	}

	public Mapper() {
	}

	/**
	 * The extension (without the dot) of a MIME type; folders have none (""), an unknown type
	 * gives its subtype without an "x-" prefix.
	 */
	public static String getFileExtension(MIMEType mimeType) {
		if (mimeType == null)
			return "";
		// The table keys are lower case, so the type is lowered before the lookup.
		String s = mimeType.toString().toLowerCase();
		String ext = (String) _toExt.get(s);
		if (ext != null)
			return ext;
		// A folder type has no extension, even one whose subtype is not in the table.
		if ("x-nlk-project".equals(mimeType.getMajorType()))
			return "";
		String minor = mimeType.getMinorType();
		if (minor == null)
			return "";
		// E.g. an unlisted "application/x-foo" gives "foo", and "application/foo" also gives
		// "foo".
		return minor.startsWith("x-") ? minor.substring(2) : minor;
	}

	/** the MIME type string of a file name extension, or null when unknown. */
	public static String getMIMETypeString(String extension) {
		if (extension == null)
			return null;
		// Lowered so "PNG" finds the same type as "png".
		return (String) _toMime.get(extension.toLowerCase());
	}
}
