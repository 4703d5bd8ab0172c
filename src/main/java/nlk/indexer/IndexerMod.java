/*
 * Plugs an indexing module into the Core framework: initialize sets up the shared default style
 * sheet, the output stream, the static instance reference, translations and a shutdown hook, and
 * addEvtHandlers then binds menu items and module events to handler methods named by string. The
 * handlers hand the work to CMIndex, IndexChangeService and FindIndexServers, or print
 * diagnostics. Resources and folder contents are fetched by posting one request event through an
 * EventSynchronizer and taking its single reply. Search results dropped onto a folder are split by
 * result type and saved on background threads: resources are copied through Save, and web results
 * become temporary .url shortcut files added as new resources.
 */
package nlk.indexer;

import core.base.Core;
import core.base.CoreWnd;
import core.base.Module;
import core.event.CoreInitCompletedEvt;
import core.event.MenuItemChosenEvt;
import core.exception.InvalidModuleNameXcp;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.EventSynchronizer;
import core.util.I18N;

import edu.uwf.exception.GenericXcp;

import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.PrintWriter;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

import nlk.IndexServer.ISRHClient;
import nlk.IndexServer.ISTest;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.GraphicalResourceGroup;
import nlk.base.GraphicalResourceLink;
import nlk.base.ObjectId;
import nlk.base.Resource;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.base.StyleSheet;
import nlk.event.dt.NewMsgAddedToDTEvt;
import nlk.event.importResource.AddResourcesEvt;
import nlk.event.importResource.AddResourcesRepEvt;
import nlk.event.indexer.DroppedSearchResultsEvt;
import nlk.event.resourceManager.CopyResourceEvt;
import nlk.event.resourceManager.CopyResourceRepEvt;
import nlk.event.resourceManager.GetFolderTOCEvt;
import nlk.event.resourceManager.GetFolderTOCRepEvt;
import nlk.event.resourceManager.GetResourceReaderEvt;
import nlk.event.resourceManager.GetResourceReaderRepEvt;
import nlk.event.resourceManager.RootDirectoryChangedEvt;
import nlk.event.resourceManager.SetResourceInfoRepEvt;
import nlk.resio.CMapServerListener;
import nlk.resio.PrivServer;
import nlk.util.CMapComponent;
import nlk.util.DragOverListener;
import nlk.util.resourceChoosers.FileSystemEntry;

// <p>Implementation of the NLK Indexer module.</p>
public class IndexerMod implements Module {

	/**
	 * Static, so every caller shares one sheet; it holds no styles and no name until initialize
	 * fills it.
	 */
	public static StyleSheet defaultStyleSheet = new StyleSheet();
   
	/** Initialization method.
	* @param core the Core object given to the module
	* @exception Exception thrown when something wrong happens
	* @see core.base.Core
	*/
	public void initialize( Core core ) throws Exception {
    	
    	// Stored first because addEvtHandlers and every event-posting helper below go through
    	// _core, so they must not run before initialize.
    	_core = core;
        
        // add a default style sheet
        defaultStyleSheet.setName("Default");
        // Each graphical class adds its own default styles to the same sheet, so one sheet ends up
        // holding the defaults of all six types.
        GraphicalConcept.addDefaultStyles(defaultStyleSheet);
        GraphicalConceptMap.addDefaultStyles(defaultStyleSheet);
        GraphicalConnection.addDefaultStyles(defaultStyleSheet);
        GraphicalLinkingPhrase.addDefaultStyles(defaultStyleSheet);
        GraphicalResourceGroup.addDefaultStyles(defaultStyleSheet);
        GraphicalResourceLink.addDefaultStyles(defaultStyleSheet);
		
		_sRemoteHost = "indexserver.example";
		_sRemotePort = "1099";
		
		// Module messages go to standard output until setVoice replaces the stream; the quiet
		// helpers below skip output when it is null.
		_os = System.out;
		
		// getIndexerMod returns this reference, so it is null until initialize has run.
		_this = this;
		
		// initialize the i18n
		initI18N();
		
		// When the JVM shuts down, the hook asks CMIndex to close all its indexes, independently
		// of finalCleanup, which does nothing.
		Runtime.getRuntime().addShutdownHook(new Thread("IndexShutdown") {
			public void run() {
				CMIndex.closeAll();
			}
		});
	} 

	/** Name returned by the module */
	public String getName() {
    	return "Resource Indexing Module";
	}

	/** Version string of the module */
	public String getVersion() {
    	return "Indexer Module - Version 0.1.0";
	}

	/** Description of the module */
	public String getDescription() {
    	return "Indexes all cmaps and resources";
	}

	/** The Indexer Module registers no data store types
	 * @exception Exception thrown when something wrong happens
	 */
	public void registerDSTypes() throws Exception{
    }
	
	public void registerPopupTypes() throws Exception{
	}
	
	/** The Indexer Module has no Menus to add */
	public void addMenus() throws Exception {
	}
	
