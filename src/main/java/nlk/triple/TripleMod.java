/*
 * Adds import and export menu items to concept-map and folder-browser windows, and converts
 * between concept maps and several line-based text formats. On import, importFile reads the chosen
 * file once to detect its format. It then reopens the file for one of four builders that create
 * concepts, linking phrases and connections. Next it uses EventSynchronizer to fetch the selected
 * folder and open the new map in a window, and asks for autolayout unless the format carries
 * positions. The three export handlers read the map from _cmapWnd, which only
 * handleCMapWndActivated sets, so a concept-map window must have been activated first. The static
 * _lastSaveDirectory is written by each export and seeds every file chooser's start folder, and
 * folder-browser selection events cast the votes that enable or disable the import items.
 */
package nlk.triple;

import core.base.Core;
import core.base.CoreWnd;
import core.base.MenuItemParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.WndActivatedEvt;
import core.util.CoreOptionPane;
import core.util.EventSynchronizer;
import core.util.I18N;
import core.util.SysUtils;

import edu.uwf.ds.graph.AutolayoutParameters;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.LinkingPhrase;
import nlk.base.MIMEType;
import nlk.base.Node;
import nlk.base.Proposition;
import nlk.base.ResourceInfo;
import nlk.cmap.CMapWnd;
import nlk.event.autolayout.AutolayoutReqEvt;
import nlk.event.folderBrowser.GetSelectedViewNodeEvt;
import nlk.event.folderBrowser.GetSelectedViewNodeRepEvt;
import nlk.event.folderBrowser.ViewNodeDeselectedEvt;
import nlk.event.folderBrowser.ViewNodeSelectedEvt;
import nlk.event.resourceViewerFactory.ResourceWndShownEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_Res_ResInfoEvt;
import nlk.util.CMapComponent;
import nlk.util.CMapComponentWndInterface;
import nlk.util.CMapOutlineHelper;
import nlk.util.JFileChooserPlus;
import nlk.util.MIMETypeFileInfoMapper;
import nlk.util.resourceChoosers.EditLinkDialog;

public class TripleMod implements Module
{
	/**
	 * Keeps the core for all later registration and posting, and loads the resource bundle that
	 * supplies the text for addMenus, the dialogs and the messages; all of those read _i18N and
	 * need this to have run first.
	 */
	public void initialize (Core core) throws Exception
	{
		_core = core;
		_i18N = new I18N("nlk.triple.encodings.TripleMod");
	}

	public void registerDSTypes  () throws Exception	{}
	public void registerPopupTypes () throws Exception {}

	/**
	 * Export items go on CMapWnd and import items on FolderBrowserWnd. Only the import items join
	 * enable voting, so the selection handlers below drive their state. Each menu path string is
	 * used again in addEvtHandlers, in the vote calls and in importFile's comparisons, so a path
	 * changed here must be changed in all of them.
	 */
	public void addMenus () throws Exception
	{
		MenuItemParams itemParams;

		// add the export menus
		itemParams = new MenuItemParams (_i18N.getString ("tabbedTextMenuItem"), 1100, 80);
		_core.addWndMenuItem (this, "CMapWnd", "File/Export/Tabbed Text...", itemParams);
		
		itemParams = new MenuItemParams (_i18N.getString ("outlineMenuItem"), 500, 67);
		_core.addWndMenuItem (this, "CMapWnd", "File/Export/Outline...", itemParams);

		itemParams = new MenuItemParams (_i18N.getString ("lifeMapMenuItem"), 1500, 76);
		_core.addWndMenuItem (this, "CMapWnd", "File/Export/LifeMap...", itemParams);


		// add the import menus
		itemParams = new MenuItemParams (_i18N.getString ("tabbedTextMenuItem"), 100, 80);
		_core.addWndMenuItem (this, "FolderBrowserWnd", "File/Import/Tabbed Text...", itemParams);
		_core.registerForWndMenuItemEnableVoting (this, "FolderBrowserWnd", "File/Import/Tabbed Text...", true);

		itemParams = new MenuItemParams (_i18N.getString ("outlineMenuItem"), 200, 67);
		_core.addWndMenuItem (this, "FolderBrowserWnd", "File/Import/Outline...", itemParams);
		_core.registerForWndMenuItemEnableVoting (this, "FolderBrowserWnd", "File/Import/Outline...", true);

		itemParams = new MenuItemParams (_i18N.getString ("outlineInspirationMenuItem"), 300, 73);
		_core.addWndMenuItem (this, "FolderBrowserWnd", "File/Import/OutlineInspiration...", itemParams);
		_core.registerForWndMenuItemEnableVoting (this, "FolderBrowserWnd", "File/Import/OutlineInspiration...", true);

		itemParams = new MenuItemParams (_i18N.getString ("lifeMapMenuItem"), 400, 76);
		_core.addWndMenuItem (this, "FolderBrowserWnd", "File/Import/LifeMap...", itemParams);
		_core.registerForWndMenuItemEnableVoting (this, "FolderBrowserWnd", "File/Import/LifeMap...", true);
	}

	public void addDSInstances () throws Exception
	{

	}	

	/**
	 * Handlers are bound by method name as a string, so renaming export, importFile or any other
	 * handler requires changing the matching string here. All four import paths share importFile,
	 * which tells them apart by evt.menuSpec.
	 */
	public void addEvtHandlers () throws Exception
	{
		_core.registerForWndEvt (this, "CMapWnd",				new WndActivatedEvt(),			this, "handleCMapWndActivated",				17);

		_core.registerForWndMenuItemEvt (this, "CMapWnd", "File/Export/Tabbed Text...",	new MenuItemChosenEvt(), this, "export", 17);
		_core.registerForWndMenuItemEvt (this, "CMapWnd", "File/Export/Outline...",			new MenuItemChosenEvt(), this, "exportOutline", 17);
		_core.registerForWndMenuItemEvt (this, "CMapWnd", "File/Export/LifeMap...",			new MenuItemChosenEvt(), this, "exportLifeMap", 17);

		_core.registerForWndMenuItemEvt (this, "FolderBrowserWnd", "File/Import/Tabbed Text...",	new MenuItemChosenEvt(), this, "importFile", 17);
		_core.registerForWndMenuItemEvt (this, "FolderBrowserWnd", "File/Import/Outline...",			new MenuItemChosenEvt(), this, "importFile", 17);
		_core.registerForWndMenuItemEvt (this, "FolderBrowserWnd", "File/Import/OutlineInspiration...",	new MenuItemChosenEvt(), this, "importFile", 17);
		_core.registerForWndMenuItemEvt (this, "FolderBrowserWnd", "File/Import/LifeMap...",	new MenuItemChosenEvt(), this, "importFile", 17);

		_core.registerForModuleEvt (this, new ViewNodeDeselectedEvt(),	this, "handleViewNodeDeselectedEvt",  17);
		_core.registerForModuleEvt (this, new ViewNodeSelectedEvt(),	this, "handleViewNodeSelectedEvt",    17);
	}

	public void getFromCore () throws Exception	{}

	public void initCompleted () {}

	public String getName () { return "TripleMod"; }
	public String getVersion () { return "1.0"; }
	public String getDescription () { return "Imports and exports triples defined in a tabbed deliminated text file"; }
	public boolean okToTerminate () { return true; }
	public void preliminaryCleanup () throws Exception { }
	public void finalCleanup () { }
	public String getAuthorAddress () { return "author@mail.example"; }


