/*
 * Checks the part PresentationMod adds when a map is written. getData yields one "presentation"
 * part: its data is null when the map has no presentations, a DeleteResourcePart when no
 * presentation holds a slide, and the map's own PresentationList once one does. Another test
 * checks that removal from a Presentation matches by identity. The last test saves a three-slide
 * map into a temporary My Cmaps through StoreCore and reads it back through the part readers.
 */
package nlk.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;
import java.util.Vector;
import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.ObjectId;
import nlk.base.PartWriterData;
import nlk.cmap.CMapViewerMod;
import nlk.event.resourceManager.GetResourceReaderEvt;
import nlk.event.resourceManager.GetResourceReaderRepEvt;
import nlk.event.resourceManager.SaveResourceRepEvt;
import nlk.resourceManager.StoreCore;
import nlk.util.DeleteResourcePart;
import org.junit.Test;

/** The "presentation" part that the module writes with a map, from the map's presentations. */
public class PresentationModTest
{
	/**
	 * Every call asserts exactly one part, named "presentation" and typed with the module's MIME
	 * type, so each test only has to inspect the generated data.
	 */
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
		// The module finds the presentations under the map's transient key "presentation"; before
		// this line no key is set, which is why the first check gets null.
		cm.putTrans("presentation", list);
		assertTrue(part(mod, cm).getGeneratedData() instanceof DeleteResourcePart);

		// a slide: the presentations are stored
		Slide s = new Slide();
		s.add(new ObjectId());
		// Inserting at index 5 into an empty presentation still puts the slide first, as the
		// assertion below requires.
		p.insertAt(s, 5);
		// assertSame shows that the part's data is the map's list object itself.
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
		// a and b are both empty slides, so removing b must not take a; the test requires the
		// slide passed in to go and the other to stay.
		p.remove(b);
		assertEquals(1, p.size());
		assertSame(a, p.elementAt(0));
	}

	/** A map's three slides are stored with it in My Cmaps and are on it again when it is read. */
	@Test
	public void aPresentationIsSavedWithItsMapAndReadBack() throws Exception
	{
		// StoreCore loads ProfileMod and ResourceManagerMod before the named module, so the save
		// goes through the real local store in a fresh temporary folder.
		StoreCore store = new StoreCore("presmodtest", new String[] { "nlk.presentation.PresentationMod" });
		ConceptMap cm = new ConceptMap();
		Concept sky = new Concept(cm, "sky");
		cm.addConceptRef(sky);
		PresentationList list = new PresentationList();
		Presentation p = new Presentation();
		for (int i = 0; i < 3; i++) {
			Slide s = new Slide();
			// All three slides refer to the same concept by its id.
			s.add(sky.getId());
			p.add(s);
		}
		list.add(p);
		cm.putTrans("presentation", list);
		SaveResourceRepEvt saved = store.save("Slides", cm);
		assertNull(saved._exception);

		GetResourceReaderEvt read = new GetResourceReaderEvt(store._me, store._serverId, store._rootId,
			saved._resourceInfo.getResourceId(), "", "guest", "guest", null);
		GetResourceReaderRepEvt rr = (GetResourceReaderRepEvt)store.ask(read, new GetResourceReaderRepEvt());
		assertNull(rr._exception);
		// CMapViewerMod's readResourceWithPartReaders reads the map so that the stored part can
		// reappear under the same transient key.
		ConceptMap back = (ConceptMap)new CMapViewerMod().readResourceWithPartReaders(rr._resourceReader);
		PresentationList backList = (PresentationList)back.getTrans("presentation");
		assertNotNull("the presentation part was stored", backList);
		assertEquals(3, ((Presentation)backList.elementAt(0)).size());
	}
}