	/**
	 * Core calls each handler by the method name given as a string, so renaming a handler means
	 * changing its string here too; every menu item is attached to the FolderBrowserWnd window at
	 * priority 17.
	 */
	public void addEvtHandlers() throws Exception{
		// priorities of the registered events
		int highPriority = 18;
		int priority = 17;

		new MenuItemChosenEvt();
		_core.registerForWndMenuItemEvt(this, 
				"FolderBrowserWnd", "File/Dump Index", 
				new MenuItemChosenEvt(), 
				this, "handleDumpIndex", priority);
		
		_core.registerForWndMenuItemEvt(this, 
				"FolderBrowserWnd", "File/Dump Usage Table", 
				new MenuItemChosenEvt(), 
				this, "handleDumpCycleTable", priority);
						
			_core.registerForWndMenuItemEvt(this, 
					"FolderBrowserWnd", "File/Reset Index", 
					new MenuItemChosenEvt(), 
					this, "handleResetIndex", priority);
		
		_core.registerForWndMenuItemEvt(this, 
					"FolderBrowserWnd", "File/Verify Index", 
					new MenuItemChosenEvt(), 
					this, "handleVerifyIndex", priority);
						
			_core.registerForWndMenuItemEvt(this, 
						"FolderBrowserWnd", "File/Find IndexServers", 
						new MenuItemChosenEvt(), 
						this, "handleFindIndexServers", priority);

		_core.registerForWndMenuItemEvt(this, 
				"FolderBrowserWnd", "File/Show IndexServers", 
				new MenuItemChosenEvt(), 
				this, "handleShowIndexServers", priority);
								
		_core.registerForWndMenuItemEvt(this, 
				"FolderBrowserWnd", "File/Test Indexing Server", 
				new MenuItemChosenEvt(), 
				this, "handleTestIndexingServer", priority);

		_core.registerForWndMenuItemEvt(this, 
				"FolderBrowserWnd", "File/Test Server", 
				new MenuItemChosenEvt(), 
				this, "handleTestServer", priority);

		_core.registerForWndMenuItemEvt(this, 
				"FolderBrowserWnd", "File/Test Server Add", 
				new MenuItemChosenEvt(), 
				this, "handleTestAddDocuments", priority);
				
		_core.registerForWndMenuItemEvt(this, 
				"FolderBrowserWnd", "File/Sample Maps", 
				new MenuItemChosenEvt(), 
				this, "handleSampleMaps", priority);
								
		_core.registerForWndMenuItemEvt(this, 
				"FolderBrowserWnd", "File/Rank Test", 
				new MenuItemChosenEvt(), 
				this, "handleRankTest", priority);
				
		_core.registerForWndMenuItemEvt(this, 
				"FolderBrowserWnd", "File/Monitor IS", 
				new MenuItemChosenEvt(), 
				this, "handleMonitorIS", priority);
				
		_core.registerForWndMenuItemEvt(this, 
				"FolderBrowserWnd", "File/Generate Index Test", 
				new MenuItemChosenEvt(), 
				this, "handleIndexTest", priority);	

		// The root-directory event uses the same priority 17 as the menu items, while dropped
		// search results and discussion-thread messages are registered at 9.
		_core.registerForModuleEvt(this, 
				new RootDirectoryChangedEvt(), 
				this, "handleRootDirectoryChangedEvt", 17);
		
		_core.registerForModuleEvt(this, 
				new DroppedSearchResultsEvt(), 
				this, "handleDroppedSearchResultsEvt", 9);

		_core.registerForModuleEvt(this, 
				new NewMsgAddedToDTEvt(), 
				this, "handleNewDTMsg", 9);
		
		
	} // End addEvtHandlers
	
	/**
	 * Creates the I18N object only once, so repeated calls keep the first instance; Save and
	 * saveWResult read their dialog texts from it and fail if it is still null.
	 */
	public void initI18N() {
		if (_i18n == null) {
			_i18n = new I18N(this);
		}
	}


	// Menu bar commands
	
	public void handleResetIndex(MenuItemChosenEvt evt) {
		// Passes true, whereas initCompleted passes false when it opens the index at start-up.
		CMIndex.init(true);
	}
	