	public void handleCMapWndActivated (WndActivatedEvt evt) throws Exception
	{
		// Records the most recently activated concept-map window. The export methods take their
		// map from this field, so they act on whichever window was activated last and need it to
		// be non-null.
		_cmapWnd = (CMapWnd)evt._coreWnd;
	}



	
	/**
	 * Runs the whole import: file choice, format detection, parsing, two request-reply rounds with
	 * other modules, and finally an optional layout request. A cancel, a failed detection or a
	 * null map returns before any resource or window is created; the last two show the invalidFile
	 * message.
	 */
	public void importFile(MenuItemChosenEvt evt) throws Exception {
		if(evt == null || evt.menuSpec == null) return;
		// The first FolderBrowserWnd instance serves only as the parent for the open dialog.
		CoreWnd container = (CoreWnd) _core.getAllWndInstances("FolderBrowserWnd").nextElement() ;

		SysUtils.HandlePossibleJFileChooserBug();
		JFileChooser chooser = new JFileChooser();
		chooser.setCurrentDirectory(_lastSaveDirectory);

		// The dialog title follows the menu path, compared ignoring case; an unmatched path keeps
		// JFileChooser's default title.
		if( evt.menuSpec.equalsIgnoreCase("File/Import/Tabbed Text...")){
			chooser.setDialogTitle(_i18N.getString("importTabbedTextDlgTitle"));	
		}else if		(evt.menuSpec.equalsIgnoreCase("File/Import/Outline...") ){
			chooser.setDialogTitle(_i18N.getString("importOutlineDlgTitle"));
		}else if		(evt.menuSpec.equalsIgnoreCase("File/Import/OutlineInspiration...") ){
			chooser.setDialogTitle(_i18N.getString("importInspirationDlgTitle"));
		}else if(evt.menuSpec.equalsIgnoreCase("File/Import/LifeMap...") ){
			chooser.setDialogTitle(_i18N.getString("importLifeMapDlgTitle"));
		}

		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setAcceptAllFileFilterUsed(false);
		chooser.setMultiSelectionEnabled(false);

		// Directories are accepted so the user can browse into folders. Files must end in ".txt"
		// exactly, so a name ending ".TXT" is not offered. With the accept-all filter turned off,
		// this is the only filter.
		chooser.addChoosableFileFilter(new FileFilter(){
			public boolean accept(File f) {
				if (f.isDirectory()) {
					return true;
				}

				if (f.getName().endsWith(".txt")) {
					return true;
				}
				return false;
			}
			public String getDescription() {
					return "Text File (*.txt)";
				}
		});

		if (JFileChooserPlus.showOpenDialog_onSwingThread(chooser, container.getContentPane()) != JFileChooser.APPROVE_OPTION) {
			return;
		}
		String filenametoOpen = chooser.getSelectedFile().getPath();
		// Each detector reads lStream to its end, which is why every builder below receives a
		// fresh FileInputStream on the same path instead of this one.
		FileInputStream lStream = new FileInputStream(new File(filenametoOpen));
		BufferedReader lFile = new BufferedReader(new InputStreamReader(lStream));

		String cmapTab=null;
		// The Inspiration and LifeMap items each use their own detector. Tabbed Text and Outline
		// both go through the CMapTools detector, which chooses between "cmap" and "outline" from
		// the content itself, so an outline-shaped file picked through Tabbed Text is still
		// imported as an outline.
		if(evt.menuSpec.equalsIgnoreCase("File/Import/OutlineInspiration...")){
			cmapTab = getFromatExportedFromInspiration(lStream);
		}
		else if(evt.menuSpec.equalsIgnoreCase("File/Import/LifeMap...")){
			cmapTab = getFormapExportedFromLifeMap(lStream);
		}
		else{
			cmapTab = getFromatExportedFromCMapTools(lStream);
		}


		ConceptMap cmap = null;
		boolean autolayout = true;	//if true, layout the cmap
		// A null tag means the content fit none of the layouts the chosen detector accepts; the
		// final else is reached only for a tag other than the four handled here.
		if(cmapTab==null){
			CoreOptionPane.showMessageDialog(null, _i18N.getString("invalidFile"));
			return;
			
		}
		else if(cmapTab.equalsIgnoreCase("cmap")){
			cmap = createCMapFromTabbedTripleStream(new FileInputStream(new File(filenametoOpen)));
		}else if(cmapTab.equalsIgnoreCase("inspiration")){
			cmap = createCMapFromTabbedTripleStreamFromInspiration(new FileInputStream(new File(filenametoOpen)));
		}
		else if(cmapTab.equalsIgnoreCase("outline")){			
			cmap = createCmapFromTabbedTripleStreamOutline(new FileInputStream(new File(filenametoOpen)));
		}
		else if(cmapTab.equalsIgnoreCase("lifeMap")){			
			cmap = createCmapFromTabbedTripleStreamLifeMap(new FileInputStream(new File(filenametoOpen)));
			// LifeMap lines carry explicit positions that the builder applies, so autolayout stays
			// off to keep them.
			autolayout = false;
		}
		else{
			CoreOptionPane.showMessageDialog(null, _i18N.getString("invalidFile"));
			return;
		}


		if(cmap == null) {
			CoreOptionPane.showMessageDialog(null, _i18N.getString("invalidFile"));
			return;
		}

		// The synchronizer posts a request and collects the set number of reply events. This first
		// round asks the folder browser for the selected view node; its _folderId and _serverId
		// are the ids cached on the new ResourceInfo below.
		EventSynchronizer synchronizer = new EventSynchronizer (_core, this);	// Used for inter-module communication
		GetSelectedViewNodeRepEvt repEvt; // Used for getting ViewNode reply events
		
		// First, get the FolderId of the selected ViewNode.

		synchronizer.addEventToPost(new GetSelectedViewNodeEvt(this));
		synchronizer.addExpectedReplyEvent(new GetSelectedViewNodeRepEvt());
		synchronizer.setNrExpectedReplies(1);
		synchronizer.setTimeout(-1);
		synchronizer.go(0, 17);
		repEvt = (GetSelectedViewNodeRepEvt)synchronizer.getReplyEvent();

		// Now create the ResourceInfo ref from the selected file.
		
		String resourceName = MIMETypeFileInfoMapper.removeFileExtension(chooser.getSelectedFile().getName());
		// The map is described as an x-cmap resource named after the chosen file, with that name
		// passed through MIMETypeFileInfoMapper.removeFileExtension.
		MIMEType cmapMIMETypeObj = new MIMEType("x-cmap", "x-storable");
		ResourceInfo resInfo = new ResourceInfo(cmap, resourceName, "CMap", " ", " ", cmapMIMETypeObj);
		
		resInfo.cacheProjectId(repEvt._folderId);
		resInfo.cacheServerId(repEvt._serverId);
		resInfo.putTrans("SAVED_ONCE", new Integer(0));
		cmap.setResourceInfoRef(resInfo);

		// Now show its Resource window.

		ShowResourceInWnd_Res_ResInfoEvt showResourceInWnd_Res_ResInfoEvt = new ShowResourceInWnd_Res_ResInfoEvt (this);
		// Second round: the same synchronizer is reset and reused to ask for the map to be shown,
		// waiting for the ResourceWndShownEvt that carries the new window. Its focused component
		// is redrawn before any layout is requested.
		showResourceInWnd_Res_ResInfoEvt.resource = cmap;
		showResourceInWnd_Res_ResInfoEvt.resInfo =  cmap.getResourceInfoRef();

		synchronizer.reset();	
		synchronizer.addEventToPost(showResourceInWnd_Res_ResInfoEvt);
		synchronizer.addExpectedReplyEvent(new ResourceWndShownEvt ());
		synchronizer.setNrExpectedReplies(1);
		synchronizer.setTimeout(-1);
		synchronizer.go(0, 17);

		ResourceWndShownEvt resWndEvt = (ResourceWndShownEvt)synchronizer.getReplyEvent();
		CMapWnd newCmapWnd = (CMapWnd)resWndEvt.resWnd;
		CMapComponent cMapComponent = newCmapWnd.getCMapComponentInFocus();

		cMapComponent.redrawAll ();

		// Set up the autolayout parameters for the top level concept map.

		AutolayoutParameters autolayoutParams = new AutolayoutParameters();
		// These parameters are built on every import but are sent only while autolayout is still
		// true. The request goes out through postModuleEvt and, unlike the two rounds above, no
		// reply is awaited.
		autolayoutParams._lineShape = 1;
		autolayoutParams._minSpacingX = 25;
		autolayoutParams._minSpacingY = 25;
		autolayoutParams._hierarchicalMethod=true;
		if(autolayout){
			
			AutolayoutReqEvt layoutEvt = new AutolayoutReqEvt(this,cMapComponent,autolayoutParams);
			_core.postModuleEvt(layoutEvt);
		}

	}



	/**
	 * Enables the import buttons as long as something is selected in the ViewNodeTree.
	 * @param evt Object conntaining a reference to the FolderBrowserWnd.
	 */
	public synchronized void handleViewNodeSelectedEvt (ViewNodeSelectedEvt evt) throws Exception
	{
		// Every import item gets the same vote from this module. Both selection handlers are
		// synchronized on the module, so the four votes from one event cannot interleave with the
		// four from the other handler.
		boolean enable = true;
		evt._folderBrowserWnd.setMenuItemEnableVote (this, "File/Import/Tabbed Text...", enable);
		evt._folderBrowserWnd.setMenuItemEnableVote (this, "File/Import/Outline...", enable);
		evt._folderBrowserWnd.setMenuItemEnableVote (this, "File/Import/OutlineInspiration...", enable);
		evt._folderBrowserWnd.setMenuItemEnableVote (this, "File/Import/LifeMap...", enable);

	}

	/**
	 * Disables the import buttons as long as nothing is selected in the ViewNodeTree.
	 * @param evt Object conntaining a reference to the FolderBrowserWnd.
	 */
	public synchronized void handleViewNodeDeselectedEvt (ViewNodeDeselectedEvt evt) throws Exception
	{

		evt._folderBrowserWnd.setMenuItemEnableVote (this, "File/Import/Tabbed Text...", false);
		evt._folderBrowserWnd.setMenuItemEnableVote (this, "File/Import/Outline...", false);
		evt._folderBrowserWnd.setMenuItemEnableVote (this, "File/Import/OutlineInspiration...", false);
		evt._folderBrowserWnd.setMenuItemEnableVote (this, "File/Import/LifeMap...", false);

	}

	/**
	 * Buffers the whole stream as text, removing every '|' and turning each group of four spaces
	 * into a tab, so the indentation written by getStringForm becomes tab depth again. Returns
	 * "cmap" when no line starts with a tab and every line has one or three tab-separated fields,
	 * "outline" when every line has at most one field, and null otherwise. "Sun\temits\tlight"
	 * gives "cmap". In "Sun", "    emits", "        light" the second line starts with a tab after
	 * conversion and each line has one field, so the result is "outline". An empty stream gives
	 * "cmap".
	 */
	public String getFromatExportedFromCMapTools(FileInputStream fileStream)throws Exception{
		boolean compliesTabbedText = true;
		boolean compliesOutLine = true;

		String cmapToolsConst = "";

		BufferedReader file = new BufferedReader(new InputStreamReader(fileStream));
		String entity;
		String statement = new String("");
		while  ((entity = file.readLine()) != null){
			String entityClear = new String("");
			for(int i = 0; i < entity.length(); i++)
				if(entity.charAt(i) != '|') entityClear += entity.charAt(i);
			// The replacement works per run of four spaces: eight spaces become two tabs, while
			// six become one tab followed by two spaces that then stay part of the label.
			String entityClearAux = new String(entityClear.replaceAll("    ", new String("\t")));
			statement += entityClearAux + "\n\r";
		}
		
		// Both '\n' and '\r' are delimiters, so the "\n\r" joins and blank lines yield no tokens,
		// and charAt(0) below is never applied to an empty string.
		StringTokenizer entities = new StringTokenizer(statement, "\n\r\f");
		while(entities.hasMoreTokens() && compliesTabbedText){
			String possibleTriple = entities.nextToken();
			int number = getNumberOfTokens(possibleTriple);
			if(possibleTriple.charAt(0)=='\t'){
				compliesTabbedText = false;
				break;
			}
			if(number > 1 && number != 3){
				compliesTabbedText = false;
				break;
			}
		}

		// A single-field line passes both checks, so a file of unindented single labels is
		// reported as "cmap" and never reaches the outline test.
		if(compliesTabbedText){
			cmapToolsConst = "cmap";
			return cmapToolsConst;}

		// Second pass over the same buffered text. Indentation is allowed here, but any line
		// holding two tab-separated labels rules out the outline reading.
		entities = new StringTokenizer(statement, "\n\r\f");
		while(entities.hasMoreTokens() && compliesOutLine){
			entity = entities.nextToken();
			int number = getNumberOfTokens(entity);
			if(number > 1){
				compliesOutLine = false;
				break;
			}

		}
		if(compliesOutLine){
			cmapToolsConst = "outline";
			return cmapToolsConst;
		}

		return null;
	}

	/**
	 * Accepts a file only when every non-empty line, split on commas, has one of two shapes.
	 * Either three fields whose last two are integers, as in "Sun,120,40", or nine fields whose
	 * last six are integers, as in "Sun,emits,light,120,40,200,40,280,40". These are the two
	 * shapes exportLifeMap writes. Returns "lifeMap" on success, including for an empty file, and
	 * null otherwise.
	 */
	public String getFormapExportedFromLifeMap(FileInputStream fileStream)throws Exception{
		boolean value = true;
		BufferedReader file = new BufferedReader(new InputStreamReader(fileStream));
		String entity;
		String statement = new String("");
		while  ((entity = file.readLine()) != null){
			statement += entity + "\r";
		}
		
		StringTokenizer entities = new StringTokenizer(statement, "\n\r\f");
		while(entities.hasMoreTokens() && value){
			String possibleStatement = entities.nextToken();
			StringTokenizer tokens = new StringTokenizer(possibleStatement, ",");
			
			
			// StringTokenizer drops empty fields, so "Sun,,120,40" still counts as three. new
			// Integer throws on anything but a plain signed decimal, so a field such as " 40" with
			// a leading space fails the check. The loop stops at the first failing line.
			if(tokens.countTokens() == 3){
				tokens.nextToken();
				try{
					Integer one = new Integer(tokens.nextToken());
					Integer two = new Integer(tokens.nextToken());
				}
				catch(Exception e){
					value = false;
					}
			}
			else if(tokens.countTokens() == 9){
				tokens.nextToken();
				tokens.nextToken();
				tokens.nextToken();
				try{
					Integer one = new Integer(tokens.nextToken());
					Integer two = new Integer(tokens.nextToken());
					Integer three = new Integer(tokens.nextToken());
					Integer four = new Integer(tokens.nextToken());
					Integer five = new Integer(tokens.nextToken());
					Integer six = new Integer(tokens.nextToken());
				}
				catch(Exception e){
					value = false;
					}	
			}
			else value = false ;
			
		}
		

		if(value) return "lifeMap";
		return null;
	}

	/**
	 * Unlike the CMapTools detector, this neither strips '|' nor converts spaces. It accepts any
	 * file in which no line has more than one tab-separated label, however deep its tab
	 * indentation, and returns "inspiration" for an empty file too.
	 */
	public String getFromatExportedFromInspiration(FileInputStream fileStream)throws Exception{
		boolean compliesTabbedText = true;
		BufferedReader file = new BufferedReader(new InputStreamReader(fileStream));
		String entity;
		String statement = new String("");
		while  ((entity = file.readLine()) != null){
			statement += entity + "\r";
		}
		
		StringTokenizer entities = new StringTokenizer(statement, "\n\r\f");
		while(entities.hasMoreTokens() && compliesTabbedText){
			String possibleTriple = entities.nextToken();
			int number = getNumberOfTokens(possibleTriple);
			
			if(number > 1){
				compliesTabbedText = false;
				break;
			}
		}
		if(compliesTabbedText) return "inspiration";


		return null;
	}



