/*
 * Plugs the search view into the host program. As a Module it loads icons and builds one
 * SearchPanel in initialize, registers for side-panel events in addEvtHandlers, and in
 * initCompleted posts an event offering itself as a folder browser tab that shows that panel. Each
 * created concept map side panel gets its own SearchPanel, in mode 2, added as a button. The
 * icons, strings and core reference set up in the constructor and initialize are used by the
 * handler and the tab methods.
 */
package nlk.searchView;

import core.base.Core;
import core.base.Module;
import core.exception.EvtHandlersFailedXcp;
import core.exception.ImageNotFoundXcp;
import core.exception.InvalidParameterXcp;
import core.util.I18N;
import core.util.ImageLoader;

import java.awt.Color;
import java.awt.GridBagConstraints;

import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JComponent;

import nlk.cmapSidePanel.CMapSidePanel;
import nlk.event.cmapSidePanel.CMapSidePanelCreatedEvt;
import nlk.event.cmapSidePanel.CMapSidePanelEvt;
import nlk.event.folderBrowser.AddFolderBrowserTabEvt;
import nlk.exception.DuplicateElementXcp;
import nlk.folderBrowser.FolderBrowserTab;

public class SearchViewMod implements Module, FolderBrowserTab
{
	public SearchViewMod()
	{
		_i18N = new I18N("nlk.searchView.encodings.SearchView");
	}

	//
	//	Module Interface Methods
	//
	public String getAuthorAddress() { return "author@mail.example"; }

	public String getName() { return _i18N.getString ("Module_Name"); }

	/**
	 * Removes the 11-character "$Revision: " prefix and the 2-character " $" suffix.
	 */
	public String getVersion()
	{
		// strip the keyword wrapper, leaving only the number
		String header = "$Revision: 1.7 $";
		return header.substring(11, header.length() - 2);
	}

	public String getDescription() { return _i18N.getString ("Module_Description"); }

	public void initialize(Core core) throws Exception
	{
		_core = core;
		try
		{
			// If any image is missing, all three icons become null, including ones already loaded.
			_smallIcon = ImageLoader.getImageAsImageIcon(this, "smallSearchIcon.gif");
			_bigIcon = ImageLoader.getImageAsImageIcon(this, "bigSearchIcon.gif");
			_sidePanelIcon = ImageLoader.getImageAsImageIcon(this, "titleSearchIcon.gif");
		}
		catch (ImageNotFoundXcp infex)
		{ // disable icons
			_smallIcon = _bigIcon = _sidePanelIcon = null;
		}
		
		
		_searchPanel = new SearchPanel(_i18N, null, _core, _thisMod);
	}

	public void registerDSTypes() throws Exception { }

	public void registerPopupTypes() throws Exception { }

	public void addDSInstances() throws Exception { }

	public void getFromCore() throws Exception { }

	public void addMenus() throws Exception { }

	public void addEvtHandlers() throws Exception
	{
		// The handler is given by name as a string, so renaming HndlCMapSidePanelEvt means
		// changing this string too.
		_core.registerForModuleEvt(this,
				new CMapSidePanelEvt(),
				this,
				"HndlCMapSidePanelEvt",
				18);	
	}
	
	/**
	 * Acts only on the created subtype with a non-null panel. Each such event builds a new
	 * SearchPanel, so side panels never share one.
	 */
	public void HndlCMapSidePanelEvt(CMapSidePanelEvt evt)
	{
		if(!(evt instanceof CMapSidePanelCreatedEvt))
		{ return; }

		CMapSidePanel cmapSidePanel = ((CMapSidePanelCreatedEvt)evt).getCMapSidePanel();
		if(cmapSidePanel == null)
		{ return; }
		
		SearchPanel sp = new SearchPanel(_i18N, null, _core, _thisMod, 2);
		
		try
		{
			// If this throws DuplicateElementXcp, the trace is printed and the new panel is not
			// added.
			cmapSidePanel.addSidePanelButton(	_sidePanelIcon,
												_sidePanelIcon,
												_sidePanelIcon,
												_i18N.getString("SidePanelTitle"),
												"SEARCH_PANEL",
												sp,
												this,
												2);
		}
		catch (DuplicateElementXcp dex) { dex.printStackTrace(); }
	}
	
	/**
	 * Exceptions from posting are printed, and the module continues without the tab.
	 */
	public void initCompleted()
	{
		AddFolderBrowserTabEvt afbte = 
			new AddFolderBrowserTabEvt(this, this, 5);

		try
		{ _core.postModuleEvt(afbte); }
		catch (EvtHandlersFailedXcp efex)
		{ efex.printStackTrace(); }
		catch (InvalidParameterXcp ipex)
		{ ipex.printStackTrace(); }
	}

	public boolean okToTerminate() { return true; }

	public void preliminaryCleanup() throws Exception { }

	public void finalCleanup() { }
	
	//
	// FolderBrowserTab Interface Methods
	//
	
	public Icon getBigIcon() { return _bigIcon; }
	
	public Icon getSmallIcon() { return _smallIcon; }
	
	public String getIconLabel()
	{ return _i18N.getString("ViewsWindowRolloverText"); }
	
	public String getTitle(){ return null; }
	
	public Icon getTitleIcon(){ return null; }
	
	public JComponent getTitlebarComponent(){ return null; }
	
	public int getTitlebarComponentAnchor()
	{ return GridBagConstraints.EAST; }
	
	/**
	 * Null until initialize has run.
	 */
	public JComponent getDisplayComponent() { return _searchPanel; }
	
	public void tabSelectionChanged(boolean bNowSelected)
	{
		System.out.println("Tab Selection Changed and I am " + (bNowSelected ? "" : "Not") + " Selected");
	}
	

	//
	// User defined stuff
	//
	/** Background of the search panels (read by SearchPanel). */
	public static final Color TAB_BACKGROUND_COLOR = Color.white;

	/**
	 * Same object as this; it is the module reference handed to each SearchPanel.
	 */
	protected Module _thisMod = this;
	protected I18N _i18N;
	protected Core _core;
	protected ImageIcon _bigIcon = null;
	protected ImageIcon _smallIcon = null;
	protected ImageIcon _sidePanelIcon = null;
	protected SearchPanel _searchPanel = null;
}