	/**
	 * Dumps the index.
	 *
	 */
	public void handleDumpIndex( MenuItemChosenEvt evt ) {
		
		_os.println("\n\nCurrent state of index is :");
		// Only the header goes through _os; the dump itself comes from a DataGen built over the
		// directory CMIndex reports.
		DataGen dg = new DataGen(CMIndex.getIndexDir());
		dg.dumpFramer();
	}
	
public void handleDumpCycleTable( MenuItemChosenEvt evt ) {
		
		_os.println("\n\nCurrent state of index usage is :");
	}
	
public void handleFindIndexServers(MenuItemChosenEvt evt) {
	// FindIndexServers is reached through getInstance, so repeated menu choices show the same
	// object rather than new ones.
	FindIndexServers fis = FindIndexServers.getInstance();
    fis.show();
}


/**
 * Shows the same server finder as handleFindIndexServers, then prints one presence check of the
 * watched ids.
 */
public void handleShowIndexServers(MenuItemChosenEvt evt) {
	FindIndexServers fis = FindIndexServers.getInstance();
    fis.show();
    checkISForPublicCmaps();
}

/**
 * Parallel to watchNames: entry i of one belongs to entry i of the other, so both must keep the
 * same length and order, or checkISForPublicCmaps prints wrong names or goes past the end of
 * watchNames.
 */
public static String [] watchList = {"1040063112968_1052251811_3105", // Public 3
		"1079030546187_1204645541_0", // Public 2
		"Sa1019173260375_396195937_0", // Public
		"1130513874883_1496048444_0", // NETC
		"Sa1020525380137_1287360074_7344", // CMEX
		"1048806506890_2053791122_0", // SKM
		"Sa1019172269171_1816509920_0"}; // Internal
public static String [] watchNames = {"Cmap Public 3", "Cmap Public 2",
	"Cmap Public", "NETC", "CMEX",
	"Sample Knowledge Models", "Cmap Internal"};



/**
 * Checks once at once, then the timer repeats the check after 1000 ms and every 120000 ms (two
 * minutes); each menu choice starts one more Timer, so choosing it twice gives two schedules.
 */
public void handleMonitorIS(MenuItemChosenEvt evt) {
	checkISForPublicCmaps();
	Timer timer = new Timer();

	 timer.scheduleAtFixedRate(new TimerTask() {
		 public void run() {
			 checkISForPublicCmaps();
		 }
	}, 1000, 120000);
	
}

/**
 * Gets the list of ids the index server holds, prints its size with the current time, then for
 * each watched id prints its name and whether the list contains it; output goes to System.out, not
 * _os.
 */
private void checkISForPublicCmaps() {
	
	ISRHClient client = CMIndex.getISClient();
	try {
		Vector v = client.indexContainsList();
		Date date = new Date();
		System.out.print(date + " Indexserver contains "+ v.size() + " elements.\n");
		for (int i = 0; i < watchList.length; i++) {
			if (v.contains(watchList[i])) 
				System.out.println("\t"+watchNames[i]+" is present.");
			else
				System.out.println("\t"+watchNames[i]+" is NOT present.");
		}
	}
	catch (GenericXcp ex) {
		ex.printStackTrace();
	}
}





/**
 * Runs 5000 searches 30000 ms apart, about 41.7 hours in all, sleeping on the thread that calls
 * it; the vector is cleared after each round so every printed count belongs to one search, and an
 * interrupt only cuts that pause short.
 */
public void handleTestIndexingServer(MenuItemChosenEvt evt) {
		Vector<SearchResult> results=	new Vector();
		String serverId = "1105135192952_780619620_0";
		for (int i = 0; i < 5000; i++) {
			CMQuery.searchServer(serverId, "molecule", results);
			System.out.println(i+": Got "+results.size()+" results.");
			results.removeAllElements();
			try {
				Thread.sleep(30000);
			}
			catch (InterruptedException iex) {
				
			}
		}
}

	/**
	 * Delegates the check to the index change service; a DataAccessException is only printed, so
	 * the menu action never reports failure to the user.
	 */
	public void handleVerifyIndex(MenuItemChosenEvt evt) {
			_os.println("\n\nVerifing Index :");
			try {
				IndexChangeService.getIndexChangeService().checkResourceTable();
			} catch (DataAccessException e) {
				e.printStackTrace();
			}
		}
		
		public void showProgress() {
		    _progressReporter = new CoreProgressDialog(
		                "Validating index",
		                "validating index...",
		                "",
		                2,
		                false,
		                0,
		                0,
		                "Close",
		                false);

		    // The range must be set from _totalResources before any updateProgress call, or the
		    // percentages are computed against a stale total. The validation goes through the
		    // resources of the local store, one unit each.
		    _numCompleted = 0;
		    _totalResources = CMIndex.getLocalResources(null).size();
		    _progressReporter.setRange(0, _totalResources );
		    _progressReporter.showDialog(1, true);
		}