	/**
	 * the number of tokens in line
	 */
	private int getNumberOfTokens(String line){
			// Counts the non-empty runs between tabs, so leading, trailing and doubled tabs add
			// nothing: "\tA\t\tB\t" gives 2 and "\t\t" gives 0.
			StringTokenizer tokens = new StringTokenizer(line, "\t");
			int num =0;
			while(tokens.hasMoreElements()){
				tokens.nextToken();
				num++;
			}
			return num;
	}
	
	/**
	 * Type codes stored in Cell._type and tested in getStringForm; they are plain instance fields,
	 * not constants.
	 */
	private int CONCEPT = 1;
	private int LINKING_PHRASE = 0;

	/**
	 * A labelled tree node: _type holds CONCEPT or LINKING_PHRASE, _son holds child Cells and may
	 * be null, and horizontalPos is the indentation depth that getStringForm writes.
	 */
	private class Cell{

			public Cell(int type, String entityName){
				_type = type;
				_entityName = entityName;
			}

			/**
			 * Returns the index of the first child whose name matches ignoring case and whose type
			 * is equal, or -1 when nothing matches or _son is null.
			 */
			public int placeOfEntity(Cell entity){
				int place = -1;

				if(_son==null) return place;
				for(int i = 0; i < _son.size(); i++){
					if((((Cell)_son.elementAt(i))._entityName.equalsIgnoreCase(entity._entityName)) && ((Cell)_son.elementAt(i))._type == entity._type) {
						place = i;
						break;
					}
				}
				return place;
			}

			public boolean hasEntity(Cell entity){//This can be implemented better with the one above
				if(this.placeOfEntity(entity)==-1) return false;
				return true;
			}

			public int verticalPos;
			public int horizontalPos; 
			
			public int _type; //1 : CONCEPT, 0 : LINKING_PHRASE
			public String _entityName;
			public Vector _son;
	}

	/**
	 * Keeps the leading run of tabs and '|' characters plus the first label after it, and drops
	 * everything from the next tab on. "\t\tA\tB" becomes "\t\tA", "A\tB" becomes "A", and a line
	 * of only tabs comes back unchanged.
	 */
	private String takeOutTheFinalsTabs(String line){
		String clevore = "";
		
		int i;
		for(i = 0; i < line.length() && (line.charAt(i)=='\t' || line.charAt(i)=='|'); i++ ){
			clevore += line.charAt(i);
		}

		while(i < line.length() && line.charAt(i) != '\t'){
			clevore += line.charAt(i);
			i++;
		}
		return clevore;
	}


	/**
	 * Walks each of the first row rows two cells at a time, ending a row at its first null cell.
	 * For each cell it appends a newline plus the cell, followed by the next two cells
	 * tab-separated when both are present. For the row {"A","r","B",null,null} with column 5, the
	 * result is "\nA\tr\tB\nB".
	 */
	private String searchRelations(String[][] triangle, int row, int column){
		String clevore = "";
		String lilClevore = "";
		for(int i = 0; i < row;i++){
			for(int j = 0; j < column && triangle[i][j]!=null; j += 2){
				lilClevore = "\n" + triangle[i][j];
				if(triangle[i][j+1]!=null && triangle[i][j+2]!=null){
					lilClevore = lilClevore + "\t" + triangle[i][j+1] + "\t" + triangle[i][j+2];
				}
				
				clevore = clevore + lilClevore;
			}
		}
		return clevore;	
	}



	/**
	 * Converts a space-indented outline into a map. Each line's level is its leading whitespace
	 * divided by four; even levels become concepts and odd levels linking phrases. Each line is
	 * connected from the nearest earlier line exactly one level up.
	 */
	public class ImportOutlineHelper{
		/**
		 * creates a new ConceptMap from an outline
		 */
		public GraphicalConceptMap importOutline(InputStream is) throws Exception{
			InputStreamReader isReader = new InputStreamReader(is);
			BufferedReader reader = new BufferedReader(isReader);
		

			Vector v = new Vector(50,100);
			String line;
			int index=0;
			try {
				while((line=reader.readLine())!=null){
					// Trailing whitespace is removed first so getLineLevel counts only leading
					// whitespace. A line of only whitespace then trims to "" and is skipped
					// without taking an index.
					line = line.replaceAll("\\s*$","");
					int level = getLineLevel(line);
					line = line.trim();
					if("".equals(line)){
						continue;
					}
					
					
					OutlineNodeInfo nodeLoc = new OutlineNodeInfo(line, level);
					// _index counts kept lines only, so it equals the entry's position in v, which
					// searchParent relies on when it walks backwards from _index.
					nodeLoc._index=index++;
					
					v.add(nodeLoc);
				}
			} catch (Exception e) {
				// A read error keeps the lines read so far and builds the map from them.
				e.printStackTrace();
			}
			//build the graph;
			ConceptMap conceptmap = new ConceptMap();
			GraphicalConceptMap gcm =new GraphicalConceptMap(conceptmap);
			
		
			gcm.setCanvasHeight(500);
			gcm.setCanvasWidth(500);

			
			// Concepts are shared by exact, case-sensitive label, so "Water" at two places becomes
			// one concept that receives a connection from each occurrence's parent, while "water"
			// would be a separate concept.
			Hashtable allConcepts = new Hashtable();
			for(int i=0; i<v.size(); i++){
				OutlineNodeInfo ni = (OutlineNodeInfo)v.elementAt(i);

				// Level parity decides the kind: levels 0, 2 and 4 are concepts and 1, 3 and 5
				// linking phrases, so concept, phrase and concept alternate only when each step
				// adds exactly four whitespace characters.
				if( (ni._level % 2)==0){//this is a concept
					if(null==ni._node){//this is the first occurrence
						String label = ni._label;
						Concept concept = (Concept)allConcepts.get(label);
						GraphicalConcept gconcept = null;
						if(null==concept){
							concept = new Concept(conceptmap,label);
							gconcept = new GraphicalConcept(concept);
						
							concept.addGraphicalRepRef(gcm,gconcept);
							conceptmap.addConceptRef(concept);
							allConcepts.put(label,concept);
						}
						else{
							// An existing concept reuses its first graphical representation, so
							// repeated occurrences draw as one node.
							gconcept =  (GraphicalConcept)concept.getGraphicalRepRefs().nextElement();
						}
						ni._node = concept;
						ni._gNode = gconcept;
					}

				}
				else{//linking phrase
					if(null==ni._node){
						// An odd-level label may reuse an earlier linking phrase with the same
						// label, compared without case, when that earlier line has a parent of
						// the same label as this line's parent.
						LinkingPhrase lp = this.searchLinkingPhrase(v, ni._label, i, ni._level);
						GraphicalLinkingPhrase glp = null; 
						// searchLinkingPhrase scans from the first line and returns the first
						// match's node. When that first match is the current line itself, its
						// _node is still null, so a new phrase is created.
						if(null==lp){
							lp =  new LinkingPhrase(conceptmap,ni._label);
							glp = new GraphicalLinkingPhrase(lp);
							lp.addGraphicalRepRef(gcm,glp);
							conceptmap.addLinkingPhraseRef(lp);
						}
						else{
							//find the graph rep.
							glp =(GraphicalLinkingPhrase)lp.getGraphicalRepRefs().nextElement();
						}
						ni._node = lp;
						ni._gNode= glp;
					}
					//else _node!=null (occurred before.Will add a connection next).
				}
				// A level-0 line has no parent. A line two levels deeper than anything before it,
				// such as "A" followed by "        B" (eight spaces, level 2), finds no earlier
				// level-1 line and stays unconnected.
				OutlineNodeInfo nodeParent = searchParent(v,ni);
				
				System.out.println("the parent of "+ni._label + "  is "+(nodeParent==null?"null":nodeParent._label));
		
				if(nodeParent!=null){
					// The connection runs from parent to child in both the model and the graphical
					// map; because parents are found per line, a shared node collects one
					// connection per occurrence.
					Connection conn = new Connection(nodeParent._node,ni._node);
					nodeParent._node.addOutgoingConnectionRef(conn);
					ni._node.addIncomingConnectionRef(conn);
					GraphicalConnection gconn = new GraphicalConnection(conn);
					gconn.setFirstGraphicalNodeRef(nodeParent._gNode);
					gconn.setSecondGraphicalNodeRef(ni._gNode);
					gconn.setGraphicalConceptMapRef(gcm);
					conn.addGraphicalRepRef(gcm,gconn);
					conceptmap.addConnectionRef(conn);
				}
			}

			
			return gcm;
		}

		/*
		 * conceptmap, label is linking phrase label. 
		 * nodeIndex is the index of the conceptual node whose child is the linkling phrase
		 */
		LinkingPhrase searchLinkingPhrase(Vector v, String label, int index, int level){
			// First finds the label of the nearest earlier line at level-1, the concept this
			// phrase hangs from, and returns null if there is none. Then returns the node of the
			// first odd-level line whose label matches ignoring case and whose parent's label
			// equals that concept label exactly, case included.
			String cLabel=null;//label for the conceptual node
			//first get the conceptual node
			for(int i=index-1; i>=0;i--){
				OutlineNodeInfo ni =  (OutlineNodeInfo)v.get(i);
				if(ni._level==(level-1)) { cLabel = ni._label; break; }
			}
			if(null==cLabel) return null;
			for(int i=0; i<v.size(); i++){
				OutlineNodeInfo ni = (OutlineNodeInfo)v.get(i);
				if( (ni._level % 2)!=0 && ni._label.equalsIgnoreCase(label)){
					if(searchParent(v, ni)!=null && cLabel.equals(searchParent(v, ni)._label)){
						return (LinkingPhrase)ni._node;
					}
				}
			}
			return null;
		}

		/**
		 * Returns the nearest line before ni, by _index, whose level is exactly one less, or null.
		 * A line at a lower level in between does not stop the search.
		 */
		OutlineNodeInfo searchParent(Vector v, OutlineNodeInfo ni){
			int pLef = ni._level-1;
			for (int i=ni._index-1; i>=0; i--){
				OutlineNodeInfo o = (OutlineNodeInfo)v.get(i);
				if(o._level==pLef){return o;}
			}
			return null;
		}

		/**
		 * Measures leading whitespace as the length lost to trim, which counts spaces and tabs
		 * alike as one character each, and divides by four with truncation. Seven spaces give
		 * level 1, three give 0, and a single tab gives 0. Trailing whitespace would also count,
		 * which is why importOutline strips it first.
		 */
		public int getLineLevel(String str){

			String t = str.trim();
			int spaces = str.length() - t.length();
			
			int spaceTabWidth = 4;
			

			int level = spaces / spaceTabWidth;

			System.out.println("getLineLevel[" + str +"]:: " + level);

			return level;
		}

		
		/**
		 * One record per kept outline line; _node and _gNode stay null until importOutline's loop
		 * reaches the line.
		 */
		class OutlineNodeInfo{
			public OutlineNodeInfo(String label, int level){
				_label = label;
				_level =level;
			}
			Node		_node = null;//the node created.
			GraphicalNode _gNode =null;
			String _label; //the label of node

			int _index;//index in the vector
			int _level; //depth level

		}
	}
	

	/**
	 * The helper builds both the model and its graphical map, but only the model is returned; the
	 * nodes keep their references to the graphical representations.
	 */
	public ConceptMap createCmapFromTabbedTripleStreamOutline(InputStream fStream) throws Exception{
		ImportOutlineHelper _imaImportOutlineHelper = new ImportOutlineHelper();
		GraphicalConceptMap gcm = _imaImportOutlineHelper.importOutline(fStream);
		return gcm.getConceptMapRef();
		
	}

