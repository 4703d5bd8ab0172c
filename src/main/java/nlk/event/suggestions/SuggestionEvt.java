package nlk.event.suggestions;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.cmap.CMapWnd;
import nlk.suggestions.Suggestion;

/**
 * Base event holding the CMapWnd and suggestion; the full constructor requires a CMapWnd but
 * accepts a null suggestion.
 */
public class SuggestionEvt extends ModuleEvt
{
  private CMapWnd _cmapWnd;
  private Suggestion _suggestion;

  public SuggestionEvt()
  {
    super(null);
  }

  public SuggestionEvt(Module source)
  {
    super(source);
  }

  public SuggestionEvt(Module source, CMapWnd cmapWnd, Suggestion suggestion)
  {
    super(source);
	// Only the CMapWnd is checked here; the vector events pass a null suggestion on purpose.
	if (cmapWnd == null)
		throw new NullPointerException("cmapWnd");	
    _cmapWnd    = cmapWnd;
    _suggestion = suggestion;
  }

  /**
   * Gets the instance of CMapWnd where this suggestions's event happened.
   */
  public CMapWnd getCMapWnd()
  {
    return _cmapWnd;
  }

  /**
   * Gets the suggestion that triggered this event
   */
  public Suggestion getSuggestion()
  {
    return _suggestion;
  }
}
