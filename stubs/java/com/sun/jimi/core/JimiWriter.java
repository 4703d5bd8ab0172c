// Stand-in for the Jimi image library (com.sun.jimi.core.JimiWriter), which Maven Central does not serve.
// Writes an image to a file through javax.imageio, applying the JPEG quality of JPGOptions.
package com.sun.jimi.core;

import com.sun.jimi.core.options.FormatOptionSet;
import com.sun.jimi.core.options.JPGOptions;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.image.BufferedImage;
import java.awt.image.ImageProducer;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;
import java.util.Locale;
import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;
import javax.swing.ImageIcon;

/**
 * Writes one image in one format.
 */
public class JimiWriter
{
	private final String _format;
	private Image _source = null;
	private FormatOptionSet _options = null;

	JimiWriter(String format)
	{
		_format = format;
	}

	/** The image format named by a file name's extension ("jpg" where there is none). */
	static String formatOf(String fileName)
	{
		int dot = fileName.lastIndexOf('.');
		String ext = dot < 0 ? "" : fileName.substring(dot + 1).toLowerCase(Locale.ROOT);
		if (ext.equals("jpeg") || ext.equals("jpe") || ext.length() == 0)
			return "jpg";
		return ext;
	}

	public void setSource(Image img)
	{
		_source = img;
	}

	public void setSource(ImageProducer producer)
	{
		_source = java.awt.Toolkit.getDefaultToolkit().createImage(producer);
	}

	public void setOptions(FormatOptionSet options)
	{
		_options = options;
	}

	/** Writes the source image to the file. */
	public void putImage(String fileName) throws JimiException
	{
		if (_source == null)
			throw new JimiException("no source image");
		BufferedImage bi = toBufferedImage(_source, !_format.equals("jpg") && !_format.equals("bmp"));
		if (bi == null)
			throw new JimiException("the source image has no size");
		Iterator<ImageWriter> writers = ImageIO.getImageWritersByFormatName(_format);
		if (!writers.hasNext())
			throw new JimiException("no writer for format " + _format);
		ImageWriter writer = writers.next();
		File file = new File(fileName);
		file.delete();
		try (ImageOutputStream out = ImageIO.createImageOutputStream(file))
		{
			if (out == null)
				throw new JimiException("can't write " + fileName);
			writer.setOutput(out);
			ImageWriteParam param = writer.getDefaultWriteParam();
			if (_options instanceof JPGOptions && param.canWriteCompressed())
			{
				param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
				param.setCompressionQuality(((JPGOptions) _options).getQuality() / 100f);
			}
			writer.write(null, new IIOImage(bi, null, null), param);
		}
		catch (IOException e)
		{
			throw new JimiException("can't write " + fileName + ": " + e.getMessage(), e);
		}
		finally
		{
			writer.dispose();
		}
	}

	private static BufferedImage toBufferedImage(Image img, boolean alpha)
	{
		int type = alpha ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB;
		if (img instanceof BufferedImage && ((BufferedImage) img).getType() == type)
			return (BufferedImage) img;
		// waits until a toolkit image is loaded
		img = new ImageIcon(img).getImage();
		int w = img.getWidth(null), h = img.getHeight(null);
		if (w <= 0 || h <= 0)
			return null;
		BufferedImage bi = new BufferedImage(w, h, type);
		Graphics2D g = bi.createGraphics();
		if (!alpha)
		{
			g.setColor(java.awt.Color.white);
			g.fillRect(0, 0, w, h);
		}
		g.drawImage(img, 0, 0, null);
		g.dispose();
		return bi;
	}
}
