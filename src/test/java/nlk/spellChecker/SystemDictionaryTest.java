package nlk.spellChecker;

import static org.junit.Assert.assertTrue;

import core.base.Core;
import java.io.File;
import java.util.Vector;
import nlk.util.CMapSettings;
import org.junit.Test;

/**
 * With no dictionary of its own, the spell checker module (joined by the Core) takes the system's
 * Hunspell dictionary (Debian's hunspell-en-us, in /usr/share/hunspell).
 */
public class SystemDictionaryTest
{
	@Test
	public void theSystemsEnglishDictionarySuggestsTheRightSpelling() throws Exception
	{
		File dir = File.createTempFile("systemdicttest", "");
		dir.delete();
		dir.mkdirs();
		System.setProperty("cmap.working.directory", new File(dir, "work").getPath());
		Core core = new Core();
		core.setAppSettings(CMapSettings.getCMapSettings());
		Vector modules = new Vector();
		modules.addElement("nlk.spellChecker.SpellCheckerMod");
		core.loadModules(modules);

		assertTrue(DictionaryManager.hasDictionary());
		assertTrue(DictionaryManager.isCorrect("receive", false));
		assertTrue(!DictionaryManager.isCorrect("recieve", false));
		assertTrue(DictionaryManager.suggest("recieve", 5).contains("receive"));
	}
}
