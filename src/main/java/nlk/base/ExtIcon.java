package nlk.base;

import java.awt.Component;
import java.awt.Graphics;
import java.awt.Image;
import java.awt.Toolkit;
import java.io.Serializable;

import javax.swing.Icon;
import javax.swing.ImageIcon;

/**
 * A storable icon made from the bytes of an image file; the image is made
 * when first needed and the bytes are kept to write it out again.
 */
public class ExtIcon implements Icon, Serializable
{
	public ExtIcon( byte[] bytes )
	{
		_bytes = bytes;
	}

	/** returns the bytes of the image file */
	public byte[] getBytes( ) { return _bytes; }

	/** returns the image, loaded completely; null if there are no bytes */
	public Image getImage( )
	{
		// The image is made only once, on first use. The ImageIcon waits until it is loaded, so
		// width and height are known afterwards.
		if( null == _image && null != _bytes )
			_image = new ImageIcon( Toolkit.getDefaultToolkit().createImage( _bytes ) ).getImage();
		return _image;
	}

	/** returns whether Java could decode the image (it has a size) */
	public boolean isImageSupportedByJava( )
	{
		Image im = getImage();
		return null != im && im.getWidth( null ) > 0 && im.getHeight( null ) > 0;
	}

	public int getIconWidth( )
	{
		Image im = getImage();
		// getWidth gives -1 while the size is unknown or decoding failed; that is reported as 0.
		return null == im ? 0 : Math.max( 0, im.getWidth( null ) );
	}

	public int getIconHeight( )
	{
		Image im = getImage();
		return null == im ? 0 : Math.max( 0, im.getHeight( null ) );
	}

	public void paintIcon( Component c, Graphics g, int x, int y )
	{
		Image im = getImage();
		if( null != im )g.drawImage( im, x, y, c );
	}

	protected byte[] _bytes;
	/**
	 * Transient: after deserialization the image is made again from the kept bytes.
	 */
	protected transient Image _image = null;
	private static final long serialVersionUID = 1L;
}
