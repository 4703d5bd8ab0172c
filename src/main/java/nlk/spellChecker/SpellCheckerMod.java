package nlk.spellChecker;

import core.base.Core;
import core.base.MenuItemParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.util.I18N;

import java.io.File;

import javax.swing.JFrame;

import nlk.cmap.CMapWnd;
import nlk.event.cmap.CMapSaveMapPreEvt;
import nlk.event.profile.AddProfilePanelEvt;
import nlk.event.spellChecker.SpellCheckReqEvt;
import nlk.util.CMapComponent;
import nlk.util.CMapSettings;

/**
 * Spell-checking module for concept map windows. It sets up the dictionary manager and profile
 * panel, adds a menu action, answers spell check requests, and can check a map before it is saved.
 */
public class SpellCheckerMod implements Module
{

	//*********************************************************************
	// Constants for repeating file names
	//*********************************************************************
	public static final String PERSONAL_DICTS_DIRNAME   = "dictionaries";
	/**
	 * Same folder name as the personal dictionaries, but resolved against other base directories,
	 * so the two never clash.
	 */
	public static final String APPLICATION_DICTS_DIRNAME= "dictionaries";
	public static final String MENU_PATH                = "Tools/SpellChecker";

	//*********************************************************************
	// Module interface methods
	//*********************************************************************
	
	public void initialize(Core core) throws Exception
	{
		_core = core;
		_i18n = new I18N("nlk.spellChecker.encodings.SpellCheckerMod");

		
	}
	
	public void registerDSTypes() throws Exception
	{
		return;
	}

	public void registerPopupTypes() throws Exception
	{
		return;
	}
	
	public void addDSInstances() throws Exception
	{
		return;
	}
	
	public void getFromCore() throws Exception
	{
		return;
	}
	