	/**
	 * Reads one line per call and recurses, carrying the current parent concept and linking
	 * phrase, and returns the accumulated "concept\tphrase\tconcept\n" text. Each line is cleaned
	 * as in the CMapTools detector and cut by takeOutTheFinalsTabs, so number is its leading tab
	 * depth. Even depth makes the label a concept (entity1) and odd depth a linking phrase
	 * (entity2). With parent "A" and no phrase, "\tr" moves on with phrase "r". Then "\t\tB" emits
	 * "A\tr\tB\n" and continues with parent "B". End of input returns "".
	 */
	public String getLeaves(BufferedReader br, String parentConceptStr, String parentLinkStr) throws Exception{
		String line;
		line = br.readLine();
		if(line==null) return ("");
		String clevore = new String("");
		for(int i = 0; i < line.length(); i++)
			if(line.charAt(i) != '|') clevore += line.charAt(i);
		String lilClevore = new String(clevore.replaceAll("    ", new String("\t")));
		String entity1 = null;
		String entity2 = null;
		String entities = takeOutTheFinalsTabs(lilClevore);
		int number = 0;
		for(int i = 0; i < entities.length(); i++)
			if(entities.charAt(i)=='\t') number++;
		StringTokenizer entity = new StringTokenizer(entities,"\t\n\r\f");
		if(getNumberOfTokens(entities)==2){
			entity1 = entity.nextToken();
			entity2 = entity.nextToken();
		}
		else if(number%2==0 && getNumberOfTokens(entities)==1){
			entity1 = entity.nextToken();
		}
		else if(number%2==1 && getNumberOfTokens(entities)==1){
			entity2 = entity.nextToken();
		}
		// At depth 0 or 1 a phrase line keeps the current parent concept. An empty line also lands
		// here with no phrase, which clears the current phrase.
		if(number <= 1){
			if(entity1!=null && entity2!=null){
				System.out.println("*******************************************");
				System.out.println("ParentConcept: " + parentConceptStr);
				System.out.println("parentLink: " + parentLinkStr);
				System.out.println("thisConcept: " + entity1);
				System.out.println("thisLink: " + entity2);
				return (getLeaves(br, entity1, entity2));
			}
			else if(entity1==null){
				System.out.println("*******************************************");
				System.out.println("ParentConcept: " + parentConceptStr);
				System.out.println("parentLink: " + parentLinkStr);
				System.out.println("thisConcept: " + entity1);
				System.out.println("thisLink: " + entity2);
				return (getLeaves(br, parentConceptStr, entity2));
			}
		}
		// A line of only tabs, two or more deep, carries no label and ends the walk here with "".
		// Each line costs one recursive call, so stack depth grows with line count.
		if(entity1==null && entity2==null) return("");
		if(entity1==null && entity2!=null){
			System.out.println("*******************************************");
			System.out.println("ParentConcept: " + parentConceptStr);
			System.out.println("parentLink: " + parentLinkStr);
			System.out.println("thisConcept: " + entity1);
			System.out.println("thisLink: " + entity2);
			return(getLeaves(br, parentConceptStr, entity2));
		}
		if(entity1!=null && entity2==null){
			System.out.println("*******************************************");
			System.out.println("ParentConcept: " + parentConceptStr);
			System.out.println("parentLink: " + parentLinkStr);
			System.out.println("thisConcept: " + entity1);
			System.out.println("thisLink: " + entity2);
			return( parentConceptStr + '\t' + parentLinkStr + '\t' + entity1 + '\n' + getLeaves(br, entity1, null));
		}
		if(parentConceptStr!=null && parentLinkStr!=null){
			System.out.println("*******************************************");
			System.out.println("ParentConcept: " + parentConceptStr);
			System.out.println("parentLink: " + parentLinkStr);
			System.out.println("thisConcept: " + entity1);
			System.out.println("thisLink: " + entity2);
			return(parentConceptStr + '\t' + parentLinkStr + '\t' + entity1 + '\n' + getLeaves(br, entity1, entity2));}
		System.out.println("*******************************************");
		System.out.println("ParentConcept: " + parentConceptStr);
		System.out.println("parentLink: " + parentLinkStr);
		System.out.println("thisConcept: " + entity1);
		System.out.println("thisLink: " + entity2);
		return(getLeaves(br, entity1, entity2));
	}

	

	/**
	 * Rebuilds a tab-indented outline as a grid, storing each non-empty line's label in words at
	 * (line number, tab count). searchRel then turns each cell into a one-element entry, plus a
	 * pair with every child cell one column to the right below it. Each pair becomes subject
	 * concept, a new "????" linking phrase, and object concept. For the lines "Plants",
	 * "\tLeaves", "\tRoots", the result is Plants→????→Leaves and Plants→????→Roots, with two
	 * separate phrases rather than one shared phrase.
	 */
	public ConceptMap createCMapFromTabbedTripleStreamFromInspiration(InputStream fStream) throws Exception{
		ConceptMap cmap =new ConceptMap(); 
		GraphicalConceptMap gcmap =new GraphicalConceptMap(cmap);

		gcmap.setCanvasHeight(500);
		gcmap.setCanvasWidth(500);

		BufferedReader file = new BufferedReader(new InputStreamReader(fStream));
		String line;

		Vector matrix = new Vector();

		Hashtable words = new Hashtable();
	
		Hashtable connConcept = new Hashtable();
		Hashtable gConnConcept = new Hashtable();

		Integer collumnAccual = new Integer(0);
		
		Integer collumMax = new Integer(0);
		Integer lineMax = new Integer(0);
		
		Integer accualLine = new Integer(0);
		int j;
		while((line = file.readLine())!=null){	
			Integer numtabs = new Integer(0);
			String word = "";
			// Every tab in the line is counted and every other character kept, so the column is
			// the total tab count, not just the leading tabs: "A\tB" stores "AB" in column 1.
			for(j = 0; j < line.length(); j++){
				if(line.charAt(j)!='\t'){
					word+=line.charAt(j);
				}
				else{
					numtabs = new Integer(numtabs.intValue()+1) ; 
					if (collumMax.compareTo(numtabs)<0) collumMax = new Integer(collumMax.intValue()+1);						}
			}
			// Lines with no label still advance accualLine, so blank lines leave empty grid rows
			// and later row numbers stay equal to file line numbers.
			if(!word.equalsIgnoreCase("")){
				word = split(word);
				words.put(accualLine + "\t" + numtabs,word);
			}
			// lineMax ends as the last line index and collumMax as the largest tab count, since
			// collumMax grows by one each time numtabs passes it.
			if(lineMax.compareTo(accualLine)<0){			
				lineMax = new Integer(lineMax.intValue()+1);
			}
			accualLine = new Integer(accualLine.intValue()+1);
		}		
		Vector conc;
		// Cells are visited row by row and left to right, so entries in matrix, and the order in
		// which concepts are first created, follow file order.
		for(Integer i =new Integer(0); i.compareTo(lineMax)<=0; i = new Integer(i.intValue()+1)){
			for(Integer j1 = new Integer(0); j1.compareTo(collumMax)<=0; j1 = new Integer(j1.intValue()+1)){
				if(((String)words.get(i + "\t"+ j1))!=null){
					searchRel(i, j1, lineMax, matrix,words);
				}
			}
		}
				
		for(Enumeration e = matrix.elements(); e.hasMoreElements();){

			Group grupo = new Group();
			conc = (Vector)e.nextElement();

			grupo.conceptName = (String)conc.elementAt(0);
			if(connConcept.get(grupo.conceptName) ==null){

				// Concepts are keyed by their label after split, case-sensitive, so repeated
				// labels anywhere in the grid share one concept and one graphical node.
				grupo.concept = new Concept(grupo.conceptName);
				grupo.gConcept = new GraphicalConcept(grupo.concept);
				connConcept.put(grupo.conceptName,grupo.concept);

				gConnConcept.put(grupo.conceptName,grupo.gConcept);

				cmap.addConceptRef(grupo.concept); //add the concept
				grupo.gConcept.setGraphicalConceptMapRef(gcmap);
				grupo.concept.addGraphicalRepRef(gcmap, grupo.gConcept);
			}
		
			grupo.concept = (Concept)connConcept.get(grupo.conceptName);
			grupo.gConcept = (GraphicalConcept)gConnConcept.get(grupo.conceptName);


			// A one-element entry only makes sure its concept exists; a two-element entry also
			// creates the phrase and both connections.
			if(conc.size() >1){

				grupo.objConceptName = (String)conc.elementAt(1);

				if(connConcept.get(grupo.objConceptName) ==null){
					
					grupo.objConcept = new Concept(grupo.objConceptName);
					grupo.gObjConcept = new GraphicalConcept(grupo.objConcept);										
					connConcept.put(grupo.objConceptName,grupo.objConcept);
					gConnConcept.put(grupo.objConceptName,grupo.gObjConcept);
		
					cmap.addConceptRef(grupo.objConcept);//add the concept
					grupo.gObjConcept.setGraphicalConceptMapRef(gcmap);
					grupo.objConcept.addGraphicalRepRef(gcmap, grupo.gObjConcept);
				}
			
				grupo.objConcept = (Concept)connConcept.get(grupo.objConceptName);
				grupo.gObjConcept =	(GraphicalConcept)gConnConcept.get(grupo.objConceptName);
				

				grupo.link = new LinkingPhrase("????");
				grupo.gLink =  new GraphicalLinkingPhrase(grupo.link);										
				cmap.addLinkingPhraseRef(grupo.link);
				grupo.gLink.setLinkingPhraseRef(grupo.link);

				grupo.link.addGraphicalRepRef(gcmap, grupo.gLink);


				Connection con1 = new Connection(grupo.concept,grupo.link);
				grupo.concept.addOutgoingConnectionRef(con1);//add the conection
				grupo.link.addIncomingConnectionRef(con1);
				GraphicalConnection gCon1 = new GraphicalConnection(con1);
				gCon1.setFirstGraphicalNodeRef(grupo.gConcept);
				gCon1.setSecondGraphicalNodeRef(grupo.gLink);
				con1.addGraphicalRepRef(gcmap,gCon1);
				cmap.addConnectionRef(con1);

				Connection con2 = new Connection(grupo.link,grupo.objConcept);
				grupo.link.addOutgoingConnectionRef(con2);//add the conection
				grupo.objConcept.addIncomingConnectionRef(con2);
				GraphicalConnection gCon2 = new GraphicalConnection(con2);
				gCon2.setFirstGraphicalNodeRef(grupo.gLink);
				gCon2.setSecondGraphicalNodeRef(grupo.gObjConcept);
				con2.addGraphicalRepRef(gcmap,gCon2);
				cmap.addConnectionRef(con2);

			}
		}
		return cmap;	
	}	


	/**
	 * Adds an entry for the cell at (posI, posJ), then scans the following rows and pairs that
	 * cell with each cell found one column to the right. The scan stops at the first row holding
	 * its own cell in column posJ, or after lineMax; cells further left do not stop it. An empty
	 * cell at (posI, posJ) adds nothing.
	 */
	public void searchRel(Integer posI, Integer posJ, Integer lineMax, Vector matrix, Hashtable words){
		Vector conc;
		if(words.get(posI + "\t"+ posJ)!=null){
			conc = new Vector();
			conc.add(words.get(posI + "\t" + posJ));
			matrix.add(conc);

			Integer newI = new Integer(posI.intValue()+1);
			Integer newJ = new Integer(posJ.intValue()+1);
			while(words.get(newI + "\t"+ posJ)==null && newI.compareTo(lineMax)<=0){
				if(words.get(newI + "\t" + newJ)!=null){
					conc = new Vector();
					conc.add(words.get(posI + "\t" + posJ));
					conc.add(words.get(newI + "\t" + newJ));
					matrix.add(conc);
				}
				newI = new Integer(newI.intValue()+1);
			}
		}
	}


