package nlk.linkvalidator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.assertSame;

import core.base.Core;
import core.base.Module;

import java.util.Vector;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceGroup;
import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;
import nlk.base.ResourceReference;
import nlk.event.resourceManager.GetResourceReaderEvt;
import nlk.event.resourceManager.GetResourceReaderRepEvt;
import nlk.exception.resio.ResourceIdNotFoundXcp;
import nlk.resio.SBResourceReader;

import org.junit.Test;

/**
 * The links of a map checked by the LinkValidator thread as LinkValidatorMod starts it: a stored
 * web address goes on to the UrlValidators, a link to a resource that is not there any more goes to
 * the fixer with its problem, and a link to a resource whose name changed goes to the fixer to be
 * saved with the new name.
 */
public class LinkValidatorTest
{
	/** Answers the requests for resource readers as the resource manager does. */
	public static class Store implements Module
	{
		ObjectId _renamedId;
		ObjectId _webId;
		protected Core _core;
		public void initialize(Core core) { _core = core; }
		public String getName() { return "Store"; }
		public String getVersion() { return "1"; }
		public String getDescription() { return "answers reader requests"; }
		public void registerDSTypes() { }
		public void registerPopupTypes() { }
		public void addMenus() { }
		public void addEvtHandlers() throws Exception
		{
			// Once registered, this store answers every reader request in the Core, not just the
			// ones for this map.
			_core.registerForModuleEvt(this, new GetResourceReaderEvt(), this, "hndlGetReader", 5);
		}
		public void addDSInstances() { }
		public void getFromCore() { }
		public void initCompleted() { }
		public boolean okToTerminate() { return true; }
		public void preliminaryCleanup() { }
		public void finalCleanup() { }
		public void hndlGetReader(GetResourceReaderEvt evt)
		{
			// Only the renamed and web ids are found; any other id is answered with
			// ResourceIdNotFoundXcp. The web resource keeps its link's name "rivers", while the
			// renamed one now has a name different from "rain".
			if (evt._resourceId.equals(_renamedId) || evt._resourceId.equals(_webId)) {
				ResourceInfo ri = new ResourceInfo(evt._resourceId);
				ri.setResourceName(evt._resourceId.equals(_webId) ? "rivers" : "rain (new name)");
				evt.reply(new GetResourceReaderRepEvt(this, new SBResourceReader("http://127.0.0.1/none", null, evt._serverId, evt._folderId, ri, null)));
			}
			else
				evt.reply(new GetResourceReaderRepEvt(this, new ResourceIdNotFoundXcp(evt._resourceId.toString())));
		}
	}

	/**
	 * Each link refers to new ObjectIds, so the store finds a link only if its id is copied into
	 * the store afterwards.
	 */
	ResourceLink link(ConceptMap cm, Concept c, String name, String mimeType) throws Exception
	{
		ResourceLink rl = new ResourceLink(new ResourceReference(new ObjectId(), new ObjectId(), new ObjectId()),
			name, "", name, mimeType, new Vector());
		ResourceGroup rg = new ResourceGroup();
		rg.addResourceLinkRef(rl);
		c.addResourceGroupRef(rg);
		return rl;
	}

