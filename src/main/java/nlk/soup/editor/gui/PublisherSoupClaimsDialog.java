/*
 * Lists the claims one user published to a soup, with the user id as the heading.
 */
package nlk.soup.editor.gui;

import core.base.CoreWnd;
import core.util.I18N;
import java.util.Vector;
import nlk.soup.common.PublishedSoupClaim;

/**
 * Shows the claims a user published to a soup.
 */
public class PublisherSoupClaimsDialog extends SoupListDialog
{
	public PublisherSoupClaimsDialog(CoreWnd parent, String userid, Vector claims)
	{
		// I18N is built through a static helper because code before super() cannot use instance
		// members; each call reads the bundle anew.
		super(parent, i18n().getString("publisherClaimsTitle"), userid, lines(claims), i18n().getString("ok"));
	}

	private static I18N i18n()
	{
		return new I18N("nlk.soup.editor.gui.encodings.SoupDialogs");
	}

	private static Vector lines(Vector claims)
	{
		Vector v = new Vector();
		for (int i = 0; claims != null && i < claims.size(); i++)
		{
			Object o = claims.elementAt(i);
			// A PublishedSoupClaim is shown as its proposition's labels as written; any other
			// element, including null, is shown through String.valueOf. A null vector gives an
			// empty list.
			v.add(o instanceof PublishedSoupClaim ? String.valueOf(((PublishedSoupClaim)o).getProposition()) : String.valueOf(o));
		}
		return v;
	}
}
