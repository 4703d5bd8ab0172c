package nlk.base;

import javax.swing.ImageIcon;

/**
 * A storable image icon: it keeps the bytes of the image file it was made
 * from, so it can be written out again.
 */
public class ExtImageIcon extends ImageIcon
{
	/**
	 * Creates the icon from the bytes of an image file (gif, jpeg, png);
	 * null gives an empty icon.
	 */
	public ExtImageIcon( byte[] bytes )
	{
		super();
		_bytes = bytes;
		// Null bytes leave the icon without an image. The bytes are kept as given either way.
		if( null != bytes )
			setImage( java.awt.Toolkit.getDefaultToolkit().createImage( bytes ) );
	}

	/** returns the bytes of the image file */
	public byte[] getBytes( ) { return _bytes; }

	protected byte[] _bytes;
	private static final long serialVersionUID = 1L;
}