	@Test
	public void eachLinkGoesWhereItsCheckSendsIt() throws Exception
	{
		Core core = new Core();
		LinkValidatorMod mod = new LinkValidatorMod();
		Store store = new Store();
		Vector v = new Vector();
		v.add(mod);
		v.add(store);
		core.startModules(v);

		ConceptMap cm = new ConceptMap();
		ResourceInfo mapInfo = new ResourceInfo("water cycle", "", "me", "me", new MIMEType("x-cmap", "x-storable"));
		cm.setResourceInfoRef(mapInfo);
		Concept water = new Concept("water");
		cm.addConceptRef(water);
		ResourceLink web = link(cm, water, "rivers", "text/x-url");
		ResourceLink gone = link(cm, water, "clouds", "image/gif");
		ResourceLink renamed = link(cm, water, "rain", "text/plain");
		// The ids are copied after the links exist. goneWeb's id is never copied, so the store
		// does not find it.
		store._renamedId = renamed.getResourceReferenceRef().getResourceId();
		store._webId = web.getResourceReferenceRef().getResourceId();
		ResourceLink goneWeb = link(cm, water, "old page", "text/x-url");

		LinksWorkShop shop = new LinksWorkShop(mod);
		shop.putResourceToValidate(new ResourceLinkBuilder(web, cm));
		shop.putResourceToValidate(new ResourceLinkBuilder(gone, cm));
		shop.putResourceToValidate(new ResourceLinkBuilder(renamed, cm));
		shop.putResourceToValidate(new ResourceLinkBuilder(goneWeb, cm));
		// The end marker lets the validator stop after the four links instead of waiting for more.
		shop.setEndPuttingResourcesToValidate();

		LinkValidator validator = new LinkValidator(shop, mod, core);
		validator.start();
		validator.join(20000);

		ResourceLinkBuilder url = shop.getUrltoCheck();
		assertSame(web, url.getResourceLink());

		// Fixes come out in the order the links were put: gone, renamed, goneWeb. Each fix holds
		// the problem code, the MIME type and the builder.
		Object[] fix1 = shop.getResourceToFix();
		assertEquals(Integer.valueOf(LinkValidator.PROBLEM_RESOURCE_NOT_FOUND), fix1[0]);
		assertEquals("image/gif", fix1[1]);
		assertSame(gone, ((ResourceLinkBuilder)fix1[2]).getResourceLink());

		Object[] fix2 = shop.getResourceToFix();
		assertEquals(Integer.valueOf(LinkValidator.PROBLEM_NAME_CHANGED), fix2[0]);
		assertSame(renamed, ((ResourceLinkBuilder)fix2[2]).getResourceLink());

		// a web address whose stored resource was deleted is not there any more either
		Object[] fix3 = shop.getResourceToFix();
		assertEquals(Integer.valueOf(LinkValidator.PROBLEM_RESOURCE_NOT_FOUND), fix3[0]);
		assertSame(goneWeb, ((ResourceLinkBuilder)fix3[2]).getResourceLink());

		// the validator told the URL checkers it is done
		assertTrue(shop.endGettingUlrsToValidate());
		assertEquals(gone.getResourceName(), ((ResourceLinkBuilder)fix1[2]).getResourceLinkLabel());
		// The message is compared word for word, so changing its text breaks this assertion.
		assertEquals("The resource is not there any more.",
			new LinkValidatorHelper().setErrorMessage((String)fix1[1], LinkValidator.PROBLEM_RESOURCE_NOT_FOUND));
	}

	@Test
	public void theSaverSkipsALinkWhoseGroupHasNoNodeAndFinishes() throws Exception
	{
		Core core = new Core();
		LinkValidatorMod mod = new LinkValidatorMod();
		Vector v = new Vector();
		v.add(mod);
		core.startModules(v);

		// The group is never added to a concept, so the link has no node; the saver must skip it
		// rather than stop.
		ResourceGroup rg = new ResourceGroup();
		ResourceLink rl = new ResourceLink(new ResourceReference(new ObjectId(), new ObjectId(), new ObjectId()),
			"rain", "", "rain", "text/plain", new Vector());
		rg.addResourceLinkRef(rl);
		final LinksWorkShop shop = new LinksWorkShop(mod);
		shop.putMapsToSave(rl);
		// The saver starts before the end marker is set and must still see it and finish.
		new MapSaver(shop, mod, core).start();
		shop.setEndPuttingMaps();

		// The wait runs on its own thread, so a saver that never finishes fails the test after 10
		// s instead of hanging it.
		Thread waiter = new Thread() {
			public void run() { shop.waitForSaverToFinish(); }
		};
		waiter.start();
		waiter.join(10000);
		assertFalse("the saver never finished", waiter.isAlive());
	}
}
