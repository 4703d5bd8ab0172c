package nlk.styleSheets;

import java.awt.datatransfer.Clipboard;
import java.awt.datatransfer.ClipboardOwner;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.util.Vector;
import nlk.exception.InvalidParameterXcp;

/**
 * The style sheets and groups cut or copied from the named-styles tree or from map objects, on
 * the style clipboard (a private one, so that styles do not replace the system clipboard's text).
 */
public class TransferableSS implements Transferable, ClipboardOwner
{
	/** The flavor of a Vector of StyleSheet / StyleSheetGroup copies. */
	public static final DataFlavor TSS_FLAVOR =
		new DataFlavor(Vector.class, "Concept map styles");

	/** The clipboard the styles go to. */
	public static Clipboard _clipboard = new Clipboard("Styles");

	/** The tree node the entries on the clipboard were taken from (null when from map objects). */
	public static javax.swing.tree.DefaultMutableTreeNode _parent = null;

	/**
	 * Holds the Vector it was given, not a copy, so later changes to that Vector show in what is
	 * pasted.
	 */
	private final Vector _styles;

	/** @param styles the StyleSheet and StyleSheetGroup objects; neither null nor empty. */
	public TransferableSS(Vector styles) throws InvalidParameterXcp
	{
		if (styles == null || styles.isEmpty())
			throw new InvalidParameterXcp("no styles to transfer");
		_styles = styles;
	}

	public DataFlavor[] getTransferDataFlavors()
	{
		return new DataFlavor[] { TSS_FLAVOR };
	}

	public boolean isDataFlavorSupported(DataFlavor flavor)
	{
		return TSS_FLAVOR.equals(flavor);
	}

	public Object getTransferData(DataFlavor flavor) throws UnsupportedFlavorException
	{
		if (!isDataFlavorSupported(flavor))
			throw new UnsupportedFlavorException(flavor);
		// Every paste gets this same Vector, so a paste that changes it changes what later pastes
		// get.
		return _styles;
	}

	/**
	 * Nothing to do when other contents replace these; _parent is left as it is.
	 */
	public void lostOwnership(Clipboard clipboard, Transferable contents)
	{
	}
}
