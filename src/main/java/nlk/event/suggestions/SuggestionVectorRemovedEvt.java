package nlk.event.suggestions;

import core.base.Module;

import java.util.Vector;

import nlk.cmap.CMapWnd;

/**
 * Event for several suggestions removed at once; getSuggestion returns null, so listeners read the
 * vector instead.
 */
public class SuggestionVectorRemovedEvt extends SuggestionEvt
{
  private Vector _suggestionsVector;

  /**
   * Leaves the vector null, so getVectorOfRemovedSuggestions returns null on this instance.
   */
  public SuggestionVectorRemovedEvt()
  {
  }

  /**
   * Creates a new SuggestionVectorRemoved event
   * @param source The module that is consuming this event
   * @param cmapWnd The CMapWnd containing the suggestions being removed.
   * @param suggestions A Vector containing the Suggestions that were removed.
   */
  public SuggestionVectorRemovedEvt(Module source, CMapWnd cmapWnd,
                                   Vector suggestions)
  {
    // Passes no single suggestion; the removed items live only in the vector.
    super(source, cmapWnd, null);

	if (suggestions == null)
		throw new NullPointerException("suggestionsVector");

    // The vector is kept by reference, not copied; an empty vector is accepted.
    _suggestionsVector = suggestions;
  }

  /**
   * Returns the Vector with all of the removed Suggestions objects
   */
  public Vector getVectorOfRemovedSuggestions()
  {
    return _suggestionsVector;
  }
}
