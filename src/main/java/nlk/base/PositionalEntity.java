package nlk.base;

import nlk.exception.InvalidParameterXcp;

/**
 * A graphical entity placed at a position (its center) of the map, with a
 * computed size.
 */
public interface PositionalEntity
{
	/**
	 * The position is the center, so the left edge is getX() - getWidth() / 2; x 100 and width 40
	 * give 80.
	 */
	public int getX( );
	public void setX( int x ) throws InvalidParameterXcp;
	public int getY( );
	public void setY( int y ) throws InvalidParameterXcp;
	public int getWidth( );
	public int getHeight( );
}
