/*
 * Subclass of SuggestionsPanelComponentEvt that stores nothing extra; listeners tell it apart by
 * type alone.
 */
package nlk.event.suggestionsPanelComponent;

import core.base.Module;

import nlk.cmap.CMapWnd;
import nlk.suggestions.GenericSuggestionsPanelComponent;

public class SuggestionsPanelComponentActivatedEvt extends SuggestionsPanelComponentEvt
{

	public SuggestionsPanelComponentActivatedEvt()
	{
		super();
	}

	/**
	 * Arguments come component first and window second, the same order the base constructor takes.
	 */
	public SuggestionsPanelComponentActivatedEvt(Module source,
												 GenericSuggestionsPanelComponent suggestionsPanelComponent,
												 CMapWnd cmapWnd)
	{
		super(source, suggestionsPanelComponent, cmapWnd);
	}

}
