package nlk.spellChecker;

/**
 * What the spell checker leaves alone, and whether it checks a map when it is saved.
 */
public class SpellingOptions
{
	/**
	 * By default case matters, words with digits and all-capital words are skipped, and saving
	 * does not check the map.
	 */
	private boolean _ignoreCase = false;
	private boolean _ignoreNumbers = true;
	private boolean _ignoreUppercase = true;
	private boolean _checkOnSave = false;

	/** Letter case does not make a word wrong. */
	public boolean getIgnoreCase() { return _ignoreCase; }
	public void setIgnoreCase(boolean b) { _ignoreCase = b; }

	/** Words with digits are not checked. */
	public boolean getIgnoreNumbers() { return _ignoreNumbers; }
	public void setIgnoreNumbers(boolean b) { _ignoreNumbers = b; }

	/** Words in capitals (acronyms) are not checked. */
	public boolean getIgnoreUppercase() { return _ignoreUppercase; }
	public void setIgnoreUppercase(boolean b) { _ignoreUppercase = b; }

	/** A map is checked before it is saved. */
	public boolean getCheckOnSave() { return _checkOnSave; }
	public void setCheckOnSave(boolean b) { _checkOnSave = b; }
}
