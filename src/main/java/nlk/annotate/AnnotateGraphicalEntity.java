/*
 * Draws an annotation as a filled note with its text wrapped into lines, and keeps the note's
 * position and size both in int fields and in the entity's hashtable. updateHashtable copies the
 * fields into the table under the four keys, and updateTransients reads them back, so the table
 * holds the current values only after updateHashtable has run. Setters reject negative positions
 * and sizes of zero or less and mark the entity modified; moveBy clamps the position at zero
 * instead.
 */
package nlk.annotate;

import java.awt.Color;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Graphics2D;
import java.awt.Rectangle;
import java.util.Vector;

import nlk.base.DrawingContext;
import nlk.base.GraphicalEntity;
import nlk.base.ObjectId;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.InvalidParameterXcp;
import nlk.exception.VersionMismatchXcp;

/**
 * How an annotation is shown on a map: a yellow note at a position and of a size, showing the
 * annotation's text.
 */
public class AnnotateGraphicalEntity extends GraphicalEntity
{
	/** the size of a new note */
	public static final int DEFAULT_WIDTH = 120, DEFAULT_HEIGHT = 80;
	/** the colour of notes */
	public static final Color NOTE_COLOR = new Color(255, 255, 170);

	public AnnotateGraphicalEntity()
	{
		this(new ObjectId());
	}

	public AnnotateGraphicalEntity(ObjectId id)
	{
		super(id, 4);
	}

	/** Creates the note of the given annotation. */
	public AnnotateGraphicalEntity(AnnotateEntity ae)
	{
		// Takes a fresh id from the no-argument constructor, then links the note to its
		// annotation.
		this();
		setEntityRef(ae);
	}

	public Vector getDefaultKeys()
	{
		Vector v = super.getDefaultKeys();
		v.add(X_KEY);
		v.add(Y_KEY);
		v.add(WIDTH_KEY);
		v.add(HEIGHT_KEY);
		return v;
	}

	public int getX() { return _x; }
	public int getY() { return _y; }
	public int getWidth() { return _width; }
	public int getHeight() { return _height; }

	public void setX(int x) throws InvalidParameterXcp
	{
		if (x < 0)
			throw new InvalidParameterXcp("x value " + x);
		_x = x;
		setModified();
	}

	public void setY(int y) throws InvalidParameterXcp
	{
		if (y < 0)
			throw new InvalidParameterXcp("y value " + y);
		_y = y;
		setModified();
	}

	public void setWidth(int w) throws InvalidParameterXcp
	{
		if (w <= 0)
			throw new InvalidParameterXcp("width " + w);
		_width = w;
		setModified();
	}

	public void setHeight(int h) throws InvalidParameterXcp
	{
		if (h <= 0)
			throw new InvalidParameterXcp("height " + h);
		_height = h;
		setModified();
	}

	/** returns the annotation shown */
	public AnnotateEntity getAnnotateEntityRef()
	{
		return (AnnotateEntity)getEntityRef();
	}

	public Rectangle getBounds(DrawingContext dc)
	{
		// The bounds come from the fields alone; the drawing context is not used.
		return new Rectangle(_x, _y, _width, _height);
	}

	/**
	 * Draws the note: its background, border and the annotation's text in lines that fit.
	 */
	public void drawEntity(DrawingContext dc)
	{
		if (!isVisible() || dc == null || dc.graphics == null)
			return;
		Graphics2D g = dc.graphics;
		g.setColor(NOTE_COLOR);
		g.fillRect(_x, _y, _width, _height);
		g.setColor(Color.gray);
		// The border is one pixel smaller than the fill so it stays inside the note's bounds.
		g.drawRect(_x, _y, _width - 1, _height - 1);
		AnnotateEntity ae = getAnnotateEntityRef();
		String text = ae == null ? null : ae.getAnnotationText();
		// Without text, or when node contents are not drawn, only the empty note is shown.
		if (text == null || !dc.bDrawNodeContents)
			return;
		Font old = g.getFont();
		g.setFont(NOTE_FONT);
		g.setColor(Color.black);
		FontMetrics fm = g.getFontMetrics();
		// Text is inset 4 pixels on every side, so lines wrap at _width - 8; a default note of 120
		// wraps at 112 pixels.
		int y = _y + 4 + fm.getAscent();
		String[] paragraphs = text.split("\n");
		for (int p = 0; p < paragraphs.length && y < _y + _height; p++) {
			String line = "";
			String[] words = paragraphs[p].split(" ");
			for (int i = 0; i < words.length; i++) {
				String next = line.length() == 0 ? words[i] : line + " " + words[i];
				// A word is only moved to a new line when the line already holds something, so a
				// single word wider than the note is drawn anyway and runs past its right edge.
				if (fm.stringWidth(next) > _width - 8 && line.length() > 0) {
					g.drawString(line, _x + 4, y);
					y += fm.getHeight();
					line = words[i];
					// Once the next baseline reaches the bottom, no further words or paragraphs
					// are drawn.
					if (y >= _y + _height)
						break;
				} else
					line = next;
			}
			if (y < _y + _height)
				g.drawString(line, _x + 4, y);
			// Each "\n" ends a line, and an empty paragraph leaves a blank line.
			y += fm.getHeight();
		}
		g.setFont(old);
	}

	public void moveBy(DrawingContext dc, int dx, int dy)
	{
		// Positions stop at zero: _x = 10 and dx = -30 give 0, while the superclass still receives
		// the unclamped dx and dy.
		_x = Math.max(0, _x + dx);
		_y = Math.max(0, _y + dy);
		super.moveBy(dc, dx, dy);
	}

	public void updateHashtable()
	{
		super.updateHashtable();
		put(X_KEY, Integer.valueOf(_x));
		put(Y_KEY, Integer.valueOf(_y));
		put(WIDTH_KEY, Integer.valueOf(_width));
		put(HEIGHT_KEY, Integer.valueOf(_height));
	}

	public void updateTransients()
	throws VersionMismatchXcp, IncompatibleVersionXcp, EssentialFieldMissingXcp
	{
		super.updateTransients();
		// A stored value that is not an Integer raises a ClassCastException, reported as an
		// IncompatibleVersionXcp.
		try {
			_x = intOf(X_KEY, 0);
			_y = intOf(Y_KEY, 0);
			_width = intOf(WIDTH_KEY, DEFAULT_WIDTH);
			_height = intOf(HEIGHT_KEY, DEFAULT_HEIGHT);
		} catch (ClassCastException e) {
			throw new IncompatibleVersionXcp(e.getMessage());
		}
	}

	private int intOf(String key, int dflt)
	{
		Integer i = (Integer)get(key);
		return i == null ? dflt : i.intValue();
	}

	private int _x = 0, _y = 0, _width = DEFAULT_WIDTH, _height = DEFAULT_HEIGHT;

	private static final Font NOTE_FONT = new Font("Verdana", Font.PLAIN, 10);
	protected static final String X_KEY = "_x";
	protected static final String Y_KEY = "_y";
	protected static final String WIDTH_KEY = "_width";
	protected static final String HEIGHT_KEY = "_height";
	private static final long serialVersionUID = 1L;
}
