/*
 * Subclass of SuggestionsPanelComponentEvt that adds no state; its type alone is what listeners
 * match on.
 */
package nlk.event.suggestionsPanelComponent;

import core.base.Module;

import nlk.cmap.CMapWnd;
import nlk.suggestions.GenericSuggestionsPanelComponent;

public class SuggestionsPanelComponentCreatedEvt extends SuggestionsPanelComponentEvt
{
	public SuggestionsPanelComponentCreatedEvt()
	{
		super();
	}

	/**
	 * Passes component then window unchanged, so both are null-checked by the base constructor.
	 */
	public SuggestionsPanelComponentCreatedEvt(Module source,
											   GenericSuggestionsPanelComponent suggestionsPanelComponent,
											   CMapWnd cmapWnd)
	{
		super(source, suggestionsPanelComponent, cmapWnd);
	}

}
