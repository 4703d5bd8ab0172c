package nlk.soup.editor.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.util.Vector;
import nlk.base.ObjectId;
import nlk.base.Soup;
import nlk.exception.soup.SoupXcp;
import nlk.soup.common.SoupProposition;
import nlk.soup.common.SoupUser;
import nlk.soup.common.SoupUserPublicInfo;
import nlk.soup.utils.TwoOfThreeFilter;
import org.junit.Test;

/**
 * The soup editor's claims table over a soup: one row per publisher of a claim, the claims a user
 * published, and a two-of-three soup refusing an off-topic claim.
 */
public class SoupClaimsTableModelTest
{
	private static SoupUser user(String id)
	{
		// The id is used for all three public-info fields; the password is always "pw".
		return new SoupUser(new SoupUserPublicInfo(id, id, id), "pw");
	}

	@Test
	public void rowsPerPublisherAndFilterRefusesOffTopicClaim() throws Exception
	{
		ObjectId mapA = new ObjectId(), mapB = new ObjectId();
		Soup soup = new Soup(new TwoOfThreeFilter(), -1, user("ann"), mapA, false, false, false, false);
		soup.publishClaim(new SoupProposition("Plants", "need", "Water"), user("ann"), mapA);
		// same claim worded differently by another map: one claim, two publishers
		soup.publishClaim(new SoupProposition("plants", "need", "  water "), user("bob"), mapB);
		soup.publishClaim(new SoupProposition("Plants", "need", "Light"), user("bob"), mapB);
		try
		{
			// Shares none of its parts with the soup's claims, so the two-of-three filter must
			// refuse it.
			soup.publishClaim(new SoupProposition("Cars", "burn", "Fuel"), user("bob"), mapB);
			fail("a claim sharing no two parts with the soup must be refused");
		}
		catch (SoupXcp expected)
		{
		}

		Vector cols = new Vector();
		cols.add("Claim");
		cols.add("Publisher");
		SoupClaimsTableModel model = new SoupClaimsTableModel(soup, cols);
		// Three rows: Plants need Water from ann and from bob, and Plants need Light from bob.
		assertEquals(3, model.getRowCount());
		assertEquals(2, soup.getClaimsByUserId("bob").size());
		assertEquals(1, soup.getClaimsByUserId("ann").size());

		// Takes back every claim published from bob's map; the table is then rebuilt from the
		// claims still published, leaving ann's row only.
		soup.unpublishCmapsClaims(mapB);
		model.generateTableData(soup.getSoupInfo().getPublishedSoupClaims(), false);
		assertEquals(1, model.getRowCount());
	}
}
