package nlk.util;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.Iterator;

import javax.imageio.IIOImage;
import javax.imageio.ImageIO;
import javax.imageio.ImageWriteParam;
import javax.imageio.ImageWriter;
import javax.imageio.stream.ImageOutputStream;

/**
 * Paints a component into an image file. The file's extension picks the format (png, gif, bmp;
 * anything else is written as JPEG), and the type is the JPEG quality from 0 to 100.
 */
public class ComponentToImageFile
{
	private ComponentToImageFile()
	{
	}

	/**
	 * Sets where large images are buffered while they are written or read, and the size in bytes
	 * above which the disk buffer is used.
	 */
	public static void setVMMControls(File dir, int iThreshold)
	{
		_iVMMThreshold = iThreshold;
		if (dir != null && dir.isDirectory())
		{
			ImageIO.setCacheDirectory(dir);
		}
		ImageIO.setUseCache(true);
	}

	/**
	 * @param comp the component, painted at its current size (its preferred size when it has none)
	 * @param filename the file to write
	 * @param type the JPEG quality, 0 to 100
	 */
	public static void save(Component comp, String filename, int type) throws IOException
	{
		Dimension d = comp.getSize();
		if (d.width <= 0 || d.height <= 0)
		{
			d = comp.getPreferredSize();
			comp.setSize(d);
		}
		int w = Math.max(1, d.width);
		int h = Math.max(1, d.height);

		String sFormat = formatOf(filename);
		BufferedImage img = new BufferedImage(w, h,
			sFormat.equals("png") ? BufferedImage.TYPE_INT_ARGB : BufferedImage.TYPE_INT_RGB);
		Graphics2D g = img.createGraphics();
		if (!sFormat.equals("png"))
		{
			g.setColor(Color.white);
			g.fillRect(0, 0, w, h);
		}
		comp.paint(g);
		g.dispose();

		File file = new File(filename);
		if (!sFormat.equals("jpg"))
		{
			if (!ImageIO.write(img, sFormat, file))
				throw new IOException("No image writer for " + sFormat);
			return;
		}

		float fQuality = Math.max(0, Math.min(100, type)) / 100.0f;
		Iterator it = ImageIO.getImageWritersByFormatName("jpeg");
		if (!it.hasNext())
			throw new IOException("No image writer for jpeg");
		ImageWriter writer = (ImageWriter)it.next();
		ImageWriteParam param = writer.getDefaultWriteParam();
		param.setCompressionMode(ImageWriteParam.MODE_EXPLICIT);
		param.setCompressionQuality(fQuality);
		if (file.exists())
			file.delete();
		ImageOutputStream ios = ImageIO.createImageOutputStream(file);
		try
		{
			writer.setOutput(ios);
			writer.write(null, new IIOImage(img, null, null), param);
		}
		finally
		{
			writer.dispose();
			ios.close();
		}
	}

	/**
	 * @return "png", "gif", "bmp" or "jpg", from the end of the file name
	 */
	static String formatOf(String filename)
	{
		String s = filename.toLowerCase();
		if (s.endsWith(".png"))
			return "png";
		if (s.endsWith(".gif"))
			return "gif";
		if (s.endsWith(".bmp"))
			return "bmp";
		return "jpg";
	}

	protected static int _iVMMThreshold = 1048576;
}
