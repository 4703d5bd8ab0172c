package us.quadenia.admintool.util;

import java.io.File;
import java.io.Serializable;
import java.util.Hashtable;
import java.util.jar.JarFile;

/**
 * Answers the standard requests of the administration tool to a service: its version and
 * its administration panel, both read from the service's jar (looked for in the current
 * directory).
 */
public class AdminUtil
{
	/** The version of the jar (its manifest's Implementation-Version), or "unknown". */
	public static String getVersion(String jarName)
	{
		try {
			// A relative jarName is resolved against the current directory.
			JarFile jf = new JarFile(new File(jarName));
			try {
				String v = (jf.getManifest() == null) ? null
					: jf.getManifest().getMainAttributes().getValue("Implementation-Version");
				// A missing manifest, a missing attribute or an unreadable jar all give "unknown";
				// this method never throws.
				return (v == null) ? "unknown" : v;
			}
			finally {
				jf.close();
			}
		}
		catch (Exception e) {
			return "unknown";
		}
	}

	/**
	 * What the administration tool needs to show the panel of a service: the name of the
	 * panel's class ("class") and the path of the jar holding it ("jar").
	 */
	public static Serializable getGui(String jarName, String className)
	{
		// Hashtable is serializable but rejects null, so a null className or jarName throws
		// NullPointerException here.
		Hashtable h = new Hashtable();
		h.put("class", className);
		h.put("jar", jarName);
		return h;
	}
}