	public void initCompleted()
	{
		//Initialize the dictionary manager with the dictionaries directories
		DictionaryManager.initialize(locateAppDictsDir(),
		                             locatePersonalDictsDir());
		
		//Add the profile panel
		AddProfilePanelEvt evt = new AddProfilePanelEvt(this, 
												    	new SpellingOptionsProfilePanel(this),
												    	_i18n.getString("SpOptsProfPanel_Title"),
												    	0);
			
		try 
		{
			// A failed post is printed and skipped, so the options panel can be missing while the
			// rest of the setup still runs.
			_core.postModuleEvt(evt);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		//Get the "check on save" configuration parameter to control spell checking on save.
		_bCheckOnSave = false;
		String defaultCheckOnSave = "false";
		
		// Cast before the null test, so a settings object of another type fails here and not
		// inside the check.
		CMapSettings appSettings = (CMapSettings)_core.getAppSettings();
		if (appSettings != null) 
		{
			String checkOnSaveValue = 
				(String)appSettings.get("spellChecker.checkOnSave");
			
			// The older "editor.onsave.spellcheck" key is used only when the new key is missing.
			// When it turns on checking, the value is copied to the new key, so later reads find
			// it there.
			if (checkOnSaveValue == null) 
			{
				checkOnSaveValue = 
					(String)appSettings.get("editor.onsave.spellcheck");
			}
			
			// Only "true" in any case, with spaces around it, turns checking on. Anything else, or
			// no value, leaves it off, and nothing is written back.
			if ((checkOnSaveValue != null) 
				&& (checkOnSaveValue.trim().toLowerCase().equals("true"))) 
			{
				_bCheckOnSave = true;
				appSettings.put("spellChecker.checkOnSave", 
				                Boolean.toString(_bCheckOnSave));
			}
		}
		
		//Hook for "before save map" program event
		_core.registerForModuleEvt(this, new CMapSaveMapPreEvt(),
		                           this, "handleCMapSaveMapPreEvt", 17);
	}

	/**
	 * Unique name of the module
	 */
	public String getName(){return "SpellCheckerMod";}


	public String getVersion(){return "$Revision: 1.17 $";}

	
	/**
	 * Retrieve a string description for the user interface
	 */
	public String getDescription(){return "MySpell based SpellCheckerMod";}


	public boolean okToTerminate(){return true;}


	public void preliminaryCleanup() throws Exception{}


	public void finalCleanup(){}


	/**
	 * Retrieve an address to ask for information
	 */
	public String getAuthorAddress(){return "author@mail.example";}


	/**
	 * Add menu items
	 */
	public void addMenus() throws Exception
	{
		//Spell check
		String menuText = _i18n.getString("SpChkMod_MenuText");
		MenuItemParams params = 
				new MenuItemParams(menuText, 3000, 80);
		_core.addWndMenuItem(this,"CMapWnd", MENU_PATH, params);
		
		return;
	}


	/**
	 * Add the handlers that link the user interface actions
	 *
	 */
	public void addEvtHandlers() throws Exception
	{
		//Spell check
		_core.registerForWndMenuItemEvt(this, "CMapWnd", MENU_PATH , new MenuItemChosenEvt(), 
		                                this, "handleMenuItemChosenEvt", 
		                                18);

		//Check spelling of given text
		_core.registerForModuleEvt(this, 
				new SpellCheckReqEvt(), 
				this, 
				"handleSpellCheckReqEvt", 
				18);
		
		return;
	}


	/**
	 * Implements the spell check action
	 * @param mice Event that describes the action
	 */
	public void handleMenuItemChosenEvt(MenuItemChosenEvt mice)
	{
		//Get components
		CMapWnd menuContainer = (CMapWnd)mice.menuContainer;
		
		// The menu is registered only on "CMapWnd", so this cast holds for events from that menu.
		CMapComponent cMapComponentInFocus = 
			menuContainer.getCMapComponentInFocus();
		
		JFrame dialogParentFrame = 
			menuContainer.getDialogParentFrame();
		
		//Build a spell checkable for the concept map
		ConceptMapSpellCheckable spellCheckable = 
			new ConceptMapSpellCheckable(cMapComponentInFocus, this);

		//Start spell checking process
		SpellCheckHelper spellCheckHelper = new SpellCheckHelper(this, spellCheckable);
		spellCheckHelper.setDialogParent(dialogParentFrame);
		spellCheckHelper.check();
	}	

	/**
	 * Implements the spell check action
	 * @param scre Event that describes the action.
	 */
	public void handleSpellCheckReqEvt(SpellCheckReqEvt scre)
	{
		//Start spell checking process
		SpellCheckHelper spellCheckHelper = 
			new SpellCheckHelper(this, scre._spellCheckable);
		
		spellCheckHelper.setDialogParent(scre._dialogParent);
		spellCheckHelper.check();
		
		return;
	}

	/**
	 * Handle the "CMapSaveMapPreEvt" event.
	 * @param mapEvt Saved map event
	 */
	public void handleCMapSaveMapPreEvt(CMapSaveMapPreEvt mapEvt)
	{
		//This option is disabled by default
		if (!_bCheckOnSave) {
			return;
		}
		
		//Only when a concept map is saved.
		CMapComponent component = mapEvt._cmapComp;
		// Saves that carry no map component are ignored.
		if (component == null) {
			return;
		}
		
		//Build a spell checkable for the concept map
		ConceptMapSpellCheckable spellCheckable = 
			new ConceptMapSpellCheckable(component, this);
		
		//Start spell checking process
		SpellCheckHelper spellCheckHelper = 
			new SpellCheckHelper(this, spellCheckable);
		// Runs with no dialog parent. The false argument makes this check differ from the menu
		// action, which calls check() with no argument.
		spellCheckHelper.check(false);
	}

	//*********************************************************************
	//Helpers for handling the dictionary manager
	//*********************************************************************
	/**
	 * Find the path to the personal dictionary directory.
	 * Check to see if a directory for personal dictionaries exists, if not
	 * create it.
	 * 
	 * @return full path to the personal dictionaries directory
	 **/
	public String locatePersonalDictsDir()
	{
		//The current working directory is included in the cmap settings
		String workingDir = 
			((CMapSettings)_core.getAppSettings()).getWorkingDirectory();
		// Example: working directory "/home/u/cmap" gives "/home/u/cmap/dictionaries". If the
		// working directory is null, the path starts with "null".
		String personalDictsDirPath = 
			workingDir + File.separator + PERSONAL_DICTS_DIRNAME;

		//Create the directory if it does not exists 
		File personalDictsDir = new File(personalDictsDirPath);
		// mkdirs() also creates any missing parent folders. Returns null when the folder can't be
		// made, and that null is passed on to DictionaryManager.initialize.
		if (personalDictsDir.exists() || personalDictsDir.mkdirs()) {
			return personalDictsDir.getAbsolutePath();
		}
		else
		{
			System.out.println("SpellCheckerMod :: problems creating the "
							   + "directory for the personal dictionaries: "
							   + "["+personalDictsDirPath+"]");
			return null;
		}
	}
	
	/**
	 * Locate the path to the application dictionaries directory.
	 * @return full path to the dictionaries directory
	 */
	public String locateAppDictsDir()
	{
		// Relative paths resolve against the process working directory. The three layouts are
		// tried in order, the first existing directory wins, and null means none was found.
		String dictsDirPath = null;
		String dictsDirRelPath = "";
		String separator = File.separator;
		
		//Start with windows assumption
		//This is the path when started from the executable
		dictsDirRelPath = ".."+separator+APPLICATION_DICTS_DIRNAME;
		File dictsDirWindows = new File(dictsDirRelPath);
		if (dictsDirWindows.exists() && dictsDirWindows.isDirectory()) {
			dictsDirPath = dictsDirWindows.getAbsolutePath();
		}
		else {
			log("Dictionaries directory not found in [" 
			    + dictsDirRelPath + "]");
		}

		//Try now with mac assumption
		if (dictsDirPath == null) {
			//This is the path when started from the Mac application wrapper
			dictsDirRelPath = "Contents"+separator+"Resources"+separator
			                  + APPLICATION_DICTS_DIRNAME;
			File dictsDirMac = new File(dictsDirRelPath);
			if (dictsDirMac.exists() && dictsDirMac.isDirectory()) {
				dictsDirPath = dictsDirMac.getAbsolutePath();
			}
			else {
				log("Dictionaries directory not found in [" 
					+ dictsDirRelPath + "]");
			}
		}

		//Try now with developer's assumption
		if (dictsDirPath == null) {
			dictsDirRelPath = ".." + separator 
							  + "nlk" + separator 
							  + "spellChecker" + separator 
							  + APPLICATION_DICTS_DIRNAME;
			File dictsDirDevel = new File(dictsDirRelPath);
			if (dictsDirDevel.exists() && dictsDirDevel.isDirectory()) {
				dictsDirPath =dictsDirDevel.getAbsolutePath();
			}
			else {
				log("Dictionaries directory not found in [" 
					+ dictsDirRelPath + "]");
			}
		}
		
		return dictsDirPath;
	}

	/**
	 * Each option is set only when its key is present, so missing keys keep the SpellingOptions
	 * defaults. Boolean.valueOf treats any text other than "true" (any case) as false and does not
	 * throw.
	 */
	protected SpellingOptions getSpellingOptions()
	{
		boolean bValue;
		
		CMapSettings appSettings = CMapSettings.getCMapSettings();
		SpellingOptions spellingOptions = new SpellingOptions();
		
		String strValue = 
			(String)appSettings.get("spellChecker.ignoreCase");
		if (strValue != null) {
			try {
				bValue = Boolean.valueOf(strValue).booleanValue();
				spellingOptions.setIgnoreCase(bValue);
			} 
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		strValue = (String)appSettings.get("spellChecker.ignoreNumbers");
		if (strValue != null) {
			try {
				bValue = Boolean.valueOf(strValue).booleanValue();
				spellingOptions.setIgnoreNumbers(bValue);
			} 
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		strValue = 
			(String)appSettings.get("spellChecker.ignoreUppercase");
		if (strValue != null) {
			try {
				bValue = Boolean.valueOf(strValue).booleanValue();
				spellingOptions.setIgnoreUppercase(bValue);
			} 
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		strValue = 
			(String)appSettings.get("spellChecker.checkOnSave");
		if (strValue != null) {
			try {
				bValue = Boolean.valueOf(strValue).booleanValue();
				spellingOptions.setCheckOnSave(bValue);
			} 
			catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		return spellingOptions;
	}
	
	/**
	 * Writes all four options and updates the cached check-on-save flag, so save-time checking
	 * follows the new setting without a restart.
	 */
	protected void setSpellingOptions(SpellingOptions spellingOptions)
	{
		CMapSettings appSettings = CMapSettings.getCMapSettings();
		
		appSettings.put("spellChecker.ignoreCase",       
				Boolean.toString(spellingOptions.getIgnoreCase()));

		appSettings.put("spellChecker.ignoreNumbers",    
				Boolean.toString(spellingOptions.getIgnoreNumbers()));    

		appSettings.put("spellChecker.ignoreUppercase",  
				Boolean.toString(spellingOptions.getIgnoreUppercase()));

		appSettings.put("spellChecker.checkOnSave",      
				Boolean.toString(spellingOptions.getCheckOnSave()));
		
		// This field, not the settings, decides whether handleCMapSaveMapPreEvt runs a check.
		_bCheckOnSave = 
			spellingOptions.getCheckOnSave();
	}
	
	//*********************************************************************
	// Log
	//*********************************************************************
	private void log(String message) 
	{
		System.out.println("[SpellCheckerMod] " + message);
	}

	//*********************************************************************
	//Class variables
	//*********************************************************************
	protected Core _core = null;
	
	protected I18N _i18n;
	
	
	//Spell checker options
	protected boolean _bCheckOnSave = false;
}
