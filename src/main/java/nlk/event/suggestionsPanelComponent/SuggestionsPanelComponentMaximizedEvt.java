/*
 * Subclass of SuggestionsPanelComponentEvt that keeps no data of its own; its type alone tells
 * listeners which change happened.
 */
package nlk.event.suggestionsPanelComponent;

import core.base.Module;

import nlk.cmap.CMapWnd;
import nlk.suggestions.GenericSuggestionsPanelComponent;

public class SuggestionsPanelComponentMaximizedEvt extends SuggestionsPanelComponentEvt
{

  public SuggestionsPanelComponentMaximizedEvt()
  {
    super();
  }

  /**
   * Component comes before window, matching the base constructor, which throws on a null for
   * either.
   */
  public SuggestionsPanelComponentMaximizedEvt(Module source,
                            GenericSuggestionsPanelComponent suggestionsPanelComponent,
                            CMapWnd cmapWnd)
  {
    super(source, suggestionsPanelComponent, cmapWnd);
  }
}
