/*
 * Subclass of SuggestionsPanelComponentEvt that adds no state; only its type sets it apart.
 */
package nlk.event.suggestionsPanelComponent;

import core.base.Module;

import nlk.cmap.CMapWnd;
import nlk.suggestions.GenericSuggestionsPanelComponent;

public class SuggestionsPanelComponentRefreshEvt extends SuggestionsPanelComponentEvt {
	public SuggestionsPanelComponentRefreshEvt() {
		super(null);
	}

	/**
	 * Component precedes window, matching the base constructor, which throws if either is null.
	 */
	public SuggestionsPanelComponentRefreshEvt(Module source, GenericSuggestionsPanelComponent supports, CMapWnd cmapWnd) {
		super(source, supports, cmapWnd);
	}
}