	/**
	 * Parses comma lines in the shapes exportLifeMap writes. A first field plus two integers
	 * places a concept. A first field plus eight more gives subject, phrase and object, followed
	 * by the x,y of each. Concepts are keyed by their split label and get a position only when
	 * first created; later lines naming them keep that first position. Triples then go through the
	 * same phrase-sharing passes and connection building as createCMapFromTabbedTripleStream.
	 */
	public ConceptMap createCmapFromTabbedTripleStreamLifeMap(InputStream fStream) throws Exception{
		ConceptMap cmap =new ConceptMap(); 
		GraphicalConceptMap gcmap =new GraphicalConceptMap(cmap);

		gcmap.setCanvasHeight(500);
		gcmap.setCanvasWidth(500);

		BufferedReader file = new BufferedReader(new InputStreamReader(fStream));
		String line;

		//first stage. parsing
		String word="";

		Integer conceptX = new Integer(0);
		Integer conceptY = new Integer(0);

		Integer linkX = new Integer(0);
		Integer linkY = new Integer(0);

		Integer objX = new Integer(0);
		Integer objY = new Integer(0);

		Hashtable relations = new Hashtable();

		Hashtable connConceptLink = new Hashtable();
		Hashtable connLinkObj = new Hashtable();
		Hashtable connAll = new Hashtable();

		Hashtable connConcept = new Hashtable();
		Hashtable gConnConcept = new Hashtable();

		Hashtable connLink = new Hashtable();
		Hashtable gConnLink = new Hashtable();

		Hashtable connectionsMade = new Hashtable();


		while((line = file.readLine())!=null){	
			if(line.length()<1) continue; //empty one

			StringTokenizer tokens = new StringTokenizer(line,",");

			word = split(tokens.nextToken().toString());
			String conceptName = word;

			String objectName= "";
			String conceptLink = "";

			boolean haslink = false;

			// Any other field count keeps the coordinates left from the previous line, so a new
			// concept on such a line is placed at the last parsed position. new Integer throws
			// NumberFormatException on a non-integer field, and that exception propagates out of
			// importFile.
			if(tokens.countTokens() == 8){
				conceptLink = split(tokens.nextToken().toString());
				objectName =  split(tokens.nextToken().toString());

				conceptX = new Integer(tokens.nextToken().toString());
				conceptY = new Integer(tokens.nextToken().toString());

				linkX = new Integer(tokens.nextToken().toString());
				linkY = new Integer(tokens.nextToken().toString());

				objX = new Integer(tokens.nextToken().toString());
				objY = new Integer(tokens.nextToken().toString());

				haslink = true;
			}
			else if(tokens.countTokens() == 2){
				conceptX = new Integer(tokens.nextToken().toString());
				conceptY = new Integer(tokens.nextToken().toString());
				haslink = false;
			}

			Concept concept = (Concept)connConcept.get(conceptName);
			GraphicalConcept gConcept = (GraphicalConcept)gConnConcept.get(conceptName);
			if(concept == null || gConcept == null ){
		
				concept = new Concept(conceptName);
				gConcept = new GraphicalConcept(concept);

				gConcept.setX(conceptX.intValue());
				gConcept.setY(conceptY.intValue());

				connConcept.put(conceptName,concept);
				gConnConcept.put(conceptName,gConcept);			
			}
			if(haslink){
				Relation relation = new Relation();
				relation.conceptName = conceptName;
				relation.concept = concept;
				relation.gConcept = gConcept;
				relation.linkName = conceptLink;
				relation.link = new LinkingPhrase(conceptLink);
				relation.gLink = new GraphicalLinkingPhrase(relation.link);
				
				// Every relation's phrase gets this line's position; once phrases are shared
				// below, only the position of the phrase that survives is used.
				relation.gLink.setX(linkX.intValue());
				relation.gLink.setY(linkY.intValue());

				relation.objConceptName = objectName;

				//should check if exist the concept
				relation.objConcept = (Concept)connConcept.get(objectName);
				relation.gObjConcept = (GraphicalConcept)gConnConcept.get(objectName);
				// An object seen for the first time is placed at this line's object position; an
				// existing one keeps its position.
				if(relation.objConcept == null ||relation.gObjConcept == null ){
		
					relation.objConcept = new Concept(objectName);
					relation.gObjConcept = new GraphicalConcept(relation.objConcept);	
				
					relation.gObjConcept.setX(objX.intValue());
					relation.gObjConcept.setY(objY.intValue());

					connConcept.put(objectName,relation.objConcept);
					gConnConcept.put(objectName,relation.gObjConcept);
				}

				// Relations are keyed by the full triple, so a repeated line replaces the earlier
				// Relation, and that earlier relation's phrase is never added to the map.
				relations.put(conceptName +"\t"+conceptLink + "\t" + objectName ,relation);

			}			
		}

		System.out.println("statementNull");

			//Now the element in the Hashtable Relations points to the last relation read from the file.
			for(Enumeration e1 = relations.elements(); e1.hasMoreElements();){
				// Relations with the same subject and phrase label, ignoring case, are made to
				// share one LinkingPhrase. Each relation copies its phrase into every match, so
				// the whole group ends with the phrase of whichever member the enumeration reaches
				// first. For "Sun,emits,light" and "Sun,emits,heat", one "emits" node results,
				// with edges to both objects. Shared subject-phrase keys go into connConceptLink.
				Relation relation1 = (Relation)e1.nextElement();
				boolean shared = false;
			
				for(Enumeration e2 = relations.elements(); e2.hasMoreElements();){	
					Relation relation2 = (Relation)e2.nextElement();
				
					if((relation1!=relation2) && relation1.conceptName.equalsIgnoreCase(relation2.conceptName)&& relation1.linkName.equalsIgnoreCase(relation2.linkName)){
						//check if this is still necessary
						shared = true;
						relation2.link =relation1.link;
						relation2.gLink = relation1.gLink;
					}
				}
				if(shared) connConceptLink.put(relation1.conceptName+"\t"+relation1.linkName,relation1);

			}		
		
			for(Enumeration e1 = relations.elements(); e1.hasMoreElements();){
				Relation relation1 = (Relation)e1.nextElement();
				boolean shared = false;
			
				for(Enumeration e2 = relations.elements(); e2.hasMoreElements();){	
					Relation relation2 = (Relation)e2.nextElement();
				
					if((relation1!=relation2) && relation1.linkName.equalsIgnoreCase(relation2.linkName)&& relation1.objConceptName.equalsIgnoreCase(relation2.objConceptName)){
						// Second pass: relations with the same phrase and object label, ignoring
						// case, share a phrase, as in "Sun,warms,Earth" and "Fire,warms,Earth".
						// This happens only when neither relation's subject-phrase pair was shared
						// in the first pass.
						if(connConceptLink.get(relation1.conceptName+"\t"+relation1.linkName)==null && connConceptLink.get(relation2.conceptName +"\t"+relation2.linkName)==null ){
							//check if this is still necessary 
							shared = true;
							relation2.link =relation1.link;
							relation2.gLink = relation1.gLink;
						}
					}
				}
				if(shared) connLinkObj.put(relation1.linkName+"\t"+relation1.objConceptName,relation1);

			}
		
			// Relations shared in neither pass are gathered in connAll under their full triple.
			for(Enumeration e1 = relations.elements(); e1.hasMoreElements();){
				Relation relation1 = (Relation)e1.nextElement();
				if(connConceptLink.get(relation1.conceptName+"\t"+relation1.linkName)==null && connLinkObj.get(relation1.linkName+"\t"+relation1.objConceptName)==null){
					connAll.put(relation1.conceptName+"\t"+relation1.linkName + "\t" + relation1.objConceptName,relation1);
				}//it has to add both
			}


		Enumeration e;
		Enumeration e1;
		// Both tables received the same keys in the same order, so their enumerations run in step
		// and each Concept is paired with its own GraphicalConcept. Putting a key into one table
		// without the other would break this pairing.
		for(e = connConcept.elements(), e1 = gConnConcept.elements(); e.hasMoreElements() && e1.hasMoreElements();){
			Concept concept = (Concept)e.nextElement();
			GraphicalConcept gConcept = (GraphicalConcept)e1.nextElement();

			cmap.addConceptRef(concept); //add the concept
			gConcept.setGraphicalConceptMapRef(gcmap);
			concept.addGraphicalRepRef(gcmap, gConcept);
		};
		for(e = relations.elements();  e.hasMoreElements();){
			Relation relation = (Relation)e.nextElement();
			// connLink is keyed by phrase id, so a phrase shared by several relations is added to
			// the map once.
			if(connLink.get(relation.link.getId()) ==null ){
		
				cmap.addLinkingPhraseRef(relation.link);
				relation.gLink.setLinkingPhraseRef(relation.link);

				relation.link.addGraphicalRepRef(gcmap, relation.gLink);

				connLink.put(relation.link.getId(),relation.link);
				gConnLink.put(relation.link.getId(),relation.gLink);
			}			
		}

		for(e = relations.elements();  e.hasMoreElements();){

            Relation relation = (Relation)e.nextElement();
			
			
			System.out.println("\n***********************************************");
			System.out.println("analizig: "+ relation.conceptName + "\t" + relation.linkName + "\t" + relation.objConceptName);
			System.out.println("ids:      " + relation.concept.getId() + "\t" + relation.link.getId() + "\t" + relation.objConcept.getId());
			
			
			// connectionsMade is keyed by "fromId\ttoId", so a shared phrase gets one incoming
			// edge from its subject and one outgoing edge per distinct object. For Sun-emits-light
			// and Sun-emits-heat that is Sun→emits once, then emits→light and emits→heat.
			if(connectionsMade.get(relation.concept.getId()+"\t"+relation.link.getId())==null){
				System.out.println("adding startConection");

				Connection con1 = new Connection(relation.concept,relation.link);
				relation.concept.addOutgoingConnectionRef(con1);//add the conection
				relation.link.addIncomingConnectionRef(con1);
				GraphicalConnection gCon1 = new GraphicalConnection(con1);
				gCon1.setFirstGraphicalNodeRef(relation.gConcept);
				gCon1.setSecondGraphicalNodeRef(relation.gLink);
				con1.addGraphicalRepRef(gcmap,gCon1);
				cmap.addConnectionRef(con1);

				connectionsMade.put(relation.concept.getId()+"\t"+relation.link.getId(),con1);
			}
			if(connectionsMade.get(relation.link.getId()+"\t"+relation.objConcept.getId())==null){
				System.out.println("adding endConection");
				Connection con2 = new Connection(relation.link,relation.objConcept);
				relation.link.addOutgoingConnectionRef(con2);//add the conection
				relation.objConcept.addIncomingConnectionRef(con2);
				GraphicalConnection gCon2 = new GraphicalConnection(con2);
				gCon2.setFirstGraphicalNodeRef(relation.gLink);
				gCon2.setSecondGraphicalNodeRef(relation.gObjConcept);
				con2.addGraphicalRepRef(gcmap,gCon2);
				cmap.addConnectionRef(con2);

				connectionsMade.put(relation.link.getId()+"\t"+relation.objConcept.getId(),con2);
			}		
		}
	
		
		return cmap;
	}




	

