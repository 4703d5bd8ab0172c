package nlk.event.suggestions;

import core.base.Module;

import nlk.cmap.CMapWnd;
import nlk.suggestions.Suggestion;

/**
 * Event for one suggestion added to a CMapWnd; the three-argument constructor rejects a null
 * CMapWnd through SuggestionEvt.
 */
public class SuggestionAddedEvt extends SuggestionEvt
{
  /**
   * Leaves CMapWnd and suggestion null, so getters return null on an instance built this way.
   */
  public SuggestionAddedEvt()
  {
  }

  /**
   * Creates a new SuggestionAdded event
   * @param source The module that is consuming this event
   * @param cmapWnd The CMapWnd containing the suggestion being added
   * @param suggestion the suggestions being added.
   */
  public SuggestionAddedEvt(Module source, CMapWnd cmapWnd, Suggestion suggestion)
  {
    super(source, cmapWnd, suggestion);
  }
}
