package nlk.indexer;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.Vector;

/**
 * Search results dragged out of a search window (to a map or a folder): a Vector of
 * SearchResult, also given as text (their names, a line each).
 */
public class TransferableSearchResults implements Transferable
{
	/** Flavor of dragged search results. */
	public static final DataFlavor TSR_FLAVOR =
		new DataFlavor(Vector.class, "Search results");

	public TransferableSearchResults(Vector results)
	{
		// The Vector is kept as given, so the drop gets these very objects.
		_results = results;
	}

	public DataFlavor[] getTransferDataFlavors()
	{
		return new DataFlavor[] { TSR_FLAVOR, DataFlavor.stringFlavor };
	}

	public boolean isDataFlavorSupported(DataFlavor flavor)
	{
		return TSR_FLAVOR.equals(flavor) || DataFlavor.stringFlavor.equals(flavor);
	}

	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException
	{
		if (TSR_FLAVOR.equals(flavor))
			return _results;
		if (DataFlavor.stringFlavor.equals(flavor)) {
			// Each name is followed by a newline, the last too; e.g. two hits A and B give
			// "A\nB\n".
			StringBuffer sb = new StringBuffer();
			for (int i = 0; i < _results.size(); i++)
				sb.append(((SearchResult)_results.elementAt(i)).getName()).append("\n");
			return sb.toString();
		}
		throw new UnsupportedFlavorException(flavor);
	}

	protected Vector _results;
}
