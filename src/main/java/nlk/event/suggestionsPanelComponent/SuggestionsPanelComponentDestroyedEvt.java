/*
 * Subclass of SuggestionsPanelComponentEvt with no own state; listeners tell it apart by type
 * alone.
 */
package nlk.event.suggestionsPanelComponent;

import core.base.Module;

import nlk.cmap.CMapWnd;
import nlk.suggestions.GenericSuggestionsPanelComponent;

public class SuggestionsPanelComponentDestroyedEvt extends SuggestionsPanelComponentEvt
{

	public SuggestionsPanelComponentDestroyedEvt()
	{
		super();
	}

	/**
	 * Forwards component then window; a null for either throws NullPointerException in the base
	 * constructor.
	 */
	public SuggestionsPanelComponentDestroyedEvt(Module source,
												 GenericSuggestionsPanelComponent suggestionsPanelComponent,
												 CMapWnd cmapWnd)
	{
		super(source, suggestionsPanelComponent, cmapWnd);
	}

}
