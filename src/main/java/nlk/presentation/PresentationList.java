package nlk.presentation;

/**
 * The presentations of one map, as they are stored in the map's "presentation" part.
 */
public class PresentationList extends java.util.Vector
{
	private static final long serialVersionUID = 1L;

	public PresentationList()
	{
		// The builder panel replaces an empty list with one holding a single empty presentation.
		super(1);
	}
}