		/**
		 * Updated progress report.
		 * @return number of completed phases
		 */
		public synchronized int updateProgress() {
			_numCompleted++;
		    if ( _progressReporter != null )
		    {
		        // check for abort
		        if ( _progressReporter.checkAbort() )
		            _cancelJob = true;

		        // update the progress shown in the progress window
		        _progressReporter.updateUnitsCompleted(_numCompleted, _totalResources);

		        // Closes the dialog on the call that reaches the total exactly, e.g. with 3
		        // resources on the third call; with a total of 0 the first call already gives 1,
		        // so this test does not fire.
		        if ( _numCompleted == _totalResources )
		        {
		        	_progressReporter.setVisible(false);
		        	_progressReporter.dispose();
		        }
		    }

		    return _numCompleted;
		}


protected Vector _notInIndex = new Vector();

public void handleIndexTest(MenuItemChosenEvt evt) {
}

public void handleTestAddDocuments(MenuItemChosenEvt evt) {
}

public void handleSampleMaps(MenuItemChosenEvt evt) {
	}

public void handleRankTest(MenuItemChosenEvt evt) {
}  

public void handleTestServer(MenuItemChosenEvt evt) {
} 

public void handleTestIS(MenuItemChosenEvt evt) {
	new ISTest(10,3).start();
}

public void handleSetResourceInfoRepEvt(SetResourceInfoRepEvt evt) throws Exception {
	_os.println("We modified a resource info ");
}

public void handleCoreInitCompletedEvt(CoreInitCompletedEvt evt) throws Exception {
	_os.println("++++++++++++++++++++Core inits have been completed++++++++++++++++++++++++++++++++");
}

public void addDSInstances() throws Exception {
}

public void getFromCore() throws Exception {
}

public void initCompleted() {
	_os.println("Done. \n<Indexer Module> Hello. Init is completed.");
	// No services jar brings the index change service to the local server: add it here, and open
	// (or build) the index of the local store.
	PrivServer ps = PrivServer.getPrivServer();
	// The service is added only when none of that name is registered, and the index is opened only
	// when addService reports success, so a second call finds the service and does nothing.
	if (ps != null && ps.getService(IndexChangeService.SERVICE_NAME) == null && ps.addService(new IndexChangeService()))
		CMIndex.init(false);
}

public static FindIndexServers getFis() {
	return _fis;
}

public boolean okToTerminate() {
	return true;
}

public void preliminaryCleanup() throws Exception {
}

public void finalCleanup() {
}

public String getAuthorAddress() {
	return "maintainer@mail.example";
}

/**
 * Asks the resource manager for the table of contents of a folder.
 * @return the folder contents, or null if the request failed
 */
public Vector getFolderTOC(ObjectId serverId, ObjectId folderId) {
	// Posts one folder-contents request as user guest and takes the single reply; any exception is
	// printed and leaves the reply null.
	GetFolderTOCRepEvt gftre = null;
	try {
		GetFolderTOCEvt gfte = new GetFolderTOCEvt(this, serverId, folderId, "guest", "guest", null);
		EventSynchronizer es = new EventSynchronizer(_core, this);
		es.addEventToPost(gfte);
		es.addExpectedReplyEvent(new GetFolderTOCRepEvt());
		es.setNrExpectedReplies(1);
		es.setTimeout(-1);
		es.go(0, 17);
		gftre = (GetFolderTOCRepEvt) es.getReplyEvent();
	} catch (Exception e) {
		_os.println("stack trace in IndexerMod::getFolderTOC");
		quietStackTrace(e);
	}
	// A failed or missing reply gives null rather than an empty vector, so callers must test for
	// null.
	if (gftre == null) {
		return null;
	}
	Vector folderTOC = gftre._folderTOC;
	for (int i = 0; i < folderTOC.size(); i++) {
		ResourceInfo resInfo = (ResourceInfo) folderTOC.get(i);
	}
	return folderTOC;
}

/**
 * Locates the resource by the server and project ids cached in resInfo, reading it as guest; a
 * missing reader gives null, and a missing reply ends in a NullPointerException that the catch
 * also turns into null.
 */
public Resource getResource(ResourceInfo resInfo) {
	GetResourceReaderEvt grre = new GetResourceReaderEvt(this, resInfo.getCachedServerId(),
			resInfo.getCachedProjectId(), resInfo.getResourceId(), "guest", "guest", null);
	try {
		EventSynchronizer es = new EventSynchronizer(_core, this);
		es.addEventToPost(grre);
		es.addExpectedReplyEvent(new GetResourceReaderRepEvt());
		es.setNrExpectedReplies(1);
		es.setTimeout(-1);
		es.go(0, 17);
		GetResourceReaderRepEvt grrre = (GetResourceReaderRepEvt) es.getReplyEvent();
		if (grrre._resourceReader == null) {
			return null;
		}
		return grrre._resourceReader.readResource();
	} catch (Exception e) {
		_os.println("stack trace in IndexerMod::handleIndexRequested");
		quietStackTrace(e);
		return null;
	}
}

/**
 * Same request as the overload above, but with ids and credentials from the caller; every failure
 * yields null.
 */
public Resource getResource(ObjectId serverId, ObjectId folderId, ObjectId resourceId, String user, String password) {
	GetResourceReaderEvt grre = new GetResourceReaderEvt(this, serverId, folderId, resourceId, user, password, null);
	try {
		EventSynchronizer es = new EventSynchronizer(_core, this);
		es.addEventToPost(grre);
		es.addExpectedReplyEvent(new GetResourceReaderRepEvt());
		es.setNrExpectedReplies(1);
		es.setTimeout(-1);
		es.go(0, 17);
		GetResourceReaderRepEvt grrre = (GetResourceReaderRepEvt) es.getReplyEvent();
		if (grrre._resourceReader == null) {
			return null;
		}
		return grrre._resourceReader.readResource();
	} catch (Exception e) {
		_os.println("stack trace in IndexerMod::handleIndexRequested");
		quietStackTrace(e);
		return null;
	}
}

/**
 * Returns the reader without reading the resource, so the caller decides what to read; the reply
 * is tested for null here, yet the reader it carries may still be null.
 */
public ResourceReader getResourceReader(ObjectId serverId, ObjectId folderId, ObjectId resourceId, String user, String password) {
	GetResourceReaderEvt grre = new GetResourceReaderEvt(this, serverId, folderId, resourceId, user, password, null);
	try {
		EventSynchronizer es = new EventSynchronizer(_core, this);
		es.addEventToPost(grre);
		es.addExpectedReplyEvent(new GetResourceReaderRepEvt());
		es.setNrExpectedReplies(1);
		es.setTimeout(-1);
		es.go(0, 17);
		GetResourceReaderRepEvt grrre = (GetResourceReaderRepEvt) es.getReplyEvent();
		if (grrre == null) {
			return null;
		}
		return grrre._resourceReader;
	} catch (Exception e) {
		_os.println("stack trace in IndexerMod::handleIndexRequested");
		quietStackTrace(e);
		return null;
	}
}

/**
 * The new stream is used at once, so it must not be null; methods that print to System.out
 * directly are not redirected.
 */
public void setVoice(PrintStream stream) {
	_os = stream;
	_os.println(this.getClass().getName() + " has a voice.");
}

/**
 * Prints to the module stream only, and stays silent when no stream is set.
 */
private void quietStackTrace(Exception e) {
	if (_os != null) {
		e.printStackTrace(_os);
	}
}

private void quietPrintln(Object o) {
	if (_os != null) {
		_os.println(o);
	}
}

/**
 * Flags the index change service that the disk has changed before telling the listeners; an
 * exception from the service or from any listener is printed and stops the remaining listeners.
 */
public void handleRootDirectoryChangedEvt(RootDirectoryChangedEvt evt) {
	
	System.out.println("IndexerMod::HandleRootDirectoryChangedEvt");
	try {
		IndexChangeService.getIndexChangeService()._changedOnDisk = true;
		notifyRootDirectoryChanged();
	} catch (Exception e) {
		e.printStackTrace();
	}
}



/**
 * Each listener is its own key, so adding an equal listener twice keeps one entry; notification
 * follows Hashtable order, not the order of adding, and a null listener makes put throw.
 */
private Hashtable _cmapServerListeners = new Hashtable();

public void addListener(CMapServerListener listener) {
	_cmapServerListeners.put(listener, listener);
}

/**
 * Calls rootDirectoryChanged on every listener on the calling thread, one after another.
 */
public void notifyRootDirectoryChanged() {
	for (Enumeration e = _cmapServerListeners.elements(); e.hasMoreElements(); )
	{
		CMapServerListener listener = (CMapServerListener) e.nextElement();
		listener.rootDirectoryChanged();		
	}
}


/**
 * Returns the instance stored by initialize, or null before it has run.
 */
public static IndexerMod getIndexerMod() {
	return _this;
}

/**
 * Keeps only ResourceSearchResult elements, in their original order; an element that is not a
 * SearchResult makes the cast throw ClassCastException.
 */
private Vector getResourceResults (Vector v) {
	Vector r = new Vector();
	Enumeration e = v.elements();
	while (e.hasMoreElements()) {
		SearchResult sr = ((SearchResult)e.nextElement());
		if (sr instanceof ResourceSearchResult) {
			r.add(sr);
		}
	}
	return r;
}



/**
 * Keeps only WebSearchResult elements, in order, with the same cast as getResourceResults.
 */
private Vector getWebResults(Vector v) {
	Vector r = new Vector();
	Enumeration e = v.elements();
	while (e.hasMoreElements()) {
		SearchResult sr = ((SearchResult)e.nextElement());
		if (sr instanceof WebSearchResult) {
			r.add(sr);
		}
	}
	return r;
}
/**
 * Keeps only CBRSearchResult elements, in order.
 */
private Vector getCBRResults (Vector v) {
	Vector r = new Vector();
	Enumeration e = v.elements();
	while (e.hasMoreElements()) {
		SearchResult sr = ((SearchResult)e.nextElement());
		if (sr instanceof CBRSearchResult) {
			r.add(sr);
		}
	}
	return r;
}

/**
 * Runs saveWResult on its own thread and keeps its return value in res, which stays null until run
 * has finished.
 */
public class SaveWRThread extends Thread {
	
