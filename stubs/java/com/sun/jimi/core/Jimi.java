// Stand-in for the Jimi image library (com.sun.jimi.core.Jimi), which Maven Central does not serve.
// Reads and writes images through javax.imageio; only the members the program calls.
package com.sun.jimi.core;

import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ImageProducer;
import java.io.IOException;
import java.io.InputStream;
import javax.imageio.ImageIO;

/**
 * Entry points for reading images and for making writers.
 */
public class Jimi
{
	/** Flag: decode before returning. The stand-in always does. */
	public static final int SYNCHRONOUS = 1;
	/** Flag: keep image data in memory. The stand-in always does. */
	public static final int IN_MEMORY = 2;

	private static int _defaultFlags = SYNCHRONOUS | IN_MEMORY;

	public static synchronized void setDefaultFlags(int flags)
	{
		_defaultFlags = flags;
	}

	public static synchronized int getDefaultFlags()
	{
		return _defaultFlags;
	}

	/** The image in the stream, or null when it can't be decoded. */
	public static Image getImage(InputStream in)
	{
		return read(in);
	}

	/** The image in the stream, of the given MIME type (the decoder is chosen from the data itself). */
	public static Image getImage(InputStream in, String mimeType)
	{
		return read(in);
	}

	/** A producer of the image in the stream, or null when it can't be decoded. */
	public static ImageProducer getImageProducer(InputStream in, int flags)
	{
		BufferedImage bi = read(in);
		return bi == null ? null : bi.getSource();
	}

	/** A writer for the given file; the file name's extension chooses the format. */
	public static JimiWriter createJimiWriter(String fileName) throws JimiException
	{
		if (fileName == null)
			throw new JimiException("no file name");
		String format = JimiWriter.formatOf(fileName);
		if (!ImageIO.getImageWritersByFormatName(format).hasNext())
			throw new JimiException("no writer for format " + format + " (" + fileName + ")");
		return new JimiWriter(format);
	}

	private static BufferedImage read(InputStream in)
	{
		if (in == null)
			return null;
		try
		{
			return ImageIO.read(in);
		}
		catch (IOException e)
		{
			return null;
		}
	}
}
