package nlk.soup.common;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;

/**
 * A SoupClaim on its way from a soup's panel to a map (drag and drop): offered as the SoupClaim
 * itself, as this object, or as its text.
 */
public class TransferableSoupClaim implements Transferable
{
	public static final DataFlavor _soupClaimFlavor =
		new DataFlavor(SoupClaim.class, "Soup claim");
	public static final DataFlavor _transferableSoupClaimFlavor =
		new DataFlavor(TransferableSoupClaim.class, "Transferable soup claim");

	public TransferableSoupClaim(SoupClaim claim)
	{
		_claim = claim;
	}

	public DataFlavor[] getTransferDataFlavors()
	{
		// The most specific flavor is listed first: the claim, then this wrapper, then plain text
		// for targets that only take strings.
		return new DataFlavor[] { _soupClaimFlavor, _transferableSoupClaimFlavor, DataFlavor.stringFlavor };
	}

	public boolean isDataFlavorSupported(DataFlavor f)
	{
		return _soupClaimFlavor.equals(f) || _transferableSoupClaimFlavor.equals(f) || DataFlavor.stringFlavor.equals(f);
	}

	public Object getTransferData(DataFlavor f) throws UnsupportedFlavorException
	{
		if (_soupClaimFlavor.equals(f))
			return _claim;
		if (_transferableSoupClaimFlavor.equals(f))
			return this;
		if (DataFlavor.stringFlavor.equals(f))
			return _claim.toString();
		// Any other flavor is refused, matching isDataFlavorSupported.
		throw new UnsupportedFlavorException(f);
	}

	public SoupClaim getSoupClaim()
	{
		return _claim;
	}

	private final SoupClaim _claim;
}