	public Vector res = null;
	public Vector webResults;
	public ObjectId sid;
	public ObjectId fid;
	
	public SaveWRThread(Vector v, 
			ObjectId sid, ObjectId fid) {
		this.webResults = v;
		this.sid = sid;
		this.fid = fid;
	}
	public void run() {
		res = saveWResult(webResults, sid, fid);
	}
	public Vector getResults() { return res;}
}

/**
 * Starts the save thread and joins it, so the caller still waits for the whole save; if the wait
 * is interrupted, whatever res holds so far is returned, possibly null.
 */
public Vector threadedSave(Vector v, 
		final ObjectId sid, final ObjectId fid) {
	SaveWRThread swr= new SaveWRThread(v, sid, fid);
	swr.start();
	try {
		swr.join();
	}
	catch (InterruptedException is) {
		
	}
	return swr.getResults();
}


/**
 * Acts only on drops whose owner module reports the name Folder Browser Module; drops from any
 * other module are ignored.
 */
public void handleDroppedSearchResultsEvt(DroppedSearchResultsEvt evt) {
	final Vector v = evt._results;
	System.out.println("\nIn handleDroppedSearchResultsEvt");
	System.out.println("module instance of:::::: "+evt.getOwnerModule().getClass());
	
	if (evt.getOwnerModule().getName()!=null &&
			evt.getOwnerModule().getName().equals("Folder Browser Module") ) {
		
		Vector r = getResourceResults(v);
		Vector w = getWebResults(v);
		Vector c = getCBRResults(v);
		
		// Both ids name the folder the results were dropped on and are shared by every save thread
		// started below.
		final ObjectId sid = evt._serverId;	//target location of drop
		final ObjectId fid = evt._folderId; 	//target location of drop
		
		//		Save 
		Enumeration e = r.elements();
		// Each resource result gets its own thread and none is joined, so the handler returns
		// before the saves end and their order of completion is not fixed.
		while (e.hasMoreElements()) {
			final ResourceSearchResult sr = (ResourceSearchResult)e.nextElement();
			Thread th = new Thread("Indexer-SaveRResult") {
				public void run() {
					saveRResult(sr, sid, fid);
				}
			};
			th.start();
		}
		// All web results are saved together by one thread, since saveWResult sends them in a
		// single add request.
		if (w.size()>0) {
			Thread th = new Thread("Indexer-SaveWResult") {
				public void run() {
					saveWResult(w, sid, fid);
				}
			};
			th.start();
			
		}
		e = c.elements();
		while (e.hasMoreElements()) {
			final CBRSearchResult sr = (CBRSearchResult)e.nextElement();
			Thread th = new Thread("Indexer-SaveCResult") {
				public void run() {
					saveCResult(sr,sid,fid);
				}
			};
			th.start();
		}
		
	}

}


/**
 * Copies one found resource into the target folder: it rewrites the source server id, reads the
 * resource as guest, builds a copy of its description bound to the destination, and hands both to
 * Save; any exception, including a missing reply, is printed and dropped.
 */
public void saveRResult(ResourceSearchResult sr, ObjectId sid, ObjectId fid){
	
	System.out.println("*&*&*&*&*&*&*&*&*&*&*&*&*&*&*&*&*&   Saving the resource");
	
	String srcserverid =  sr.getSid();
	String srcprojectid = sr.getPid();
	String resourceid = sr.getRid();

	
	try {
		System.out.println("           Opening "+srcserverid+", "+srcprojectid+", "+resourceid);
		
		// Replaces the first two characters with the letter and a colon, e.g. Sx42 becomes S:42;
		// an id of fewer than two characters makes substring throw, which the catch below handles.
		if (srcserverid.startsWith("S")) {
			srcserverid = "S:"+srcserverid.substring(2);			
		}
		else if (srcserverid.startsWith("C")) {
			srcserverid = "C:"+srcserverid.substring(2);	
		}
		System.out.println("Changed to Opening "+srcserverid+", "+srcprojectid+", "+resourceid);
		
		ObjectId ssid = new ObjectId(srcserverid);
		ObjectId spid = new ObjectId(srcprojectid);
		ObjectId rid = new ObjectId(resourceid);
		ObjectId thisserverid = PrivServer.getPrivServer().getServerId();
		
		// make sure that if this is the client that it has the id of the id being requested
		// and report it and reset the src serverid if not
		System.out.println("This id is "+thisserverid.toString()+ " dest id is "+sid.toString());
		// A client-side id that is not this server's own id is replaced by the local server id, so
		// the read goes to the local store.
		if (srcserverid.startsWith("C") && !ssid.equals(thisserverid)) {
			System.out.println("Server ID requested is "+ssid.toString()+" and this id is "+thisserverid.toString()+" resetting it. Probably means index needs to be rebuilt.");
			ssid = thisserverid;
		}
		
		GetResourceReaderEvt grre = 
            new GetResourceReaderEvt(this, ssid, spid, rid, "guest", "guest", null);
  
        GetResourceReaderRepEvt grrre = null;
        EventSynchronizer es = new EventSynchronizer(this._core, this);
        es.addEventToPost(grre);
        es.addExpectedReplyEvent(new GetResourceReaderRepEvt());
        es.setNrExpectedReplies(1);
        es.setTimeout(-1);

        es.go(0,17);


        grrre = (GetResourceReaderRepEvt)es.getReplyEvent();   
        
        if (grrre._resourceReader != null) {
            ResourceReader rr = grrre._resourceReader;
    		
    		ResourceInfo ri = rr.getResourceInfo();
    	
    		// The copy keeps name, description, owner, creator and MIME type but no resource id,
    		// and the next two lines bind it to the destination server and folder.
    		ResourceInfo risave = new ResourceInfo(ri.getResourceName(),ri.getResourceDescription(), ri.getResourceOwner(), ri.getResourceCreator(), ri.getResourceMIMETypeRef());

    		risave.cacheServerId(sid);
    		risave.cacheProjectId(fid);
        
    		Resource resource =null;
    		
    		// must check resource type here: if you ask for the resource of a type that it
    		// isn't expecting a null pointer exception will occur
    		if(ri.getResourceMIMETypeRef().getMajorType().equals("x-cmap")){
    			resource = rr.readResource();
    		}
  		
    		//       Save
    		Save(ri, risave, resource);
            
        }
        
        

	} catch (Exception e) {
		System.out.println("stack trace #2 in CMIndexSearch::openResource");
		e.printStackTrace();
	}
}


/**
 * Replaces every character that is neither a letter, a digit nor a space with a dash and keeps the
 * length, so e.g. a/b.c becomes a-b-c; deleting and inserting at the same index keeps the loop
 * index in line with the text.
 */
public String checkValidity(String fileName) {

	StringBuffer val = new StringBuffer(fileName);
	char ptr;
	for(int i = 0; i < val.length(); i ++) {
		ptr = val.charAt(i);
		if (!Character.isLetterOrDigit(ptr) && (ptr != ' ')) {
			val.deleteCharAt(i);
			val.insert(i, '-');
		}
	}
	return val.toString();
}

/**
* <p>Creates a temporary .url shortcut file in the temp directory
* that points to the given URL.</p>
* @param name name used for the file
* @param url URL the shortcut points to
* @return the created file, or null if it could not be written
*/
public File tempURLAlias(String name, String url) {
	try {
		// create the file
		String tmpDir = System.getProperty("java.io.tmpdir");
		String fileName = checkValidity(name);
		
		// The name comes from checkValidity, so equal sanitized names overwrite the same file in
		// java.io.tmpdir; deleteOnExit removes it when the JVM exits.
		File urlFile = new File(tmpDir + File.separator + fileName + ".url");
		urlFile.deleteOnExit();
		FileOutputStream fos = new FileOutputStream(urlFile);
		PrintWriter pw = new PrintWriter(fos);

		// create file contents
		pw.println(url);
		// Writes the Internet Shortcut layout, a DEFAULT section with BASEURL and an
		// InternetShortcut section with URL, both pointing at the same address.
		pw.println("[DEFAULT]");
		pw.println("BASEURL=" + url);
		pw.println("[InternetShortcut]");
		pw.println("URL=" + url);

		// close the file
		pw.close();
		fos.close();
		return urlFile;
	} catch (IOException ioe) {
		System.out.println("Threw an ioexecption making temp url file " + url + " : " + ioe);
		return null;
	}
}



/**
* <p>Saves the web search results as URL shortcut resources into the given folder.</p>
* @param w web search results to save
* @return the identities of the added resources, or null on failure
*/

public Vector saveWResult(Vector w, ObjectId sid, ObjectId fid) {
	
	
	// Makes one shortcut file per web result, pairs it with the result icon, and sends all of them
	// in one add request to the target folder, waiting for the single reply.
	try {
		Vector fseVec = new Vector();
		WebSearchResult wsr = null;
		
		Enumeration e = w.elements();
		while (e.hasMoreElements()) {	
			wsr = (WebSearchResult) e.nextElement();
			fseVec.add(new FileSystemEntry(tempURLAlias(wsr.getName(), wsr.getUrl()), wsr.getIcon()));
		}
		
		AddResourcesEvt fsae = 
			new AddResourcesEvt(this,fseVec, sid, fid, false, false, false, (CoreWnd)null);
	
		EventSynchronizer eswn = 
			new EventSynchronizer(_core, this, fsae, new AddResourcesRepEvt(), 
					-1, 1);
	
        eswn.go(0, 17);
        AddResourcesRepEvt fsare = (AddResourcesRepEvt)eswn.getReplyEvent();
        // With no reply the user sees a generic error and null is returned.
        if (fsare == null) {
        	System.out.println("*** Error Saving the Resource: arre = null");
        	CoreOptionPane cop = new CoreOptionPane(_i18n.getString("toolsName"),
        			_i18n.getString("errorMsgSaving"),
        			0);
	 		cop.showMessage();
     		return null;
        }
        else if (fsare._exceptions != null ) {
        	Enumeration ee = fsare._exceptions.elements();
        	while (ee.hasMoreElements()) {
        		GenericXcp sge = (GenericXcp) ee.nextElement();
        		System.out.println("*** Error Saving the resource: "+ sge.getCode());
        		System.out.println(sge._stackTrace);
    			// Code 37 is treated as a duplicate name and only logged here, whereas Save offers
    			// to overwrite in that case; every other code shows its own dialog.
    			if (sge.getCode() == 37) {
    				System.out.println("Duplicate name ");
    			}
    			else  {
    				System.out.println("Other error "+ sge.getMessage());
    				CoreOptionPane cop = new CoreOptionPane(_i18n.getString("toolsName"),
    	        			_i18n.getString("errorMsgSaving") + sge.getMessage(),
    	        			1);
	       			 cop.showMessage();
    			}
        	}
        }
        // Returned even when some entries failed, so the identities may cover only part of the
        // results.
        return fsare._resourceIdentities;
	}
	catch (Exception ex) {
		System.out.println("Failed to post/respond to addresources event "+ex);
		ex.printStackTrace();
		return null;
	}
}

public void saveCResult(CBRSearchResult c, ObjectId sid, ObjectId fid) {
}



/**
 * Copies the resource named by ri's cached server, project and resource ids into the destination
 * held by providedResInfo; a null resource selects the event variant that carries no content,
 * otherwise the read content travels with the event.
 */
public void Save(ResourceInfo ri, ResourceInfo providedResInfo, Resource resource) {


	ObjectId svid = ri.getCachedServerId();
	ObjectId prid = ri.getCachedProjectId();
	ObjectId rid  = ri.getResourceId();
	
	// get the destination serverid  and projectid and pass it to the copy resource event
	ObjectId dsvid = providedResInfo.getCachedServerId();
	ObjectId dprid = providedResInfo.getCachedProjectId();
	
	CoreProgressDialog cpd = new CoreProgressDialog("Saving Resources",
            "Saving Resource " + ri.getResourceName(), 
            "", 
            1,
            null,
            true);
	// show the progress dialog
    cpd.showDialog(1, true);
	// The progress dialog is passed into the copy event and is shown before the request is posted.
	CopyResourceEvt cre;
	if (resource==null) {
		cre = new CopyResourceEvt(this, svid, prid, rid,
			"guest", "guest",
			dsvid, dprid, providedResInfo, "guest", "guest",
			false, false, null, null, cpd);
	}
	else {
		cre = new CopyResourceEvt(this, svid, prid, rid, "guest", "guest",
				dsvid, dprid, providedResInfo, resource, "guest",
				"guest", false, false, null, null, cpd);
	}
	try {
	    EventSynchronizer eswn = 
	        new EventSynchronizer(_core, this, cre, new CopyResourceRepEvt(), 
					  -1, 1);
	    eswn.go(0,17);
		// kill off the progress dialogue
		cpd.setVisible(false);
		cpd.dispose();
		// Set to null once disposed, so the catch below does not dispose the dialog a second time
		// if a later step throws.
		cpd=null;
		
		CopyResourceRepEvt srre = (CopyResourceRepEvt)eswn.getReplyEvent();
	
	    if (srre == null) {
	    	System.out.println("*** Error Saving the Resource: srre = null");
	    	CoreOptionPane cop = new CoreOptionPane(_i18n.getString("toolsName"),
		    		_i18n.getString("errorMsgSaving"),
	    			0);
				 cop.showMessage();
	
	    }
	    else if( srre._exception != null ) {
	    	GenericXcp sge = srre._exception;
	    	System.out.println("*** Error Saving the resource: "+ sge.getCode());
	    	System.out.println(sge._stackTrace);
			// On a duplicate name the user is asked; choosing the first option takes the new
			// resource id from the exception information and calls Save again, repeating the whole
			// copy with a fresh dialog, while any other choice ends the save.
			if (sge.getCode() == 37) {
				System.out.println("Duplicate name ");
				//Ask the user if they want to overwrite the duplicate
				String options[] = { _i18n.getString("yes"), _i18n.getString("no") };
				 CoreOptionPane cop = new CoreOptionPane(_i18n.getString("toolsName"),
	        			_i18n.getString("msgOverwrite1")+" "+
	     				ri.getResourceName()+" "+_i18n.getString("msgOverwrite2"), options, options[0] );

	 			 int option = cop.showMessage();
	 			 System.out.println("Option chosen was "+ option);
	 			 if (option == 0) {
	 				 ri.setNewResourceId(new ObjectId(sge.getInformation()));
	 				Save(ri,providedResInfo, resource);
	 			 }	

			}
			else {
				System.out.println("Other error "+ sge.getMessage());
				CoreOptionPane cop = new CoreOptionPane(_i18n.getString("toolsName"),
	        			_i18n.getString("errorMsgSaving") + sge.getMessage(),
	        			1);
 			 cop.showMessage();
			}
	    }
	      
	} catch (Exception ex) {
		// Any exception only closes the dialog and is otherwise dropped, so the caller gets no
		// sign of the failure.
		if( cpd != null )
		{
			// kill off the progress dialogue
			cpd.setVisible(false);
			cpd.dispose();
		}
	
 	}
	

}

/**
 * True when Core returns a module for that class name; an invalid name is printed and also gives
 * false.
 */
public boolean searchFolderPresent() {
	try {
		Module m =_core.getModule("nlk.searchfolder.SearchFolderMod");
		if (m != null) {
			return true;
		}
		else {
			return false;
		}
	} catch (InvalidModuleNameXcp ex) {
		System.out.println("Invalid Search Folder Module name "+ex);
		return false;
	}
}

public class IndexerDragOverListener implements DragOverListener {
	
