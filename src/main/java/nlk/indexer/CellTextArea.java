package nlk.indexer;

import javax.swing.JTextArea;

/**
 * The cell of a search result in a ResultTable: a few lines of text (name, description,
 * where it is, score).
 */
public class CellTextArea extends JTextArea
{
	public CellTextArea(String text)
	{
		super(text);
		setLineWrap(true);
		setWrapStyleWord(true);
		// Read only, since the cell only shows a result.
		setEditable(false);
		// Opaque, so the background that CellAreaRenderer sets is painted.
		setOpaque(true);
	}
}
