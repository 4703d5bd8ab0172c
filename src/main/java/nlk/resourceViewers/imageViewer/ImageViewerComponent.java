package nlk.resourceViewers.imageViewer;

import core.util.ProgressReporter;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Image;
import java.io.IOException;
import java.net.URL;

import javax.imageio.ImageIO;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.SwingConstants;

import nlk.base.MIMEType;

/**
 * A component that shows the image at a URL at its natural size, centred on a white background.
 * The image is read when the component is made; one that can't be read throws.
 */
public class ImageViewerComponent extends JPanel
{
	private final URL _url;
	private final Image _image;

	/**
	 * @param url the image
	 * @param mt its type (informative)
	 * @param pr reports the progress (may be null)
	 * @param viewHints not used
	 */
	public ImageViewerComponent(URL url, MIMEType mt, ProgressReporter pr, String viewHints) throws IOException
	{
		super(new BorderLayout());
		if (url == null)
			throw new IOException("no image URL");
		_url = url;
		// Null means no installed ImageIO reader can decode the data. A failure to read throws
		// IOException directly.
		_image = ImageIO.read(url);
		if (_image == null)
			throw new IOException("not an image that can be shown: " + url + (mt == null ? "" : " (" + mt + ")"));
		setBackground(Color.white);
		// The image is shown unscaled, centred in the label.
		add(new JLabel(new ImageIcon(_image), SwingConstants.CENTER), BorderLayout.CENTER);
	}

	public ImageViewerComponent(URL url) throws IOException
	{
		// Has no type, no progress reporting and no hints.
		this(url, null, null, null);
	}

	/** the image shown */
	public Image getImage()
	{
		return _image;
	}

	/** the URL of the image shown */
	public URL getURL()
	{
		return _url;
	}

	private static final long serialVersionUID = 1L;
}
