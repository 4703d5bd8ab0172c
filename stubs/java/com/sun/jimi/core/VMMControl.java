// Stand-in for the Jimi image library (com.sun.jimi.core.VMMControl), which Maven Central does not serve.
// Jimi kept large images in a virtual-memory folder past a size threshold; this stand-in decodes
// through javax.imageio in memory and only keeps the settings.
package com.sun.jimi.core;

import java.io.File;

/**
 * The settings of the virtual memory manager: the folder for swapped image data and the size in
 * bytes past which images go there.
 */
public class VMMControl
{
	private static File _directory = null;
	private static int _threshold = 0;

	public static synchronized void setDirectory(File dir)
	{
		_directory = dir;
	}

	public static synchronized File getDirectory()
	{
		return _directory;
	}

	public static synchronized void setVMMThreshold(int threshold)
	{
		_threshold = threshold;
	}

	public static synchronized int getVMMThreshold()
	{
		return _threshold;
	}
}
