package nlk.indexer;

/**
 * Told of the buttons of a SearchPanelGUI that act on the window holding it.
 */
public interface SearchPanelListener
{
	/** The button showing (or hiding) the restrictions was clicked; show tells which. */
	public void showClicked(boolean show);

	/** The close button was clicked. */
	public void closeClicked();
}
