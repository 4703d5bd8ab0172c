package nlk.base;

import java.awt.Rectangle;

/**
 * The graphical container of the annotations of a project (folder): the
 * graphical representations of the annotated entities are kept for it, as
 * those of a map's entities are kept for its GraphicalConceptMap. It draws
 * nothing itself.
 */
public class GraphicalProject extends GraphicalEntity
{
	public GraphicalProject( ObjectId id )
	{
		super( id, 0 );
	}

	/**
	 * A zero-size rectangle at the origin contains no point and meets no rectangle, so the project
	 * is never hit or selected.
	 */
	public Rectangle getBounds( DrawingContext dc ) { return new Rectangle(); }

	public void drawEntity( DrawingContext dc ) { }

	private static final long serialVersionUID = 1L;
}
