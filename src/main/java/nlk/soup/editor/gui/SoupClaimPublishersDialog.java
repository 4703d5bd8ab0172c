/*
 * Lists who published a claim, one line per publisher, with the claim as the heading.
 */
package nlk.soup.editor.gui;

import core.base.CoreWnd;
import core.util.I18N;
import java.util.Vector;
import nlk.soup.common.PublishedSoupClaimPublisherInfo;
import nlk.soup.common.SoupProposition;

/**
 * Shows who published a claim (one line per publisher: user and the claim as the user's map
 * words it).
 */
public class SoupClaimPublishersDialog extends SoupListDialog
{
	public SoupClaimPublishersDialog(CoreWnd parent, SoupProposition prop, Vector publishers)
	{
		// The heading is the claim's labels as written, separated by blanks, or "null" when prop
		// is null.
		super(parent, i18n().getString("claimPublishersTitle"), String.valueOf(prop), lines(publishers),
		      i18n().getString("ok"));
	}

	private static I18N i18n()
	{
		return new I18N("nlk.soup.editor.gui.encodings.SoupDialogs");
	}

	private static Vector lines(Vector publishers)
	{
		Vector v = new Vector();
		for (int i = 0; publishers != null && i < publishers.size(); i++)
		{
			Object o = publishers.elementAt(i);
			if (o instanceof PublishedSoupClaimPublisherInfo)
			{
				PublishedSoupClaimPublisherInfo p = (PublishedSoupClaimPublisherInfo)o;
				// Each line uses the user's toString and then the proposition; for example, user
				// id "ann" with name "Ann Lee" gives "ann (Ann Lee): " followed by that user's
				// labels.
				v.add(p.getSoupUserPublicInfo() + ": " + p.getProposition());
			}
			else
				v.add(String.valueOf(o));
		}
		return v;
	}
}
