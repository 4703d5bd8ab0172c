/*
 * Loads SpellCheckerMod into a Core, writes a small MySpell dictionary (an affix file and a word
 * list) into a temporary folder, and finds the module's personal dictionary folder. Before each
 * test the personal word file is deleted and DictionaryManager is initialised again, so a word
 * added in one test does not carry into another. The tests check words built by affix rules, case
 * handling, suggestions, the spans that SpellCheckHelper reports, the fallback to the
 * application's dictionary folder, and that personal words persist.
 */
package nlk.spellChecker;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import core.base.Core;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Vector;
import nlk.util.CMapSettings;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

/**
 * Spelling as the spell checker module (joined by the Core) checks it: a MySpell dictionary with
 * affix rules, the user's options and personal dictionary.
 */
public class SpellCheckerTest
{
	private static SpellCheckerMod _mod;
	private static File _dicts;
	private static File _personal;

	/**
	 * Writes UTF-8 explicitly to match the affix file's SET UTF-8 line.
	 */
	private static void write(File f, String text) throws Exception
	{
		Writer w = new OutputStreamWriter(new FileOutputStream(f), "UTF-8");
		w.write(text);
		w.close();
	}

	@BeforeClass
	public static void startModule() throws Exception
	{
		File dir = File.createTempFile("spelltest", "");
		dir.delete();
		dir.mkdirs();
		System.setProperty("cmap.working.directory", new File(dir, "work").getPath());
		Core core = new Core();
		core.setAppSettings(CMapSettings.getCMapSettings());
		Vector modules = new Vector();
		modules.addElement("nlk.spellChecker.SpellCheckerMod");
		core.loadModules(modules);
		_mod = (SpellCheckerMod)core.getModule("nlk.spellChecker.SpellCheckerMod");

		_dicts = new File(dir, "dicts");
		_dicts.mkdirs();
		// Suffix class D adds "d" to stems ending in e and "ed" to other stems; prefix class U
		// adds "un" to any stem; TRY lists the letters that suggestions try.
		write(new File(_dicts, "en_US.aff"), "SET UTF-8\nTRY esianrtolcdugmphbyfvkwz\n"
			+ "SFX D Y 2\nSFX D   0     d          e\nSFX D   0     ed         [^e]\n"
			+ "PFX U Y 1\nPFX U   0     un         .\n");
		// The first line is the entry count, 4. The flags after "/" give walk and bake class D and
		// do class U, and "and" has no flags.
		write(new File(_dicts, "en_US.dic"), "4\nwalk/D\nbake/D\ndo/U\nand\n");
		_personal = new File(_mod.locatePersonalDictsDir());
	}

	@Before
	public void loadDictionaries()
	{
		// Deleting the word file before initialize gives every test an empty personal dictionary.
		new File(_personal, DictionaryManager.PERSONAL_DICT_FILENAME).delete();
		DictionaryManager.initialize(_dicts.getPath(), _personal.getPath());
	}

	@Test
	public void wordsMadeByTheAffixRulesAreKnown()
	{
		assertTrue(DictionaryManager.isCorrect("walked", false));
		assertTrue(DictionaryManager.isCorrect("baked", false));
		assertTrue(DictionaryManager.isCorrect("undo", false));
		// "ed" only follows a stem that does not end in e
		assertFalse(DictionaryManager.isCorrect("bakeed", false));
		// no rule makes "walks"
		assertFalse(DictionaryManager.isCorrect("walks", false));
		// An initial capital is accepted, but mixed case inside a word is accepted only when the
		// second argument is true.
		assertTrue(DictionaryManager.isCorrect("Walked", false));
		assertFalse(DictionaryManager.isCorrect("wAlked", false));
		assertTrue(DictionaryManager.isCorrect("wAlked", true));
		assertTrue(DictionaryManager.suggest("wlak", 5).contains("walk"));
	}

	@Test
	public void theHelperFindsTheFirstWrongWordThatTheOptionsDoNotIgnore()
	{
		SpellCheckHelper helper = new SpellCheckHelper(_mod, null);
		// NASA (capitals) and R2D2 (digits) are ignored by default
		assertArrayEquals(new int[] { 21, 26 }, helper.nextWrongWord("NASA walked and R2D2 walkd", 0));
		// Starting at 26, the end of the text, there is no wrong word left, so the result is null.
		assertNull(helper.nextWrongWord("NASA walked and R2D2 walkd", 26));
	}

	@Test
	public void withNoDictionaryOfItsOwnTheSystemsEnglishOneIsTaken()
	{
		// Debian's hunspell-en-us, in /usr/share/hunspell
		DictionaryManager.initialize(_mod.locateAppDictsDir(), _personal.getPath());
		// "receive" is not in the small test dictionary, so this suggestion can only come from the
		// dictionary in the application folder.
		assertTrue(DictionaryManager.suggest("recieve", 5).contains("receive"));
	}

	@Test
	public void aWordAddedToThePersonalDictionaryStaysKnown() throws Exception
	{
		assertFalse(DictionaryManager.isCorrect("Cmap", false));
		DictionaryManager.addWord("Cmap");
		assertTrue(DictionaryManager.isCorrect("Cmap", false));
		// Reinitialising reloads both folders from disk, so the word must have been written to the
		// personal file, not just kept in memory.
		DictionaryManager.initialize(_dicts.getPath(), _personal.getPath());
		assertTrue(DictionaryManager.isCorrect("Cmap", false));
	}
}
