// Stand-in for the Jimi image library (com.sun.jimi.core.options.JPGOptions), which Maven Central
// does not serve: the JPEG quality that JimiWriter passes to javax.imageio.
package com.sun.jimi.core.options;

/**
 * JPEG options: the quality, 0 (smallest file) to 100 (best image).
 */
public class JPGOptions extends FormatOptionSet
{
	private int _quality = 75;

	/** Sets the quality; values outside 0..100 are refused. */
	public void setQuality(int quality)
	{
		if (quality < 0 || quality > 100)
			throw new IllegalArgumentException("JPEG quality must be 0..100: " + quality);
		_quality = quality;
	}

	public int getQuality()
	{
		return _quality;
	}
}