	/**
	 * Tab-separated counterpart of createCmapFromTabbedTripleStreamLifeMap, read as UTF-8 and
	 * without positions. The first field names a concept, and only lines with at least three
	 * fields add a subject-phrase-object relation; fields after the third are ignored. Phrase
	 * sharing, concept pairing and connection de-duplication work exactly as in that method.
	 */
	public ConceptMap createCMapFromTabbedTripleStream(InputStream fStream) throws Exception{
		ConceptMap cmap =new ConceptMap(); 
		GraphicalConceptMap gcmap =new GraphicalConceptMap(cmap);

		gcmap.setCanvasHeight(500);
		gcmap.setCanvasWidth(500);

		BufferedReader file = new BufferedReader(new InputStreamReader(fStream, "UTF-8"));
		String line;

		//first stage. parsing
		String word="";
	
		Hashtable relations = new Hashtable();

		Hashtable connConceptLink = new Hashtable();
		Hashtable connLinkObj = new Hashtable();
		Hashtable connAll = new Hashtable();

		Hashtable connConcept = new Hashtable();
		Hashtable gConnConcept = new Hashtable();

		Hashtable connLink = new Hashtable();
		Hashtable gConnLink = new Hashtable();

		Hashtable connectionsMade = new Hashtable();


		while((line = file.readLine())!=null){	
			// Empty lines are skipped, but a line holding only tabs yields no token, and nextToken
			// then throws NoSuchElementException.
			if(line.length()<1) continue; //empty one

			StringTokenizer tokens = new StringTokenizer(line,"\t\n\r\f");
			word = split(tokens.nextToken().toString());
			String conceptName = word;

			String objectName= "";
			String conceptLink = "";

			boolean hasLink = true;

			// A line with one or two fields still creates its subject concept, which stays
			// unconnected; this is how export's lone-concept lines come back.
			if(tokens.hasMoreElements())
				conceptLink = split(tokens.nextToken().toString());
			else 
				hasLink = false;

			if(tokens.hasMoreElements())
				objectName = split(tokens.nextToken().toString());
			else 
				hasLink = false;

			Concept concept = (Concept)connConcept.get(conceptName);
			GraphicalConcept gConcept = (GraphicalConcept)gConnConcept.get(conceptName);
			if(concept == null || gConcept == null ){
		
				concept = new Concept(conceptName);
				gConcept = new GraphicalConcept(concept); 
				connConcept.put(conceptName,concept);
				gConnConcept.put(conceptName,gConcept);			
			}
			
			if(hasLink){

				Relation relation = new Relation();
				relation.conceptName = conceptName;
				relation.concept = concept;
				relation.gConcept = gConcept;

				relation.linkName = conceptLink;
				relation.link = new LinkingPhrase(conceptLink);
				relation.gLink = new GraphicalLinkingPhrase(relation.link);

				relation.objConceptName = objectName;
				//should check if exist the concept
				relation.objConcept = (Concept)connConcept.get(objectName);
				relation.gObjConcept = (GraphicalConcept)gConnConcept.get(objectName);
				if(relation.objConcept == null ||relation.gObjConcept == null ){
		
					relation.objConcept = new Concept(objectName);
					relation.gObjConcept = new GraphicalConcept(relation.objConcept);	
				
					connConcept.put(objectName,relation.objConcept);
					gConnConcept.put(objectName,relation.gObjConcept);
				}

				relations.put(conceptName +"\t"+conceptLink + "\t" + objectName ,relation);

			}			
		}

		Enumeration e1;
		Enumeration e;

			//Now the element in the Hashtable Relations points to the last relation read from the file.
			for(e1 = relations.elements(); e1.hasMoreElements();){
				Relation relation1 = (Relation)e1.nextElement();
				boolean shared = false;
			
				for(e = relations.elements(); e.hasMoreElements();){	
					Relation relation2 = (Relation)e.nextElement();
				
					if((relation1!=relation2) && relation1.conceptName.equalsIgnoreCase(relation2.conceptName)&& relation1.linkName.equalsIgnoreCase(relation2.linkName)){
						//check if this is still necessary
						shared = true;
						relation2.link =relation1.link;
						relation2.gLink = relation1.gLink;
					}
				}
				if(shared) connConceptLink.put(relation1.conceptName+"\t"+relation1.linkName,relation1);

			}		
		
			for(e1 = relations.elements(); e1.hasMoreElements();){
				Relation relation1 = (Relation)e1.nextElement();
				boolean shared = false;
			
				for(e = relations.elements(); e.hasMoreElements();){	
					Relation relation2 = (Relation)e.nextElement();
				
					if((relation1!=relation2) && relation1.linkName.equalsIgnoreCase(relation2.linkName)&& relation1.objConceptName.equalsIgnoreCase(relation2.objConceptName)){
						if(connConceptLink.get(relation1.conceptName+"\t"+relation1.linkName)==null && connConceptLink.get(relation2.conceptName +"\t"+relation2.linkName)==null ){
							//check if this is still necessary 
							shared = true;
							relation2.link =relation1.link;
							relation2.gLink = relation1.gLink;
						}
					}
				}
				if(shared) connLinkObj.put(relation1.linkName+"\t"+relation1.objConceptName,relation1);

			}
		
			for(e1 = relations.elements(); e1.hasMoreElements();){
				Relation relation1 = (Relation)e1.nextElement();
				if(connConceptLink.get(relation1.conceptName+"\t"+relation1.linkName)==null && connLinkObj.get(relation1.linkName+"\t"+relation1.objConceptName)==null){
					connAll.put(relation1.conceptName+"\t"+relation1.linkName + "\t" + relation1.objConceptName,relation1);
				}//it has to add both
			}


		Enumeration ec;
		Enumeration egc;
		for(ec = connConcept.elements(), egc = gConnConcept.elements(); ec.hasMoreElements() && egc.hasMoreElements();){
			Concept concept = (Concept)ec.nextElement();
			GraphicalConcept gConcept = (GraphicalConcept)egc.nextElement();

			cmap.addConceptRef(concept); //add the concept
			gConcept.setGraphicalConceptMapRef(gcmap);
			concept.addGraphicalRepRef(gcmap, gConcept);
		};
		for(e = relations.elements();  e.hasMoreElements();){
			Relation relation = (Relation)e.nextElement();
			if(connLink.get(relation.link.getId()) ==null ){
		
				cmap.addLinkingPhraseRef(relation.link);
				relation.gLink.setLinkingPhraseRef(relation.link);
				relation.link.addGraphicalRepRef(gcmap, relation.gLink);
				connLink.put(relation.link.getId(),relation.link);
				gConnLink.put(relation.link.getId(),relation.gLink);
			}			
		}

		for(e = relations.elements();  e.hasMoreElements();){

            Relation relation = (Relation)e.nextElement();
			
			
			System.out.println("\n***********************************************");
			System.out.println("analizig: "+ relation.conceptName + "\t" + relation.linkName + "\t" + relation.objConceptName);
			System.out.println("ids:      " + relation.concept.getId() + "\t" + relation.link.getId() + "\t" + relation.objConcept.getId());
			
			
			if(connectionsMade.get(relation.concept.getId()+"\t"+relation.link.getId())==null){
				System.out.println("adding startConnection");

				Connection con1 = new Connection(relation.concept,relation.link);
				relation.concept.addOutgoingConnectionRef(con1);//add the conection
				relation.link.addIncomingConnectionRef(con1);
				GraphicalConnection gCon1 = new GraphicalConnection(con1);
				gCon1.setFirstGraphicalNodeRef(relation.gConcept);
				gCon1.setSecondGraphicalNodeRef(relation.gLink);
				con1.addGraphicalRepRef(gcmap,gCon1);
				cmap.addConnectionRef(con1);

				connectionsMade.put(relation.concept.getId()+"\t"+relation.link.getId(),con1);
			}
			if(connectionsMade.get(relation.link.getId()+"\t"+relation.objConcept.getId())==null){
				System.out.println("adding endConnection");
				Connection con2 = new Connection(relation.link,relation.objConcept);
				relation.link.addOutgoingConnectionRef(con2);//add the conection
				relation.objConcept.addIncomingConnectionRef(con2);
				GraphicalConnection gCon2 = new GraphicalConnection(con2);
				gCon2.setFirstGraphicalNodeRef(relation.gLink);
				gCon2.setSecondGraphicalNodeRef(relation.gObjConcept);
				con2.addGraphicalRepRef(gcmap,gCon2);
				cmap.addConnectionRef(con2);

				connectionsMade.put(relation.link.getId()+"\t"+relation.objConcept.getId(),con2);
			}			
		}	
		
		return cmap;
	}

	/**
	 * Collapses runs of spaces and puts a line break after every third word: "the big red dog
	 * runs" becomes "the big red\ndog runs". Only spaces separate words, so tabs inside a label
	 * survive.
	 */
	private String split(String value){
		StringTokenizer strings = new StringTokenizer(value, " ");
		String clevore = new String();
		int i = 0;
		while (strings.hasMoreElements()){
			i++;
			if(i%3==0) clevore += strings.nextToken() + "\n";
			else clevore += strings.nextToken() + " ";
		}
		return clevore.trim();
	}

