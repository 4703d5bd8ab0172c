/*
 * Event base class carrying a GenericSuggestionsPanelComponent and the CMapWnd it belongs to, on
 * top of ModuleEvt; the subclasses here differ only by type, or by one extra flag in the on/off
 * event.
 */
package nlk.event.suggestionsPanelComponent;

import core.base.Module;
import core.event.ModuleEvt;

import nlk.cmap.CMapWnd;
import nlk.suggestions.GenericSuggestionsPanelComponent;

public class SuggestionsPanelComponentEvt extends ModuleEvt
{
	/**
	 * Stays null when either of the shorter constructors is used.
	 */
	private GenericSuggestionsPanelComponent _suggestionsPanelComponent;
	private CMapWnd _cmapWnd;

	/**
	 * Source, component and window are all null afterwards, so both getters return null.
	 */
	public SuggestionsPanelComponentEvt()
	{
		super(null);
	}
	public SuggestionsPanelComponentEvt(Module source)
	{
		super(source);
	}

	/**
	 * Component is checked before window, so if both are null the exception names panelComp.
	 */
	public SuggestionsPanelComponentEvt(Module source, GenericSuggestionsPanelComponent panelComp, CMapWnd cmw)
	{
		super(source);
		if (panelComp == null)
			throw new NullPointerException("panelComp");
		if (cmw == null)
			throw new NullPointerException("cmw");

		_suggestionsPanelComponent = panelComp;
		_cmapWnd = cmw;
	}

	public GenericSuggestionsPanelComponent getSuggestionsPanelComponent()
	{
		return _suggestionsPanelComponent;
	}
	public CMapWnd getCMapWnd()
	{
		return _cmapWnd;
	}
}
