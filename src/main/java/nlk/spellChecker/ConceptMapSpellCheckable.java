// skeleton: evother; owner completes it
package nlk.spellChecker;

/** The text of a concept map, as the spell checker goes through it. */
public class ConceptMapSpellCheckable
{
}