	//////////////////////////////////
	//// Export
	/////////////////////////////////////
	public void exportLifeMap (MenuItemChosenEvt evt) throws Exception{


		// The map comes from the last activated window in _cmapWnd, while the component, the
		// positions and the dialog parent come from the window that sent the menu event.
		ConceptMap cmap = _cmapWnd.getCMapComponentInFocus().getGraphicalConceptMapRef().getConceptMapRef();
		CMapComponentWndInterface cmapToSave = (CMapComponentWndInterface)evt.menuContainer;
		CMapComponent cMapComponent = cmapToSave.getCMapComponentInFocus();
		
		CoreWnd container = (CoreWnd) evt.menuContainer;
		
		// Sentences are ordered from the topmost concept down by createLifeMapStatements; their
		// positions are read later from the focused component's graphical map.
		Vector statements = createLifeMapStatements(cmap,_cmapWnd.getCMapComponentInFocus());

		SysUtils.HandlePossibleJFileChooserBug();
		// This approveSelection asks before overwriting an existing file and rejects a name with
		// invalid characters or a missing parent folder. The dialog closes only when both checks
		// pass.
		JFileChooser chooser = new JFileChooser()
		{
			public void approveSelection (){
				int result = JOptionPane.YES_OPTION;
				I18N i18n = new I18N("nlk.util.resourceChoosers.encodings.SaveCMapDialog");
				if (getSelectedFile().exists()) {
					result = (int)CoreOptionPane.showConfirmDialog (null, i18n.getString("OverWriteMsg"));
					if(result != JOptionPane.YES_OPTION) return;
				}
				if (!getSelectedFile().getParentFile().exists() || !EditLinkDialog.isResourceNameValid(getSelectedFile().getName())){
					CoreOptionPane.showMessageDialog (null,
					i18n.getString("ErrMsgNameContainsInvalidChar", new String[] {EditLinkDialog.getInvalidCharacterStringForDisplay()}),
					i18n.getString("ErrMsgInvalidName"),
					JOptionPane.ERROR_MESSAGE);
					result = JOptionPane.CANCEL_OPTION;
				}

				if(result == JOptionPane.YES_OPTION)
					super.approveSelection();
			}
		};


		chooser.setCurrentDirectory(_lastSaveDirectory);
		chooser.setDialogTitle(_i18N.getString("exportLifeMapDlgTitle"));
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setAcceptAllFileFilterUsed(false);
		chooser.setMultiSelectionEnabled(false);

		//Set default file name
		chooser.setSelectedFile(new File(EditLinkDialog.cleanupInvalidResourceName(container.getTitle())));
		//Set the file filter types
		chooser.addChoosableFileFilter(new FileFilter(){
		public boolean accept(File f){
			if (f.isDirectory()) return true;
			if (f.getName().endsWith(".txt")) return true;
			return false;
		}
		public String getDescription(){
			return "Text File (*.txt)";
		}
		});


		//Display the file chooser and set the result
		int result = JFileChooserPlus.showSaveDialog_onSwingThread(chooser, cMapComponent);
		
		if(result != JFileChooser.APPROVE_OPTION){
			System.out.println("  Export Canceled.");
			return;
		}
		

		// The remembered folder is updated as soon as a file is approved, before the later
		// overwrite prompts, so it changes even if the user then declines.
		_lastSaveDirectory = chooser.getSelectedFile().getParentFile();

		if(chooser.getSelectedFile()!=null){
			if(chooser.getSelectedFile().exists()){
				if ((int)CoreOptionPane.showConfirmDialog (cMapComponent,
				new I18N("nlk.util.resourceChoosers.encodings.SaveCMapDialog").getString("OverWriteMsg"))
				!= JOptionPane.YES_OPTION){
					return;
				}
			}
			else{
				if(!chooser.getSelectedFile().getAbsolutePath().toLowerCase().endsWith(".txt") || !chooser.getSelectedFile().getAbsolutePath().toLowerCase().endsWith(".text")){
					// Also asks before overwriting when the name plus ".txt" exists, since ".txt"
					// is appended below when missing.
					if(new File(chooser.getSelectedFile().getAbsolutePath()+".txt").exists()){
						if((int)CoreOptionPane.showConfirmDialog (cMapComponent,
						new I18N("nlk.util.resourceChoosers.encodings.SaveCMapDialog").getString("OverWriteMsg"))
						!= JOptionPane.YES_OPTION)
						return;
					}
				}
			}
			
			String absoluteName =  chooser.getSelectedFile().getPath();
			// The extension check is case-sensitive, so "map.TXT" is written as "map.TXT.txt".
			if(!absoluteName.endsWith(".txt")){
				absoluteName += ".txt";
			}
			// FileWriter uses the platform default encoding, unlike the UTF-8 writer in export.
			BufferedWriter file = new BufferedWriter(new FileWriter(new File(absoluteName)));
			for(int i = 0; i < statements.size(); i++){
				String string = "";
				Sentence sentence = (Sentence)statements.elementAt(i);
				Concept objectConcept = (Concept)sentence.getObject();
				LinkingPhrase link = (LinkingPhrase)sentence.getPredicate();
				Concept subjectConcept = (Concept)sentence.getSubject();
				String ent2 ;
				String ent1 ; 
				
				if(subjectConcept!=null){
					// strip turns tabs and line breaks into spaces and commas become spaces, so a
					// label can never add fields to the line.
					ent1 = strip(sentence.getSubjectStr()).trim().replace(',', ' ');
					string += ent1+",";
				}
				if(link!=null){
					ent2 = strip(sentence.getPredicateStr()).trim().replace(',', ' ');
					string += ent2+",";
				}
				if(objectConcept!=null){
					String ent3 = strip(sentence.getObjectStr()).trim().replace(',', ' ');
					string += ent3+",";
				}
				// A full sentence yields nine fields, "S,L,O,sx,sy,lx,ly,ox,oy", and a lone
				// concept yields "S,sx,sy", matching the two shapes getFormapExportedFromLifeMap
				// accepts. Each position is that of the node's graphical representation in the
				// focused component's graphical map.
				if(subjectConcept!=null){
					
					Integer cO1 = new Integer(((GraphicalNode)subjectConcept.getGraphicalRepRef(cMapComponent.getGraphicalConceptMapRef().getId())).getX());
					Integer cO2 = new Integer(((GraphicalNode)subjectConcept.getGraphicalRepRef(cMapComponent.getGraphicalConceptMapRef().getId())).getY());

					string += (cO1.toString() + ",");
					string += cO2.toString();
				}

				if(link!=null){
					System.out.println("link: "+ link);
					Integer cO1 = new Integer(((GraphicalNode)link.getGraphicalRepRef(cMapComponent.getGraphicalConceptMapRef().getId())).getX());
					Integer cO2 = new Integer(((GraphicalNode)link.getGraphicalRepRef(cMapComponent.getGraphicalConceptMapRef().getId())).getY());

					string+=","+cO1.toString() + ",";
					string += cO2.toString()+ ",";
				}

				if(objectConcept!=null){
					Integer cO1 = new Integer(((GraphicalNode)objectConcept.getGraphicalRepRef(cMapComponent.getGraphicalConceptMapRef().getId())).getX());
					Integer cO2 = new Integer(((GraphicalNode)objectConcept.getGraphicalRepRef(cMapComponent.getGraphicalConceptMapRef().getId())).getY());

					string += cO1.toString()+",";
					string += cO2.toString();
				}
				file.write(string);
				file.newLine();
			}
			file.close();
		}
		CoreOptionPane.showMessageDialog(cMapComponent, 
		_i18N.getString("TheCmap") + " \"" +
		container.getTitle() + "\" "+ _i18N.getString("exportDone"),
		_i18N.getString("exportLifeMapDlgTitle"),
		JOptionPane.INFORMATION_MESSAGE);
		
	}



	public void export (MenuItemChosenEvt evt) throws Exception
	{

		//this should be the actual cmap in the active window
		ConceptMap cmap = _cmapWnd.getCMapComponentInFocus().getGraphicalConceptMapRef().getConceptMapRef();
		// The sending window's title becomes the default file name and appears in the completion
		// message.
		CoreWnd container = (CoreWnd) evt.menuContainer;
		CMapComponentWndInterface cmapToSave = (CMapComponentWndInterface)evt.menuContainer;
		CMapComponent cMapComponent = cmapToSave.getCMapComponentInFocus();
		
		SysUtils.HandlePossibleJFileChooserBug();
		JFileChooser chooser = new JFileChooser()
		{
			public void approveSelection (){
				int result = JOptionPane.YES_OPTION;
				I18N i18n = new I18N("nlk.util.resourceChoosers.encodings.SaveCMapDialog");
				if (getSelectedFile().exists()) {
					result = (int)CoreOptionPane.showConfirmDialog (null, i18n.getString("OverWriteMsg"));
					if(result != JOptionPane.YES_OPTION) return;
				}
				if (!getSelectedFile().getParentFile().exists() || !EditLinkDialog.isResourceNameValid(getSelectedFile().getName())){
					CoreOptionPane.showMessageDialog (null,
					i18n.getString("ErrMsgNameContainsInvalidChar", new String[] {EditLinkDialog.getInvalidCharacterStringForDisplay()}),
					i18n.getString("ErrMsgInvalidName"),
					JOptionPane.ERROR_MESSAGE);
					result = JOptionPane.CANCEL_OPTION;
				}

				if(result == JOptionPane.YES_OPTION)
					super.approveSelection();
			}
		};


		chooser.setCurrentDirectory(_lastSaveDirectory);
		chooser.setDialogTitle(_i18N.getString("exportDlgTitle"));
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setAcceptAllFileFilterUsed(false);
		chooser.setMultiSelectionEnabled(false);

		//Set default file name
		chooser.setSelectedFile(new File(EditLinkDialog.cleanupInvalidResourceName(container.getTitle())));
		//Set the file filter types
		chooser.addChoosableFileFilter(new FileFilter(){
		public boolean accept(File f)
		{
			if (f.isDirectory()) return true;
			if (f.getName().endsWith(".txt")) return true;
			return false;
		}
		public String getDescription()
		{
			return "Text File (*.txt)";
		}
		});


		//Display the file chooser and set the result
		int result = JFileChooserPlus.showSaveDialog_onSwingThread(chooser, cMapComponent);
		
		if(result != JFileChooser.APPROVE_OPTION){
			System.out.println("  Export Canceled.");
			return;
		}

		_lastSaveDirectory = chooser.getSelectedFile().getParentFile();
		
		if(chooser.getSelectedFile()!=null){
			if(chooser.getSelectedFile().exists()){
				if ((int)CoreOptionPane.showConfirmDialog (cMapComponent,
				new I18N("nlk.util.resourceChoosers.encodings.SaveCMapDialog").getString("OverWriteMsg"))
				!= JOptionPane.YES_OPTION){
					return;
				}
			}
			else{
				String absolutePath = chooser.getSelectedFile().getAbsolutePath();
				if((!absolutePath.toLowerCase().endsWith(".txt") || !absolutePath.toLowerCase().endsWith(".text"))){
					if(new File(absolutePath+".txt").exists()){
						if((int)CoreOptionPane.showConfirmDialog (cMapComponent,
						new I18N("nlk.util.resourceChoosers.encodings.SaveCMapDialog").getString("OverWriteMsg"))
						!= JOptionPane.YES_OPTION) return;
					}
				}
			}
			
			String absoluteName =  chooser.getSelectedFile().getPath();
			if(!absoluteName.endsWith(".txt")){
				absoluteName += ".txt";
			}

			// The file is opened without append, so an existing file is replaced. It is written as
			// UTF-8, which createCMapFromTabbedTripleStream uses when reading it back.
			FileOutputStream fstreamAux = new FileOutputStream(absoluteName, false);
			OutputStreamWriter fstream = new OutputStreamWriter(fstreamAux,"UTF-8");
			BufferedWriter file = new BufferedWriter(fstream);
			
			for (Enumeration e = cmap.getConceptRefs(); e.hasMoreElements(); ){
				Concept concept = (Concept)e.nextElement();
				// if there are no connections, write out the concept alone
				if (!concept.getIncomingConnectionRefs().hasMoreElements() && !concept.getOutgoingConnectionRefs().hasMoreElements()){
					// Concepts with no connections are written first, one label per line with
					// whitespace runs collapsed to one space; on import these single-field lines
					// become lone concepts.
					file.write (concept.getLabel().trim().replaceAll("\\s+"," "));
					file.newLine();
				}
			}

			// Each proposition is then written through its own toString with a tab separator.
			for (Enumeration e = cmap.getPropositionRefs(); e.hasMoreElements(); ){
				Proposition prop = (Proposition)e.nextElement();
				file.write(prop.toString("\t"));
				file.newLine();
			}
		
			file.flush();
			file.close();
			fstreamAux.close();
		}
		CoreOptionPane.showMessageDialog(cMapComponent, 
		_i18N.getString("TheCmap") + " \"" +
		container.getTitle() + "\" "+ _i18N.getString("exportDone"),
		_i18N.getString("exportDlgTitle"),
		JOptionPane.INFORMATION_MESSAGE);		
	}