	/**
	 * Turns the drag location into map coordinates of the CMapComponent under the drop target and
	 * finds the entity there; a drag source that is not a DropTarget over a CMapComponent makes
	 * the casts throw.
	 */
	public int getDropAction(DropTargetDragEvent dtde) {
    	DropTarget target = (DropTarget) dtde.getSource();
    	CMapComponent component = (CMapComponent) target.getComponent();
        
        Point dropPoint = dtde.getLocation();
        dropPoint = component.ComponentToMap(dropPoint);
        GraphicalEntity drop = component.getEntityAt(dropPoint);
        DataFlavor[] flavors = dtde.getCurrentDataFlavors();
        return getDropActionForIndexer(drop, dtde.getCurrentDataFlavorsAsList());
		}
}

/**
 * Gives LINK only when the entity is a GraphicalNode or GraphicalResourceGroup and the drag
 * carries search results; empty space (a null entity) and every other case give NONE.
 */
private int getDropActionForIndexer(GraphicalEntity drop, List flavors) {
	if (drop instanceof GraphicalNode || drop instanceof GraphicalResourceGroup) {
		if (flavors.contains(TransferableSearchResults.TSR_FLAVOR)) {
			return DnDConstants.ACTION_LINK;
		}
		else {
			return DnDConstants.ACTION_NONE;
		}
	}
	else {
		return DnDConstants.ACTION_NONE;
	}
}


/**
 * Only prints a message; the event carries nothing else this module uses.
 */
public void handleNewDTMsg(NewMsgAddedToDTEvt evt) {
	System.out.println("Add a new Discussion Thread message");
	
}

	/**
	 * Set by updateProgress when the user aborts; nothing in this class clears it again.
	 */
	protected boolean _cancelJob = false;
	/**
	 * Created by showProgress; while null, updateProgress only counts and touches no dialog.
	 */
	protected CoreProgressDialog _progressReporter = null;

/**
 * Reset by showProgress and raised by updateProgress, which compares it with _totalResources to
 * decide when to close the dialog.
 */
private int _numCompleted;
private int _totalResources;
/**
 * Module output stream, set to standard output by initialize and replaceable with setVoice.
 */
private PrintStream _os;
private String _sRemoteHost;
private String _sRemotePort;
private String[] _sResult;
private String[][] _sResultM;
private String[] _sFilteredResult;
public Vector _allServers;
public Core _core;
protected String _wsQuery;
public I18N _i18n = null;
/**
 * Written once by initialize and returned by getIndexerMod.
 */
public static IndexerMod _this;
protected static FindIndexServers _fis = null;



}
