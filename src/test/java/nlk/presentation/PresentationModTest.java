package nlk.presentation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.Hashtable;
import java.util.Vector;
import nlk.base.ConceptMap;
import nlk.base.ObjectId;
import nlk.base.PartWriterData;
import nlk.util.DeleteResourcePart;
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
}
