package nlk.util.nodeTextHandlers;

import java.io.InvalidObjectException;
import java.text.AttributedCharacterIterator;

/**
 * Text attributes, besides those of java.awt.font.TextAttribute, that the
 * node text handlers read: they set layout values of the whole text rather
 * than styles of characters, and lead the list of styles given to a handler.
 */
public class ExtraTextAttributes extends AttributedCharacterIterator.Attribute
{
	/** the width (Float) the text is wrapped at */
	public static final ExtraTextAttributes MAX_WIDTH = new ExtraTextAttributes( "max_width" );
	/** the space (Float) between the lines of a paragraph */
	public static final ExtraTextAttributes FONT_LEADING = new ExtraTextAttributes( "font_leading" );
	/** the height (Float) of an empty line between paragraphs */
	public static final ExtraTextAttributes PARAGRAPH_BLANKLINE_HEIGHT = new ExtraTextAttributes( "paragraph_blankline_height" );

	/**
	 * Protected, so the only instances are these constants and those of subclasses; the name
	 * identifies an attribute when it is read back.
	 */
	protected ExtraTextAttributes( String name )
	{
		super( name );
	}

	/** keeps the constants unique when read back, so they compare with == */
	protected Object readResolve( ) throws InvalidObjectException
	{
		// Attribute's own readResolve refuses subclasses, so this override is what lets these be
		// read back; matching by name returns the shared instance, which keeps == working.
		if( MAX_WIDTH.getName().equals( getName() ) )return MAX_WIDTH;
		if( FONT_LEADING.getName().equals( getName() ) )return FONT_LEADING;
		if( PARAGRAPH_BLANKLINE_HEIGHT.getName().equals( getName() ) )return PARAGRAPH_BLANKLINE_HEIGHT;
		// A name that is none of the three fails the read.
		throw new InvalidObjectException( "unknown attribute " + getName() );
	}

	private static final long serialVersionUID = 1L;
}
