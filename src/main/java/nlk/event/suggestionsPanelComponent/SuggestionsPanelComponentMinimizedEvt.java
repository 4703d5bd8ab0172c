/*
 * Subclass of SuggestionsPanelComponentEvt with no own fields; listeners tell it apart from the
 * maximized event only by type.
 */
package nlk.event.suggestionsPanelComponent;

import core.base.Module;

import nlk.cmap.CMapWnd;
import nlk.suggestions.GenericSuggestionsPanelComponent;

public class SuggestionsPanelComponentMinimizedEvt extends SuggestionsPanelComponentEvt
{

  public SuggestionsPanelComponentMinimizedEvt()
  {
    super();
  }

  /**
   * Forwards component then window unchanged; the base constructor rejects either being null with
   * NullPointerException.
   */
  public SuggestionsPanelComponentMinimizedEvt(Module source,
                            GenericSuggestionsPanelComponent suggestionsPanelComponent,
                            CMapWnd cmapWnd)
  {
    super(source, suggestionsPanelComponent, cmapWnd);
  }
}