	public void exportOutline (MenuItemChosenEvt evt) throws Exception
	{
		ConceptMap cmap = _cmapWnd.getCMapComponentInFocus().getGraphicalConceptMapRef().getConceptMapRef();
		CMapComponentWndInterface cmapToSave = (CMapComponentWndInterface)evt.menuContainer;
		CMapComponent cMapComponent = cmapToSave.getCMapComponentInFocus();
		
		CoreWnd container = (CoreWnd) evt.menuContainer;
		
		createStatements(cmap,_cmapWnd.getCMapComponentInFocus());
		
		SysUtils.HandlePossibleJFileChooserBug();
		JFileChooser chooser = new JFileChooser()
		{
			public void approveSelection (){
				int result = JOptionPane.YES_OPTION;
				I18N i18n = new I18N("nlk.util.resourceChoosers.encodings.SaveCMapDialog");
				if (getSelectedFile().exists()) {
					result = (int)CoreOptionPane.showConfirmDialog (null, i18n.getString("OverWriteMsg"));
					if(result != JOptionPane.YES_OPTION) return;
				}
				if (!getSelectedFile().getParentFile().exists() || !EditLinkDialog.isResourceNameValid(getSelectedFile().getName())){
					CoreOptionPane.showMessageDialog (null,
					i18n.getString("ErrMsgNameContainsInvalidChar", new String[] {EditLinkDialog.getInvalidCharacterStringForDisplay()}),
					i18n.getString("ErrMsgInvalidName"),
					JOptionPane.ERROR_MESSAGE);
					result = JOptionPane.CANCEL_OPTION;
				}

				if(result == JOptionPane.YES_OPTION)
					super.approveSelection();
			}
		};


		chooser.setCurrentDirectory(_lastSaveDirectory);
		chooser.setDialogTitle(_i18N.getString("exportOutlineDlgTitle"));
		chooser.setFileSelectionMode(JFileChooser.FILES_ONLY);
		chooser.setAcceptAllFileFilterUsed(false);
		chooser.setMultiSelectionEnabled(false);

		//Set default file name
		chooser.setSelectedFile(new File(EditLinkDialog.cleanupInvalidResourceName(container.getTitle())));
		//Set the file filter types
		chooser.addChoosableFileFilter(new FileFilter(){
		public boolean accept(File f){
			if (f.isDirectory()) return true;
			if (f.getName().endsWith(".txt")) return true;
			return false;
		}
		public String getDescription(){
			return "Text File (*.txt)";
		}
		});


		//Display the file chooser and set the result
		int result = JFileChooserPlus.showSaveDialog_onSwingThread(chooser, cMapComponent);
		
		if(result != JFileChooser.APPROVE_OPTION){
			System.out.println("  Export Canceled.");
			return;
		}
		

		_lastSaveDirectory = chooser.getSelectedFile().getParentFile();

		if(chooser.getSelectedFile()!=null){
			String absoluteName =  chooser.getSelectedFile().getPath();
			if(chooser.getSelectedFile().exists()){
				if ((int)CoreOptionPane.showConfirmDialog (cMapComponent,
				new I18N("nlk.util.resourceChoosers.encodings.SaveCMapDialog").getString("OverWriteMsg"))
				!= JOptionPane.YES_OPTION){
					return;
				}
			}
			else{
				if(!chooser.getSelectedFile().getAbsolutePath().toLowerCase().endsWith(".txt") || !chooser.getSelectedFile().getAbsolutePath().toLowerCase().endsWith(".text")){
					if(new File(chooser.getSelectedFile().getAbsolutePath()+".txt").exists()){
						if((int)CoreOptionPane.showConfirmDialog (cMapComponent,
						new I18N("nlk.util.resourceChoosers.encodings.SaveCMapDialog").getString("OverWriteMsg"))
						!= JOptionPane.YES_OPTION)
						return;
					}
				}
			}
			
			if(!absoluteName.endsWith(".txt")){
				absoluteName += ".txt";
			}
			// The outline body comes from CMapOutlineHelper.writeOutline; as in exportLifeMap,
			// FileWriter uses the platform default encoding.
			BufferedWriter file = new BufferedWriter(new FileWriter(new File(absoluteName)));
			CMapOutlineHelper.writeOutline(cmap,file);
			file.flush();
			file.close();
		}
		
		CoreOptionPane.showMessageDialog(cMapComponent, 
		_i18N.getString("TheCmap") + " \"" +
		container.getTitle() + "\" "+ _i18N.getString("exportDone"),
		_i18N.getString("exportOutlineDlgTitle"),
		JOptionPane.INFORMATION_MESSAGE);
		
	}

	/**
	 * Builds an indented text tree. For depth n it writes n groups of four spaces, with a '|'
	 * before each even-numbered group, so depth 3 gives "|        |    ". A concept's children
	 * follow on new lines; a linking phrase ends its line and its children are appended directly.
	 * The '|' marks and four-space groups are what getFromatExportedFromCMapTools and getLeaves
	 * remove and turn back into tabs.
	 */
	private String getStringForm(Cell son,Cell father_AND_tata){
		String cevore = new String("");

		for(int i = 0; i < son.horizontalPos; i++){
			if(i%2 == 0) cevore += "|";
			cevore+="    ";
		}
		
		cevore += son._entityName;
		if(son._son !=null){
			if(son._type == CONCEPT){
				for(int i = 0; i < son._son.size(); i++){
					if(i==0) cevore += "\n" + getStringForm((Cell)son._son.elementAt(i),son);
					else cevore += "\n" + getStringForm((Cell)son._son.elementAt(i),null);
				}
			}
			else {
				cevore +="\n";
				for(int i = 0; i < son._son.size(); i++) cevore += getStringForm((Cell)son._son.elementAt(i),null);
			}
		}
		else cevore+= "\n";
		return cevore;
	}

	/**
	 * Repeatedly takes the topmost remaining concept. One with no outgoing connections becomes a
	 * subject-only sentence; otherwise addProperties records the triples reachable from it. Each
	 * round removes at least the concept it picked, so the loop ends.
	 */
	private Vector createLifeMapStatements(ConceptMap cmap,CMapComponent comp) throws Exception,Error{
		Vector table = new Vector();
		Enumeration e = cmap.getConceptRefs();
		Hashtable concepts = new Hashtable();
		while(e.hasMoreElements()){
			Concept concept = (Concept)e.nextElement();
			concepts.put(concept.getId(),concept);
		}
		
		while(!concepts.isEmpty()){
			Node first = findHighestConcept(concepts,comp);
			if(!first.hasOutgoingConnections()){
				table.addElement(new Sentence(first));
				concepts.remove(first.getId());
			}
			else addProperties(first,table,concepts);
		}
			return table;

	}

	private  Vector createStatements(ConceptMap cmap,CMapComponent comp) throws Exception,Error{
		Vector statements = new Vector();
		Enumeration e = cmap.getConceptRefs();
		Hashtable concepts = new Hashtable();
		while(e.hasMoreElements()){
			Concept concept = (Concept)e.nextElement();
			concepts.put(concept.getId(),concept);
		}
		
		while(!concepts.isEmpty()){
			Node first = findHighestConcept(concepts,comp);
			if(!first.hasOutgoingConnections()){
				Sentence statement = new Sentence(first);
				// Lone concepts get an empty phrase and an empty concept, so every sentence has
				// all three parts.
				statement.addPredicate(new LinkingPhrase(""));
				statement.addObject(new Concept(""));
				statements.addElement(statement);
				concepts.remove(first.getId());
			}
			else addProperties(first,statements,concepts);
		}
			return statements;

	}

	/**
	 * Removes first from the pending set. Then, for each connection to a linking phrase, it builds
	 * a sentence to every node that phrase points at, adds it and recurses into that node.
	 * Outgoing connections to other kinds of node are ignored. Sentences compare by node identity,
	 * and once a duplicate is met the whole call returns, skipping first's remaining connections.
	 * For A→r→B→s→A this records "A r B" and "B s A", then stops when "A r B" comes up again.
	 */
	private void addProperties(Node first, Vector statements, Hashtable concepts) throws Exception,Error{
		concepts.remove(first.getId());
		
		for(Enumeration e = first.getOutgoingConnectionRefs(); e.hasMoreElements(); ){
			Node neighbour = ((Connection)e.nextElement()).getSecondNodeRef();
			if(neighbour instanceof LinkingPhrase){
				Enumeration inside = neighbour.getOutgoingConnectionRefs();
				
				while(inside.hasMoreElements()){
					Node newNeighbour = ((Connection)inside.nextElement()).getSecondNodeRef();
					Sentence newState = new Sentence(first);
					newState.addPredicate(neighbour);
					newState.addObject(newNeighbour);

					boolean insertCondition = true;	

					for(int i = 0; i < statements.size(); i++){
						if(((Sentence)statements.elementAt(i)).isEqualSentence(newState))
							{insertCondition = false; return;}
					}

					if(insertCondition) statements.addElement(newState);
					
					addProperties(newNeighbour,statements,concepts);
				}
			}
		}
	}

	// returns the concept drawn closest to the top of the component
	private Concept findHighestConcept(Hashtable conc,CMapComponent comp){
		Concept highest = null;
		int highestY = Integer.MAX_VALUE;
		// Compares the y of each concept's selected graphical representation in the component's
		// drawing context. On a tie the first concept enumerated wins, and Hashtable enumeration
		// order is not fixed.
		for(Enumeration e = conc.elements(); e.hasMoreElements();){
			Concept temp = (Concept)e.nextElement();
			int y = temp.getSelectedGraphicalRepRef().getBounds(comp.getDrawingContext()).y;
			if(y < highestY){
				highestY = y;
				highest = temp;
			}
		}
		return highest;
	}

	/**
	 * Joins the parts between tabs and line breaks with single spaces and leaves one trailing
	 * space: "big\nred" becomes "big red ". Callers trim the result.
	 */
	private String strip(String string){
		StringTokenizer strings = new StringTokenizer(string, "\t\n\r\f");
		String clevore = "";
		while (strings.hasMoreTokens()){
			clevore+= strings.nextToken() + " ";
		}
		return clevore;
	}

	
	/////////////////


    private class Sentence{
        /**
         * A subject with an optional predicate and object. The label getters dereference their
         * node, so getPredicateStr and getObjectStr need those parts to be set.
         */
        public Sentence(Node subject){
            _predicate = null;
            _object = null;
            _subject = subject;
        }
        public void addPredicate(Node predicate){
            _predicate = predicate;
        }
        public void addObject(Node object){
            _object = object;
        }
        public Node getSubject(){
            return _subject;
        }
        public Node getPredicate(){
            return _predicate;
        }
        public Node getObject(){
            return _object;
        }
		
		public String getSubjectStr(){			
			return _subject.getLabel();
        }
        public String getPredicateStr(){
            return _predicate.getLabel();
        }
        public String getObjectStr(){			
            return _object.getLabel();
        }
		/**
		 * Identity comparison: two sentences naming different nodes with the same labels are not
		 * equal.
		 */
		public boolean isEqualSentence(Sentence sentence){
			if(_subject==sentence.getSubject() && _predicate==sentence.getPredicate() && _object==sentence.getObject()) return true;
			return false;

		}
        private Node _subject;
        private Node _predicate;
        private Node _object;
    }


	/**
	* class used to create the Concept/LinkingPhrase/Concept relationships
	*/
	private class Relation{
		int n = 0;
		/**
		 * One subject-phrase-object triple with both model and graphical nodes; link and gLink may
		 * be replaced by another relation's during the sharing passes.
		 */
		String conceptName = "";
		String linkName = "";
		String objConceptName = "";

		Concept concept=null;//referenced so it can be used in two diff relations
		GraphicalConcept gConcept = null;

		LinkingPhrase link = null;
		GraphicalLinkingPhrase gLink = null;

		Concept objConcept =null;//referenced so it can be used in two diff relations
		GraphicalConcept gObjConcept = null;

	}

	/**
	 * Per-entry holder for the Inspiration builder; unlike Relation, its phrase is never shared.
	 */
	private class Group{
		String conceptName = "";
		String linkName = "";
		String objConceptName = "";

		Concept concept=null;//referenced so it can be used in two diff relations
		GraphicalConcept gConcept = null;

		LinkingPhrase link = null;
		GraphicalLinkingPhrase gLink = null;

		Concept objConcept =null;//referenced so it can be used in two diff relations
		GraphicalConcept gObjConcept = null;

	}

	/**
	 * Static, so all instances share it; while it is null, JFileChooser opens in the user's
	 * default directory.
	 */
	protected static File             _lastSaveDirectory = null;
	private Core	_core = null;
	/**
	 * Null until a concept-map window is activated.
	 */
	private CMapWnd _cmapWnd;

	private I18N	_i18N;
}
