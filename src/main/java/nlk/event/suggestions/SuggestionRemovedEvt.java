package nlk.event.suggestions;

import core.base.Module;

import nlk.cmap.CMapWnd;
import nlk.suggestions.Suggestion;

/**
 * Event for one suggestion removed from a CMapWnd; a null CMapWnd is rejected by the full
 * constructor.
 */
public class SuggestionRemovedEvt extends SuggestionEvt
{
  /**
   * Leaves CMapWnd and suggestion null, so getters on this instance return null.
   */
  public SuggestionRemovedEvt()
  {
  }

  /**
   * Creates a new SuggestionRemoved event
   * @param source The module that is consuming this event
   * @param cmapWnd The CMapWnd containing the suggestions being removed
   * @param suggestion The suggestions being removed.
   */
  public SuggestionRemovedEvt(Module source, CMapWnd cmapWnd, Suggestion suggestion)
  {
    super(source, cmapWnd, suggestion);
  }
}
