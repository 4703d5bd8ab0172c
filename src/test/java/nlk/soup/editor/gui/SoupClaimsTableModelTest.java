/*
 * Tests a claims table model built over a soup, the soup's own bookkeeping of claims per user, and
 * the claims table inside the soup properties panel. Claims enter either through Soup.publishClaim
 * with a user and a map id, or through a SoupInfo handed to the panel. Row counts are read from
 * the model directly or from the JTable found in the panel's component tree.
 */
package nlk.soup.editor.gui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import core.base.Core;
import core.base.IdleModule;
import java.awt.Component;
import java.awt.Container;
import java.lang.reflect.Proxy;
import java.util.Vector;
import javax.swing.JTable;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.Soup;
import nlk.exception.soup.SoupXcp;
import nlk.soup.common.SoupInfo;
import nlk.soup.common.SoupProposition;
import nlk.soup.common.SoupUser;
import nlk.soup.common.SoupUserPublicInfo;
import nlk.soup.utils.NoFilter;
import nlk.soup.utils.TwoOfThreeFilter;
import org.junit.Test;

/**
 * The soup editor's claims table over a soup: one row per publisher of a claim, the claims a user
 * published, a two-of-three soup refusing an off-topic claim, and the claims of the soup info that
 * the change history delivers to the soup's properties panel.
 */
public class SoupClaimsTableModelTest
{
	private static SoupUser user(String id)
	{
		// The id fills all three public-info fields and the password is fixed, so the id is the
		// only value the tests depend on, for example in getClaimsByUserId.
		return new SoupUser(new SoupUserPublicInfo(id, id, id), "pw");
	}

	@Test
	public void rowsPerPublisherAndFilterRefusesOffTopicClaim() throws Exception
	{
		ObjectId mapA = new ObjectId(), mapB = new ObjectId();
		// ann and mapA, given as the soup's owner and map, also publish the first claim below.
		Soup soup = new Soup(new TwoOfThreeFilter(), -1, user("ann"), mapA, false, false, false, false);
		soup.publishClaim(new SoupProposition("Plants", "need", "Water"), user("ann"), mapA);
		// same claim worded differently by another map: one claim, two publishers
		soup.publishClaim(new SoupProposition("plants", "need", "  water "), user("bob"), mapB);
		// Shares subject and verb with the Water claim, so the two-of-three filter lets it in; the
		// Cars claim below shares none of the three parts.
		soup.publishClaim(new SoupProposition("Plants", "need", "Light"), user("bob"), mapB);
		try
		{
			soup.publishClaim(new SoupProposition("Cars", "burn", "Fuel"), user("bob"), mapB);
			fail("a claim sharing no two parts with the soup must be refused");
		}
		catch (SoupXcp expected)
		{
		}

		// Column names go to the model in a raw Vector.
		Vector cols = new Vector();
		cols.add("Claim");
		cols.add("Publisher");
		SoupClaimsTableModel model = new SoupClaimsTableModel(soup, cols);
		// Water has two publishers (ann and bob) and Light one (bob), so 2 + 1 = 3 rows.
		assertEquals(3, model.getRowCount());
		// bob published Water and Light; ann only Water.
		assertEquals(2, soup.getClaimsByUserId("bob").size());
		assertEquals(1, soup.getClaimsByUserId("ann").size());

		soup.unpublishCmapsClaims(mapB);
		// The model is rebuilt by hand from the soup info before counting; only ann's Water claim
		// remains, giving one row.
		model.generateTableData(soup.getSoupInfo().getPublishedSoupClaims(), false);
		assertEquals(1, model.getRowCount());
	}

	private static JTable claimsTable(Component c)
	{
		// Depth-first search over the component tree, returning the first JTable whose model is a
		// SoupClaimsTableModel, or null if none is found.
		if (c instanceof JTable && ((JTable)c).getModel() instanceof SoupClaimsTableModel)
			return (JTable)c;
		if (c instanceof Container)
			for (int i = 0; i < ((Container)c).getComponentCount(); i++)
			{
				JTable t = claimsTable(((Container)c).getComponent(i));
				if (t != null)
					return t;
			}
		return null;
	}

	@Test
	public void newSoupInfoFromTheHistoryFillsTheClaimsTable() throws Exception
	{
		Soup soup = new Soup(new NoFilter(), -1, user("ann"), new ObjectId(), false, false, false, false);
		soup.setResourceInfoRef(new ResourceInfo("Plants", "", "ann", "ann", new MIMEType("x-soup/x-storable")));
		// Proxy handler whose every method returns null, standing in for a real panel handler.
		SoupPropertiesPanelHandler handler = (SoupPropertiesPanelHandler)Proxy.newProxyInstance(
			getClass().getClassLoader(), new Class[] { SoupPropertiesPanelHandler.class }, (p, m, a) -> null);
		SoupPropertiesPanel panel = new SoupPropertiesPanel(new Core(), new IdleModule("soup"), handler, soup, -1);
		// The soup has no claims yet, so the table starts empty.
		assertEquals(0, claimsTable(panel).getRowCount());

		SoupInfo info = new SoupInfo(new NoFilter(), false, false);
		info.publishClaim(new SoupProposition("Plants", "need", "Water"), user("bob").getPublicInfo(), new ObjectId());
		// One claim with one publisher in the new info gives exactly one row.
		panel.handleNewSoupInfo(info);
		assertEquals(1, claimsTable(panel).getRowCount());
	}
}
