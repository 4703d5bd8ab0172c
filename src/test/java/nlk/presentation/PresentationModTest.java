package nlk.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import static org.junit.Assert.assertNotNull;

import core.base.Core;
import core.base.IdleModule;
import core.event.ModuleEvt;
import core.util.EventSynchronizer;
import java.io.File;
import java.util.Hashtable;
import java.util.Vector;
import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.PartWriterData;
import nlk.base.ResourceInfo;
import nlk.cmap.CMapViewerMod;
import nlk.cmap.CMapWnd;
import nlk.event.resourceManager.GetLocalInfoEvt;
import nlk.event.resourceManager.GetLocalInfoRepEvt;
import nlk.event.resourceManager.GetResourceReaderEvt;
import nlk.event.resourceManager.GetResourceReaderRepEvt;
import nlk.event.resourceManager.SaveResourceEvt;
import nlk.event.resourceManager.SaveResourceRepEvt;
import nlk.util.CMapSettings;
import nlk.util.DeleteResourcePart;
import nlk.util.ServerList;
import org.junit.Test;

/** The "presentation" part that the module writes with a map, from the map's presentations. */
public class PresentationModTest
{
	private static PartWriterData part(PresentationMod mod, ConceptMap cm)
	{
		Vector v = mod.getData(cm, new Hashtable());
		assertEquals(1, v.size());
		PartWriterData pwd = (PartWriterData)v.elementAt(0);
		assertEquals("presentation", pwd.getPartName());
		assertEquals(PresentationMod.PRESENTATION_PART_MIMETYPE, pwd.getMIMEType());
		return pwd;
	}

	@Test
	public void aMapWithSlidesStoresItsPresentationsAndAnEmptyOneDropsThePart()
	{
		PresentationMod mod = new PresentationMod();
		ConceptMap cm = new ConceptMap();

		// no presentation at all: an empty part
		assertNull(part(mod, cm).getGeneratedData());

		// one presentation without slides: the stored part is deleted
		PresentationList list = new PresentationList();
		Presentation p = new Presentation();
		list.add(p);
		cm.putTrans("presentation", list);
		assertTrue(part(mod, cm).getGeneratedData() instanceof DeleteResourcePart);

		// a slide: the presentations are stored
		Slide s = new Slide();
		s.add(new ObjectId());
		p.insertAt(s, 5);
		assertSame(list, part(mod, cm).getGeneratedData());
		assertSame(s, p.elementAt(0));
	}

	@Test
	public void twoEmptySlidesAreDifferentSlides()
	{
		Presentation p = new Presentation();
		Slide a = new Slide(), b = new Slide();
		p.add(a);
		p.add(b);
		p.remove(b);
		assertEquals(1, p.size());
		assertSame(a, p.elementAt(0));
	}

	private static ModuleEvt ask(Core core, IdleModule me, ModuleEvt evt, ModuleEvt reply) throws Exception
	{
		EventSynchronizer es = new EventSynchronizer(core, me, evt, reply, 30, 1);
		es.go(0L, 17);
		return es.getReplyEvent();
	}

	/** A map's three slides are stored with it in My Cmaps and are on it again when it is read. */
	@Test
	public void aPresentationIsSavedWithItsMapAndReadBack() throws Exception
	{
		File dir = File.createTempFile("presmodtest", "");
		dir.delete();
		dir.mkdirs();
		System.setProperty("cmap.working.directory", new File(dir, "work").getPath());
		CMapSettings settings = CMapSettings.getCMapSettings();
		settings.putTransient("server.rootfolder", new File(dir, "My Cmaps").getPath());
		Core core = new Core();
		core.setAppSettings(settings);
		core.registerWndType(CMapWnd.class);
		Vector modules = new Vector();
		modules.addElement("nlk.profile.ProfileMod");
		modules.addElement("nlk.resourceManager.ResourceManagerMod");
		modules.addElement("nlk.presentation.PresentationMod");
		core.loadModules(modules);
		IdleModule me = new IdleModule("PresentationModTest");
		GetLocalInfoRepEvt info = (GetLocalInfoRepEvt)ask(core, me, new GetLocalInfoEvt(me), new GetLocalInfoRepEvt());

		ConceptMap cm = new ConceptMap();
		Concept sky = new Concept(cm, "sky");
		cm.addConceptRef(sky);
		PresentationList list = new PresentationList();
		Presentation p = new Presentation();
		for (int i = 0; i < 3; i++) {
			Slide s = new Slide();
			s.add(sky.getId());
			p.add(s);
		}
		list.add(p);
		cm.putTrans("presentation", list);
		ResourceInfo ri = new ResourceInfo("Slides", "", "me", "me", new MIMEType("x-cmap/x-storable"));
		cm.setResourceInfoRef(ri);
		SaveResourceEvt save = new SaveResourceEvt(me);
		save._serverId = ServerList.getServerList().getLocalServerId();
		save._folderId = info._resourceInfo.getResourceId();
		save._resourceInfo = ri;
		save._resource = cm;
		save._account = save._password = "guest";
		SaveResourceRepEvt saved = (SaveResourceRepEvt)ask(core, me, save, new SaveResourceRepEvt());
		assertNull(saved._exception);

		GetResourceReaderEvt read = new GetResourceReaderEvt(me, save._serverId, save._folderId,
			saved._resourceInfo.getResourceId(), "", "guest", "guest", null);
		GetResourceReaderRepEvt rr = (GetResourceReaderRepEvt)ask(core, me, read, new GetResourceReaderRepEvt());
		assertNull(rr._exception);
		ConceptMap back = (ConceptMap)new CMapViewerMod().readResourceWithPartReaders(rr._resourceReader);
		PresentationList backList = (PresentationList)back.getTrans("presentation");
		assertNotNull("the presentation part was stored", backList);
		assertEquals(3, ((Presentation)backList.elementAt(0)).size());
	}
}
