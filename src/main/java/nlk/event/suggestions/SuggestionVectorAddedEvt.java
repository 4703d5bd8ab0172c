package nlk.event.suggestions;

import core.base.Module;

import java.util.Vector;

import nlk.cmap.CMapWnd;

/**
 * Event for several suggestions added at once; getSuggestion returns null, so listeners read the
 * vector instead.
 */
public class SuggestionVectorAddedEvt extends SuggestionEvt
{
  private Vector _suggestionsVector;

  /**
   * Leaves the vector null, so getVectorOfAddedSuggestions returns null on this instance.
   */
  public SuggestionVectorAddedEvt()
  {
  }

  /**
   * Creates a new SuggestionVectorAdded event
   * @param source The module that is consuming this event
   * @param cmapWnd The CMapWnd containing the suggestions being added.
   * @param suggestions A Vector containing the Suggestions that were added.
   */
  public SuggestionVectorAddedEvt(Module source, CMapWnd cmapWnd,
                                   Vector suggestions)
  {
    // Passes no single suggestion; the added items live only in the vector.
    super(source, cmapWnd, null);

	if (suggestions == null)
		throw new NullPointerException("suggestionsVector");

    // The vector is kept by reference, not copied; an empty vector is accepted.
    _suggestionsVector = suggestions;
  }

  /**
   * Returns the Vector with all of the added Suggestions objects
   */
  public Vector getVectorOfAddedSuggestions()
  {
    return _suggestionsVector;
  }
}
