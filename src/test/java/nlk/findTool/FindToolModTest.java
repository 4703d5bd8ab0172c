/*
 * Starts a Core with FindToolMod as its only listed module and its working directory in a new
 * temporary folder, then passes search strings to the module's parseSearchString and checks the
 * Vector of terms that comes back, in order.
 */
package nlk.findTool;

import static org.junit.Assert.assertEquals;

import core.base.Core;
import java.io.File;
import java.util.Vector;
import nlk.util.CMapSettings;
import org.junit.BeforeClass;
import org.junit.Test;

/** The Find tool's search text, as the module joined by the Core splits it into terms. */
public class FindToolModTest
{
	private static FindToolMod _mod;

	@BeforeClass
	public static void startModule() throws Exception
	{
		// createTempFile only reserves a unique name; deleting that file and making a directory in
		// its place gives an empty folder for the program's working files.
		File dir = File.createTempFile("findtooltest", "");
		dir.delete();
		dir.mkdirs();
		System.setProperty("cmap.working.directory", new File(dir, "work").getPath());
		Core core = new Core();
		core.setAppSettings(CMapSettings.getCMapSettings());
		Vector modules = new Vector();
		modules.addElement("nlk.findTool.FindToolMod");
		core.loadModules(modules);
		_mod = (FindToolMod)core.getModule("nlk.findTool.FindToolMod");
	}

	@Test
	public void stopWordsAreDroppedButQuotedPhrasesAndMarkedWordsKept()
	{
		// Of the inputs, "the" is dropped, the quoted phrase stays one term with its quotes, and
		// "+cat*" comes back as plain "cat", so five words give three terms.
		Vector terms = _mod.parseSearchString("the red \"big dog\" +cat*");
		assertEquals(3, terms.size());
		assertEquals("red", terms.elementAt(0));
		assertEquals("\"big dog\"", terms.elementAt(1));
		assertEquals("cat", terms.elementAt(2));
	}

	@Test
	public void anUnterminatedPhraseGivesNoTerm()
	{
		Vector terms = _mod.parseSearchString("fish \"open phrase");
		assertEquals(1, terms.size());
		assertEquals("fish", terms.elementAt(0));
	}
}
