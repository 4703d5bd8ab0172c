package nlk.soup.editor;

import core.base.Core;
import core.base.CorePopup;
import core.base.CoreWnd;
import core.base.MenuItemParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.PopupOpeningEvt;
import core.exception.EvtHandlersFailedXcp;
import core.exception.InvalidWndTypeXcp;
import core.exception.NoReplyEvtXcp;
import core.exception.WndCreationXcp;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.EventSynchronizer;
import core.util.I18N;
import core.util.ProgressReporter;

import edu.uwf.exception.GenericXcp;

import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JOptionPane;

import nlk.base.ExtVector;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.Resource;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.base.Soup;
import nlk.event.folderBrowser.GetSelectedViewNodeEvt;
import nlk.event.folderBrowser.GetSelectedViewNodeRepEvt;
import nlk.event.folderBrowser.ViewNodeDeselectedEvt;
import nlk.event.folderBrowser.ViewNodeSelectedEvt;
import nlk.event.resourceManager.SaveResourceEvt;
import nlk.event.resourceManager.SaveResourceRepEvt;
import nlk.event.resourceViewerFactory.RegisterResourceViewerEvt;
import nlk.event.serviceRequest.ServiceRequestEvt;
import nlk.event.soup.SoupCreatedEvt;
import nlk.event.soup.SoupServiceEvt;
import nlk.event.soup.SoupServiceRepEvt;
import nlk.exception.InvalidParameterXcp;
import nlk.exception.resio.ResioXcp;
import nlk.exception.soup.SoupXcp;
import nlk.resourceViewers.ResourceViewer;
import nlk.resourceViewers.ResourceWnd;
import nlk.soup.common.SoupDTInfo;
import nlk.soup.common.SoupLocationInfo;
import nlk.soup.common.SoupModification;
import nlk.soup.common.SoupModificationConfirmation;
import nlk.soup.common.SoupUser;
import nlk.soup.editor.gui.SoupPropertiesPanel;
import nlk.soup.editor.gui.SoupPropertiesPanelHandler;
import nlk.soup.editor.gui.SoupPropertiesWnd;
import nlk.soup.utils.ExceptionsDialog;
import nlk.soup.utils.SoupUtils;
import nlk.util.CMapSettings;

public class SoupEditorMod implements Module, ResourceViewer, SoupPropertiesPanelHandler
{

	// Instance variables
	
	//	 The Core instance
	private Core _core;	    

	// The internationalization object
	private I18N _i18n;		
	
	// Concept map settings
	private CMapSettings _cmapSettings;	

	// Indicates if the Soup FB Menu Item is enabled
	private boolean _soupFBMenuItemEnabled;
	
	
	// Constants
	
	// The soup mime type string
	public static final String SOUP_MIME_TYPE_STR = "x-soup/x-storable";	
		
	// Folder browser window types
	private static final String FOLDER_BROWSER_WND = "FolderBrowserWnd";
	private static final String FOLDER_BROWSER_POPUP_WND = "FolderBrowserWndPopup";

	// Folder browser menu items
	private static final String SOUP_FB_MENU_ITEM = "File/NewSoup";	
	private static final String SOUP_FB_POPUP_MENU_ITEM = "New/NewSoup";

	// Values for the various menu views
	private static final int SOUP_FB_MENU_VAL = 1500;
	private static final int SOUP_FB_POPUP_MENU_VAL = 1500;
				
	// The period between Get Soup Modification History requests 
	public static final int GET_SOUP_MODIFICATION_HISTORY_TIMER_PERIOD = 30000;	

	
	
	// Module Methods 	
	
    /**
     * This does the work to correctly instantiate this module.
     * 
     * @param c The Core instance.
     * @exception Exception if an error occurs.
     */
    public void initialize(Core c) throws Exception 
	{

		if (c == null)
		    throw new NullPointerException("c");

		_core = c;
		_i18n = new I18N("nlk.soup.editor.encodings.SoupEditorMod");

    }// initialize()
  
    
    /**
     * This registers the various data structure types that this module needs.
     * 
     * @exception Exception if an error occurs.
     */    
	public void registerDSTypes() throws Exception {}  
  
    
    /**
     * This registers the various popup types that this module needs.
     * 
     * @exception Exception if an error occurs.
     */         
	public void registerPopupTypes() throws Exception {}
			    
	
    /**
     * This adds various menus to the application that this module needs.
     * 
     * @exception Exception if an error occurs.
     */         
	public void addMenus() throws Exception 
	{
	    
		MenuItemParams menuItemParams;		
		
		// Add a Soup Menu Item to the Folder Browser Window Menu
		menuItemParams = new MenuItemParams(_i18n.getString("soupFBMenuItem") + "...", 
		        SOUP_FB_MENU_VAL);
		_core.addWndMenuItem(this, FOLDER_BROWSER_WND, SOUP_FB_MENU_ITEM, menuItemParams);						
			
		// Add a Soup Menu Item to the Folder Browser Popup Menu		
		menuItemParams = new MenuItemParams(_i18n.getString("soupFBPopupMenuItem") 
		        + "...", SOUP_FB_POPUP_MENU_VAL);
		_core.addPopupMenuItem(this, FOLDER_BROWSER_POPUP_WND, SOUP_FB_POPUP_MENU_ITEM, 
		        menuItemParams);		

	}  
		
	
    /**
     * This adds various data structure entries to the application that this 
     * module needs.
     * 
     * @exception Exception if an error occurs.
     */             
	public void addDSInstances() throws Exception {}
	
	
    /**
     * This gets various things from the application that this module needs.
     * 
     * @exception Exception if an error occurs.
     */             
	public void getFromCore() throws Exception {}
	
		
	
    /**
     * This handles adding the required event handlers to the application that 
     * this module needs.
     * 
     * @exception Exception if an error occurs.
     */             
	public void addEvtHandlers() throws Exception 
	{
			
	    // Priority 17 is used for every handler here and matches the priority passed to
	    // EventSynchronizer.go throughout this class.
	    int priority = 17;
	    
		// Create the Menu Item Chosen event that the menu methods use
		MenuItemChosenEvt menuItemChosenEvt = new MenuItemChosenEvt();		
			
		// Register to receive View Node Selected Event's
		_core.registerForModuleEvt(this, new ViewNodeSelectedEvt(), this,
		        "handleViewNodeSelectedEvt", priority);
  
		// Register to receive View Node Deselected Event's
		_core.registerForModuleEvt(this, new ViewNodeDeselectedEvt(), this,
		        "handleViewNodeDeselectedEvt", priority);
		
		// Register for the Soup Folder browser popup menu item
		_core.registerForWndMenuItemEvt(this, FOLDER_BROWSER_WND, SOUP_FB_MENU_ITEM,
		        menuItemChosenEvt, this, "handleNewSoupMenuItemEvt", priority);
		// The window menu and popup menu items share one MenuItemChosenEvt instance and the same
		// handler, so both open the create-mode window.
		_core.registerForPopupMenuItemEvt(this,	FOLDER_BROWSER_POPUP_WND, 
		        SOUP_FB_POPUP_MENU_ITEM, menuItemChosenEvt, this,
		        "handleNewSoupMenuItemEvt", priority);
			
		// Both items are registered for enable voting with an initial vote of false, so they stay
		// disabled until a non-local view node is selected.
		_core.registerForWndMenuItemEnableVoting(this, FOLDER_BROWSER_WND, SOUP_FB_MENU_ITEM, false);
    	_core.registerForPopupMenuItemEnableVoting(this, FOLDER_BROWSER_POPUP_WND, SOUP_FB_POPUP_MENU_ITEM, false);			   

		// Register for the PopupOpeningEvt
		_core.registerForPopupEvt(this, FOLDER_BROWSER_POPUP_WND, new PopupOpeningEvt(), 
		        this, "handlePopupOpeningEvt", priority);		
				
    }// addEvtHandlers()  
 
	
    /**
     * This finishes the initialization process - called after all the calls
     * to all modules have been made such that now we can invoke the other
     * modules.
     */
    public void initCompleted()
    {
       
       	// Save a reference to the concept map settings
		_cmapSettings = (CMapSettings)_core.getAppSettings();

    	// Add the Soup Module as a resource viewer
    	try {
    	    // A Soup is opened through this module by registering it as the viewer for the soup
    	    // MIME type; each failure is only printed, leaving the module unregistered.
    	    RegisterResourceViewerEvt rrvEvt = new RegisterResourceViewerEvt(this);
    	    rrvEvt.mt = new MIMEType(SoupEditorMod.SOUP_MIME_TYPE_STR);
    	    rrvEvt.resViewer = this;
    	    _core.postModuleEvt(rrvEvt);
        }
        catch (nlk.exception.InvalidParameterXcp pxcp) {
            pxcp.printStackTrace();
        }
        catch (core.exception.InvalidParameterXcp pxcp) {
            pxcp.printStackTrace();
        }
        catch (core.exception.EvtHandlersFailedXcp pxcp) {
            pxcp.printStackTrace();
        }
		
    }// initCompleted() 	
	
				    
    /**
     * Gets the name of the module.
     * 
     * @return The name of the module.
     */    
	@Override
	public String getName()
	{
			
		return("Soup Editor Module");
		
	}// getName()
	

    /**
     * Gets the version of the module.
     * 
     * @return The version of the module.
     */      
	public String getVersion()
	{
			
		String versionInfo = "$Revision: 1.18 $";
		// Strips the 11-character "$Revision: " prefix and the trailing " $", so "$Revision: 1.18
		// $" yields "1.18".
		return(versionInfo.substring(11, versionInfo.length()-2));
		
	}// getVersion()
	
	
    /**
     * Handles returning the description of the module.
     * 
     * @return The description of the module.
     */      
	public String getDescription()
	{
			
		return("SoupEditorMod module handles interaction with " + 
				"Soup resources.");
		
	}// getDescription()
   
	
	 /**
     * Handles checking to make sure that it is okay for the application to
     * terminate.
     * 
     * @return True if it is okay for the system to terminate.
     */						
	public boolean okToTerminate() 
	{
	 // Gets all the soup properties windows
	    Enumeration enu = null;
	    // If the window type is invalid the exception is only printed and enu stays null, so the
	    // loop below throws NullPointerException.
	    try {
	        enu = _core.getAllWndInstances(SoupPropertiesWnd.getStaticWndType());	
        }
        catch (InvalidWndTypeXcp wtxcp) {wtxcp.printStackTrace();}
        
        // Iterate simulating clicking on the save button
        while (enu.hasMoreElements()) 
        {
            SoupPropertiesWnd spWnd = (SoupPropertiesWnd)enu.nextElement();
            // First, ask the user if they want to save changes
            int result = JOptionPane.showConfirmDialog(spWnd.getContentPane(),
                    _i18n.getString("saveConfirmationMessage"), 
                    _i18n.getString("saveConfirmationTitle"), 
                    JOptionPane.YES_NO_OPTION);
            if (result == JOptionPane.YES_OPTION)
            {
                SoupPropertiesPanel panel = spWnd.getSoupPropertiesPanel();
                // Save or create modifications (0 = create mode, 1 = edit mode)
                if (panel.getPanelMode() == 0)
                    handleCreateSoup(panel);
                else if (panel.getPanelMode() == 1)
                    handleEditSoup(panel);
            }            
        }         
        
        // Return true to allow termination
        return(true);		
	
	}// okToTerminate()   	
	
	   
    
    /**
     * Performs preliminary termination of the module.  This should perform only
     * module termination code that requires all modules to be functioning.
     *
     * @exception Exception if an error occurs.
     */                    
	public void preliminaryCleanup() throws Exception {}     
		    
	
    /**
     * This is the final termination of the module.  This is called
     * after all the final termination calls to all modules have been made.
     */
	public void finalCleanup() {}
	
	
    /**
     * Gets the authors email address.
     * 
     * @return The authors email address.
     */    
	public String getAuthorAddress()
	{
			
		return("author@soup-editor.example");
				
	}// getAuthorAddress()

    
	//------------------------------------------------------------------------
	// ResourceViewer Methods 
	//------------------------------------------------------------------------
    /**
     * This is the main method in which a component containing a resource is
     * loaded.
     * 
     * @param url URL indicating the resource to be shown.  This can be a 
     * 	"file:" URL or a "http:" URL. 
	 * @param mt MIMEType to be viewed.  This should a valid MIMEType for which
	 * 	this module has availability for viewing.
	 * @param progressReporter An object that implements the ProgressReporter 
	 * 	interface.  This can be used to keep track of the progress of this 
	 * 	particular request.  This can be null if the client doesn't care.  For
	 * 	example, the module may want to update its progress as a resource is 
	 * 	loaded.  A progress reporter allows this.
	 * @param cmapId A String that contains a string ID of the concept map
	 * 	that this request corresponds to or null if it doesn't.  It can
	 * 	be used, for example, to send a message to a Soup concept map when an
	 * 	event, such as the loading of a new resource, happens.     
	 * @param additionalInfo A Hashtable that can be used to present additional
	 * 	information to the viewer as to the type of resource being loaded.  The
	 * 	content of this hashtable is specific to a particular viewer.   
     * @return A Component containing the resource.
     */	
	@Override
	public JComponent getComponentWithDisplayedResource(URL url, MIMEType mt, 
		ProgressReporter progressReporter, String cmapId, Hashtable additionalInfo)
	{
		
		return(null);
		
	}// getComponentWithDisplayedResource()
	
	
    /**
     * This is the main method in which a component containing a resource is
     * loaded.
     * 
     * @param url URL indicating the resource to be shown.  This can be a 
     * 	"file:" URL or a "http:" URL. 
	 * @param info Information about the resources.  This should have a valid
	 * 	MIMEType to be viewed for which this module has availability for viewing.
	 * @param progressReporter An object that implements the ProgressReporter 
	 * 	interface.  This can be used to keep track of the progress of this 
	 * 	particular request.  This can be null if the client doesn't care.  For
	 * 	example, the module may want to update its progress as a resource is 
	 * 	loaded.  A progress reporter allows this.
	 * @param cmapId A String that contains a string ID of the concept map
	 * 	that this request corresponds to or null if it doesn't.  It can
	 * 	be used, for example, to send a message to a Soup concept map when an
	 * 	event, such as the loading of a new resource, happens.     
	 * @param additionalInfo A Hashtable that can be used to present additional
	 * 	information to the viewer as to the type of resource being loaded.  The
	 * 	content of this hashtable is specific to a particular viewer.   
     * @return A Component containing the resource.
     */	
	@Override
	public JComponent getComponentWithDisplayedResource(URL url, ResourceInfo info,
		ProgressReporter progressReporter, String cmapId, Hashtable additionalInfo)
	{
		
		return(null);
		
	}// getComponentWithDisplayedResource() 
	
	
    /**
     * This is the main method in which a JComponent containing a resource is
     * loaded.
     * 
     * @param r Resource to be shown. 
	 * @param mt MIMEType to be viewed.  This should a valid MIMEType for which
	 * 	this module has availability for viewing.
	 * @param progressReporter An object that implements the ProgressReporter 
	 * 	interface.  This can be used to keep track of the progress of this 
	 * 	particular request.  This can be null if the client doesn't care.  For
	 * 	example, the module may want to update its progress as a resource is 
	 * 	loaded.  A progress reporter allows this.
	 * @param cmapId A String that contains a string ID of the concept map
	 * 	that this request corresponds to or null if it doesn't.  It can
	 * 	be used, for example, to send a message to a Soup concept map when an
	 * 	event, such as the loading of a new resource, happens.     
	 * @param additionalInfo A Hashtable that can be used to present additional
	 * 	information to the viewer as to the type of resource being loaded.  The
	 * 	content of this hashtable is specific to a particular viewer.   
     * @return A Component containing the resource.
     */		
	@Override
	public JComponent getComponentWithDisplayedResource(Resource r, MIMEType mt,
		ProgressReporter progressReporter, String cmapId, Hashtable additionalInfo)
	{

		// Only Soup resources are handled; any other resource yields null rather than an
		// exception.
		if (!(r instanceof Soup))
			return(null);

		return(createSoupPropertiesPanel((Soup)r));

	}// getComponentWithDisplayedResource() 
	
	
    /**
     * This is the main method in which a JComponent containing a resource is
     * loaded.
     * 
     * @param r Resource to be shown. 
	 * @param info Information about the resources.  This should have a valid
	 * 	MIMEType to be viewed for which this module has availability for viewing.
	 * @param progressReporter An object that implements the ProgressReporter 
	 * 	interface.  This can be used to keep track of the progress of this 
	 * 	particular request.  This can be null if the client doesn't care.  For
	 * 	example, the module may want to update its progress as a resource is 
	 * 	loaded.  A progress reporter allows this.
	 * @param cmapId A String that contains a string ID of the concept map
	 * 	that this request corresponds to or null if it doesn't.  It can
	 * 	be used, for example, to send a message to a Soup concept map when an
	 * 	event, such as the loading of a new resource, happens.     
	 * @param additionalInfo A Hashtable that can be used to present additional
	 * 	information to the viewer as to the type of resource being loaded.  The
	 * 	content of this hashtable is specific to a particular viewer.   
     * @return A Component containing the resource.
     */			
	@Override
	public JComponent getComponentWithDisplayedResource(Resource r,
		ResourceInfo info, ProgressReporter progressReporter, String cmapId, 
		Hashtable additionalInfo)
	{
		
		if (!(r instanceof Soup))
			return(null);

		return(createSoupPropertiesPanel((Soup)r));		
		
	}// getComponentWithDisplayedResource()
	
		
    /**
     * This is the main method in which a JComponent containing a resource is
     * loaded.
     * 
     * @param rr ResourceReader which will allow the reading of a resource.  The
     *  ResourceReader can salso be used to get resource information.
	 * @param progressReporter An object that implements the ProgressReporter 
	 * 	interface.  This can be used to keep track of the progress of this 
	 * 	particular request.  This can be null if the client doesn't care.  For
	 * 	example, the module may want to update its progress as a resource is 
	 * 	loaded.  A progress reporter allows this.
	 * @param cmapId A String that contains a string ID of the concept map
	 * 	that this request corresponds to or null if it doesn't.  It can
	 * 	be used, for example, to send a message to a Soup concept map when an
	 * 	event, such as the loading of a new resource, happens.     
	 * @param additionalInfo A Hashtable that can be used to present additional
	 * 	information to the viewer as to the type of resource being loaded.  The
	 * 	content of this hashtable is specific to a particular viewer.   
     * @return A Component containing the resource. 
     */		
	@Override
	public JComponent getComponentWithDisplayedResource(ResourceReader rr,
		ProgressReporter progressReporter, String cmapId, Hashtable additionalInfo)
	{
	    
	    try {
	        ResourceInfo info = rr.getResourceInfo();
	        // The resource info is read before the resource itself; any exception, including a
	        // non-Soup resource failing further on, gives null.
	        return(getComponentWithDisplayedResource(rr.readResource(), info, 
	                progressReporter, cmapId, additionalInfo));	    
		}
	    catch (java.lang.Exception lex) {lex.printStackTrace();}
		return(null);
	    
	}// getComponentWithDisplayedResource()	
	
	
    /**
     * This is the main method in which a ResourceWnd containing a resource is
     * loaded.
     * 
     * @param url URL indicating the resource to be shown.  This can be a 
     * 	"file:" URL or a "http:" URL. 
	 * @param info Information about the resources.  This should have a valid
	 * 	MIMEType to be viewed for which this module has availability for viewing.
	 * @param progressReporter An object that implements the ProgressReporter 
	 * 	interface.  This can be used to keep track of the progress of this 
	 * 	particular request.  This can be null if the client doesn't care.  For
	 * 	example, the module may want to update its progress as a resource is 
	 * 	loaded.  A progress reporter allows this.
	 * @param cmapId A String that contains a string ID of the concept map
	 * 	that this request corresponds to or null if it doesn't.  It can
	 * 	be used, for example, to send a message to a Soup concept map when an
	 * 	event, such as the loading of a new resource, happens.     
	 * @param additionalInfo A Hashtable that can be used to present additional
	 * 	information to the viewer as to the type of resource being loaded.  The
	 * 	content of this hashtable is specific to a particular viewer.   
     * @return A ResourceWnd containing the resource.  
     */
	@Override
	public ResourceWnd getWindowWithDisplayedResource(URL url, ResourceInfo info,
		ProgressReporter progressReporter, String cmapId, Hashtable additionalInfo)
	{
		
		return(null);
		
	}// getWindowWithDisplayedResource()
	
    /**
     * This is the main method in which a ResourceWnd containing a resource is
     * loaded.
     * 
     * @param r The Resource to be shown. 
	 * @param info Information about the resources.  This should have a valid
	 * 	MIMEType to be viewed for which this module has availability for viewing.
	 * @param progressReporter An object that implements the ProgressReporter 
	 * 	interface.  This can be used to keep track of the progress of this 
	 * 	particular request.  This can be null if the client doesn't care.  For
	 * 	example, the module may want to update its progress as a resource is 
	 * 	loaded.  A progress reporter allows this.
	 * @param cmapId A String that contains a string ID of the concept map
	 * 	that this request corresponds to or null if it doesn't.  It can
	 * 	be used, for example, to send a message to a Soup concept map when an
	 * 	event, such as the loading of a new resource, happens.     
	 * @param additionalInfo A Hashtable that can be used to present additional
	 * 	information to the viewer as to the type of resource being loaded.  The
	 * 	content of this hashtable is specific to a particular viewer.   
     * @return A ResourceWnd containing the resource.  
     */
	@Override
	public ResourceWnd getWindowWithDisplayedResource(Resource r, ResourceInfo info,
		ProgressReporter progressReporter, String cmapId, Hashtable additionalInfo)
	{
		
		if (!(r instanceof Soup)) {
			return(null);
		}
			
		Soup soup = (Soup)r;
		
		// Create a Soup properties panel for the existing Soup
		SoupPropertiesPanel spPanel = createSoupPropertiesPanel(soup);
		
		// Create a Soup properties window (edit mode) and return it	
		try {
		    SoupPropertiesWnd spWnd = 
		        (SoupPropertiesWnd)_core.createWnd("SoupPropertiesWnd", false);
			// Mode 1 is edit mode and takes the Soup's resource name; handleNewSoupMenuItemEvt
			// uses mode 0 with a null name for create mode.
			spWnd.setWndMode(1, soup.getResourceInfoRef().getResourceName());
			spWnd.setSoupPropertiesComponent(spPanel);
			return(spWnd);
        }
        catch (InvalidWndTypeXcp ivxcp) {ivxcp.printStackTrace();}
        catch (WndCreationXcp wxcp) {wxcp.printStackTrace();}
        
        // Reached only when window creation fails; a non-Soup resource has already returned null
        // above.
        return(null);
	    
	}// getWindowWithDisplayedResource()
	
	
    /**
     * This is the main method in which a ResourceWnd containing a resource is
     * loaded.
     * 
     * @param rr ResourceReader which will allow the reading of a resource.  The
     *  ResourceReader can salso be used to get resource information.
	 * @param progressReporter An object that implements the ProgressReporter 
	 * 	interface.  This can be used to keep track of the progress of this 
	 * 	particular request.  This can be null if the client doesn't care.  For
	 * 	example, the module may want to update its progress as a resource is 
	 * 	loaded.  A progress reporter allows this.
	 * @param cmapId A String that contains a string ID of the concept map
	 * 	that this request corresponds to or null if it doesn't.  It can
	 * 	be used, for example, to send a message to a Soup concept map when an
	 * 	event, such as the loading of a new resource, happens.     
	 * @param additionalInfo A Hashtable that can be used to present additional
	 * 	information to the viewer as to the type of resource being loaded.  The
	 * 	content of this hashtable is specific to a particular viewer.   
     * @return A Window containing the resource.  
     */
	@Override
	public ResourceWnd getWindowWithDisplayedResource(ResourceReader rr, 
		ProgressReporter progressReporter, String cmapId, Hashtable additionalInfo)
	{
	    
	    try {
	        ResourceInfo info = rr.getResourceInfo();
	        // Any exception while reading gives null instead of a window, so callers must handle a
	        // null result.
	        return(getWindowWithDisplayedResource(rr.readResource(), info, 
	                progressReporter, cmapId, additionalInfo));	    
		}
	    catch (java.lang.Exception lex) {lex.printStackTrace();}
		return(null);
	    
	}// getWindowWithDisplayedResource()
        
	
   	//------------------------------------------------------------------------
   	// EVENT HANDLERS 
	//------------------------------------------------------------------------	
	
    /**
     * This handles a View Node Selected Event.
     * 
     * @param evt The event that we are to handle.
     * 
     * @exception Exception if an error happens in while handling the event.
     */   
	public void handleViewNodeSelectedEvt(ViewNodeSelectedEvt evt) throws Exception 
	{
	
		// Only non-local nodes enable the menu item; selecting a local node leaves the previous
		// vote and flag as they were.
		if (!evt._isLocal) {					

			// Enable the Soup Folder Browser Window Menu Items
			evt._folderBrowserWnd.setMenuItemEnableVote(this,
			        SOUP_FB_MENU_ITEM, true);
			_soupFBMenuItemEnabled = true;
						
		}
					
	}// handleViewNodeSelectedEvt()
	
	
    /**
     * This handles a View Node Deselected Event.
     * 
     * @param evt The event that we are to handle.
     * 
     * @exception Exception if an error happens in while handling the event.
     */   
	public void handleViewNodeDeselectedEvt(ViewNodeDeselectedEvt evt) throws Exception 
	{
	
	    // Disable the Soup Folder Browser Window Menu Items
	    evt._folderBrowserWnd.setMenuItemEnableVote(this, SOUP_FB_MENU_ITEM,
			false);
		// This flag carries the last selection state to the popup, whose vote is cast only when
		// the popup opens in handlePopupOpeningEvt.
		_soupFBMenuItemEnabled = false;
				
	}// handleViewNodeDeselectedEvt()
		
	
	/**
	 * Copies the folder-browser menu vote onto the popup menu item each time the popup opens, so
	 * both items agree on enablement.
	 */
	public void handlePopupOpeningEvt(PopupOpeningEvt evt)
	{
	
		CorePopup popup = evt._corePopup;
		
		// The type check guards against popups of other containers, although registration is
		// limited to the folder browser popup.
		if (popup.getContainerType().equals(FOLDER_BROWSER_POPUP_WND)) {
			try {
				popup.setMenuItemEnableVote(this, SOUP_FB_POPUP_MENU_ITEM, _soupFBMenuItemEnabled);
			}
			catch (Exception ex) { ex.printStackTrace();}
		}				
		
	}// handlePopupOpeningEvt()


    // Menu item handlers
    public void handleNewSoupMenuItemEvt(MenuItemChosenEvt evt)
    {
        
		// Create a Soup properties panel
		SoupPropertiesPanel spPanel = new SoupPropertiesPanel(_core, this, this);
		
		// Open a Soup properties window (create mode) to host the properties panel
		try {
			SoupPropertiesWnd spWnd = 
	            (SoupPropertiesWnd)_core.createWnd("SoupPropertiesWnd", false);
			// Mode 0 is create mode and has no resource name yet; the panel is built without a
			// Soup, which getSoup supplies later to handleCreateSoup.
			spWnd.setWndMode(0, null);
			spWnd.setSoupPropertiesComponent(spPanel);
			spWnd.setVisible(true);			
        }
        catch (InvalidWndTypeXcp ivxcp) {ivxcp.printStackTrace();}
        catch (WndCreationXcp wxcp) {wxcp.printStackTrace();}
                
    }// handleNewSoupMenuItemEvt()
    
	
	//-----------------------------------------------------------------------
	// SOUP PROPERTIES PANEL HANDLER METHODS
	//-----------------------------------------------------------------------
		
	
	/**
	 * Handles the creation of a new Soup associated with the passed in 
	 * parameters.
	 * 
	 * @param spPanel The SoupPropertiesPanel to associated with the newly 
	 * 	created Soup.
	 */
	@Override
	public void handleCreateSoup(SoupPropertiesPanel spPanel) {
		
		Soup soup = spPanel.getSoup();
		CoreWnd parentWnd = null;
		// The parent is passed on only if it is a CoreWnd; otherwise null is used and no progress
		// dialog is shown while creating.
		if (spPanel.getParentWnd() instanceof CoreWnd)
			parentWnd = (CoreWnd)spPanel.getParentWnd();
			
		// Store updated Soup		
		boolean success = handleCreateSoup(soup, parentWnd);
		// The properties window is destroyed only on success, so on any failure the user keeps the
		// entered data and can retry.
		if (success) {
			// Destroy parent window
			spPanel.destroyParentWnd();		
		}
  
	}// handleCreateSoup()
	
	
    /**
     * Handles the creation of a new Soup from the passed in parameters.
     * 
     * @param soup The temporary Soup object that needs to be converted to a
     * 	"real" Soup.
     * @param parentWnd The CoreWnd that the ProgressDialog should be set
     * 	modal to.  This can be null such that no modal progress dialog will be 
     * 	displayed.
     * @return True if the Soup was successfully created.
     */
    private boolean handleCreateSoup(Soup soup, CoreWnd parentWnd) {

    	// Check if valid parameters are passed in
		if (soup == null)
		    throw new NullPointerException("soup");

		// Progress dialog shown while the soup is saved
		CoreProgressDialog progressDialog = null;
		
		try {
		    
			// First, ask for the IPResourceId of the selected folder
			GetSelectedViewNodeEvt gsvne = new GetSelectedViewNodeEvt(this);
			EventSynchronizer es = new EventSynchronizer(_core, this);
			es.addEventToPost(gsvne);
			es.addExpectedReplyEvent(new GetSelectedViewNodeRepEvt());
			es.setNrExpectedReplies(1);
			es.setTimeout(-1);
			es.go(0, 17);

			// Get the reply
			GetSelectedViewNodeRepEvt gsvnre = 
			    (GetSelectedViewNodeRepEvt)es.getReplyEvent();
			if (gsvnre == null) {
				// Bring up error dialog
				CoreOptionPane.showMessage(parentWnd,
				        _i18n.getString("createSoupErrorTitle"),
						_i18n.getString("createSoupServerErrorMessage"), 
						JOptionPane.ERROR_MESSAGE);
				return(false);						
			}
			
			// Assign the information to the resource information object
			soup.getResourceInfoRef().cacheServerId(gsvnre._serverId);
			// When the selected node is a folder, or carries no parent folder id, its own resource
			// id is the project; otherwise the node is a resource and its containing folder
			// becomes the project.
			if ((gsvnre._folderId == null) || (gsvnre._isFolder))
			    soup.getResourceInfoRef().cacheProjectId(gsvnre._resourceId);
			else
			    soup.getResourceInfoRef().cacheProjectId(gsvnre._folderId);
			ResourceInfo info = soup.getResourceInfoRef();
			
			// The modal progress dialog is shown only when a visible parent exists; with a null or
			// hidden parent progressDialog stays null and the save proceeds without one.
			if ((parentWnd != null) && parentWnd.isShowing()) {
			    String srvConnMsg = _i18n.getString("creatingSoupMessage") + " " + 
			        info.getResourceName();
				progressDialog = new CoreProgressDialog(_i18n.getString("creatingSoupMessage"),
				        srvConnMsg, "", 1, parentWnd, true); 
				progressDialog.showDialog(1, true);
			}
				
			// Send off the save resource event
			SaveResourceEvt sre = new SaveResourceEvt(
		        this, info.getCachedServerId(), 
				info.getCachedProjectId(), info, "guest", // TODO put in real user
				"guest",	// TODO put in real password
		        soup, progressDialog);
			es = new EventSynchronizer(_core, this, sre, new SaveResourceRepEvt(), 
					-1, 1);
			es.go(0, 17);
			// The dialog is closed before the reply is inspected, so every error dialog below
			// appears without the progress dialog on top; setting it to null keeps the catch block
			// from disposing it again.
			if (progressDialog != null) {
				progressDialog.setVisible(false);
				progressDialog.dispose();
				progressDialog = null;
			}
			
			// Get the result
			SaveResourceRepEvt srre = (SaveResourceRepEvt)es.getReplyEvent();
			if (srre == null) {
			    System.out.println("SoupEditorMod::handleCreateSoup: ERROR - " +
					"did not receive reply saving soup");
				// Bring up error dialog
				CoreOptionPane.showMessage(parentWnd,
				        _i18n.getString("createSoupErrorTitle"),
						_i18n.getString("createSoupErrorMessage"), 
						JOptionPane.ERROR_MESSAGE);
				return(false);
			}
			if (srre._exception != null) {
			    GenericXcp xcp = srre._exception;
				String msg = xcp.getErrMsg();
				xcp.printStackTrace();
				// Code 37: a resource with this name already exists
				if ((xcp instanceof ResioXcp) && (xcp.getCode() == 37)) {
					msg = _i18n.getString("duplicateSoupErrorMessage");				    
				}
				else if (msg == null)
					msg = _i18n.getString("createSoupErrorMessage");						    
				CoreOptionPane.showMessage(parentWnd,
				        _i18n.getString("createSoupErrorTitle"),
						msg, 
						JOptionPane.ERROR_MESSAGE);
				return(false);
			}
			
			// Broadcast an add soup event so the Soup FB updates
			ObjectId soupServerId = soup.getResourceInfoRef().getCachedServerId();
			ObjectId soupResId = soup.getResourceInfoRef().getResourceId();
            long soupTimestamp = System.currentTimeMillis();
			SoupCreatedEvt soupCreatedEvt = new SoupCreatedEvt(this, soupServerId,
				soupResId, soupTimestamp);
			_core.postModuleEvt(soupCreatedEvt);

		}
		catch (Exception ex) {
		    if (progressDialog != null) {
				progressDialog.setVisible(false);
				progressDialog.dispose();							    
		    }
		    System.out.println("SoupEditorMod::handleCreateSoup: ERROR - " +
			    "failed to save soup");	
			ex.printStackTrace();

			// Display error dialog
			CoreOptionPane.showMessage(parentWnd,
			        _i18n.getString("createSoupErrorTitle"),
					_i18n.getString("createSoupErrorMessage"), 
					JOptionPane.ERROR_MESSAGE);
			return(false);			
		}
		
		return(true);

    }// handleCreateSoup()
    
	
	/**
	 * Handles the editing of a Soup.
	 * 
	 * @param panel The SoupPropertiesPanel holding the modifications of the 
	 * 	Soup.
	 */
	@Override
	public void handleEditSoup(SoupPropertiesPanel panel) {
		
		// Get the parent window of the panel to use as a parent for any 
		// dialogs that are popped up
		CoreWnd parentWnd = null;
		// A non-CoreWnd parent leaves parentWnd null, and the progress and error dialogs are then
		// created with a null parent.
		if (panel.getParentWnd() instanceof CoreWnd)
			parentWnd = (CoreWnd)panel.getParentWnd();

	    // Create a progress dialog to inform the user of the application of 
		// modifications
		CoreProgressDialog progressDialog = 
		    new CoreProgressDialog(_i18n.getString("applyingModificationsDialogTitle"),
		            _i18n.getString("applyingModificationsDialogMessage"), "", 
		            1, parentWnd, true); 
		progressDialog.showDialog(1, true);
		
		// This Vector is the panel's own list, and successful entries are removed from it below,
		// so after a partial failure the panel holds only the modifications that still failed.
		Vector modifications = panel.getModifications();
        ObjectId soupServerId = panel.getSoupLocationInfo().getServerId();
        ObjectId soupResId = panel.getSoupLocationInfo().getSoupResId();
        SoupUser userPerformingOperation = panel.getSoupOwnerUser();
        ObjectId soupOwnerCmapResId = panel.getSoupOwnerCmapId();
        SoupServiceEvt sse = new SoupServiceEvt(new SoupServiceRepEvt(this), this,
		        soupServerId, soupResId, userPerformingOperation, soupOwnerCmapResId, 
	            progressDialog);        
        sse.addModifications(modifications);

		// Send request to the service
		SoupServiceRepEvt reply = null;
		try {
		    reply = sendRequestToService(sse);
			if (progressDialog != null) {
				progressDialog.setVisible(false);
				progressDialog.dispose();
			}
			// Rethrowing lands in the GenericXcp handler below, which disposes the progress dialog
			// a second time; that repeat is harmless only because setVisible and dispose are
			// repeated on a dialog already closed.
			if (reply._exception != null)
				throw reply._exception;
			
			// Remove any successful modifications from the list of modifications, and
			// create error messages for unsuccessful modifications.
			Vector errMessages = new Vector();
			for (int i = 0; i < modifications.size(); i++) 
			{
			    SoupModification sm = (SoupModification)modifications.get(i);
				SoupModificationConfirmation smc = 
				    reply.getModificationConfirmation(sm.getSequenceNumber());
				// We ignore the PUBLISH_CLAIM error 26, the UNPUBLISH_CLAIM
				// error 4, the ADD_USER error 9 and the REMOVE_USER error 8
				if ((smc._exception != null) &&
					(!smc.getServiceFunction().equalsIgnoreCase("publish_claim") ||
					 (smc._exception.getCode() != 26)) &&
					(!smc.getServiceFunction().equalsIgnoreCase("unpublish_claim") ||
					 (smc._exception.getCode() != 4)) &&
					(!smc.getServiceFunction().equalsIgnoreCase("add_user") ||
					 (smc._exception.getCode() != 9)) &&
					(!smc.getServiceFunction().equalsIgnoreCase("remove_user") ||
					 (smc._exception.getCode() != 8))) {
					// Create error message to display to user
				    errMessages.add(getErrorMessage(sm, smc._exception));
				}
				else {
					// Delete locally the Discussion threads of removed threads,
					// claims and users
					if (sm.getServiceFunction().equalsIgnoreCase("remove_discussion_thread") ||
						sm.getServiceFunction().equalsIgnoreCase("remove_claim") ||
						sm.getServiceFunction().equalsIgnoreCase("unpublish_claim")) {
						SoupDTInfo dtInfo = smc.getSoupDTInfoToDelete();
						if (dtInfo != null)
							SoupUtils.removeDiscussionThread(dtInfo, this, _core);
					}
					if (sm.getServiceFunction().equalsIgnoreCase("remove_user") ||
						sm.getServiceFunction().equalsIgnoreCase("unpublish_cmaps_claims")) {
						ExtVector dtInfos = smc.getSoupDTInfosToDelete();
						if (dtInfos != null) {
						    for (int j = 0; j < dtInfos.size(); j++) {
								SoupUtils.removeDiscussionThread(
								    (SoupDTInfo)dtInfos.elementAt(j), this, _core);   
						    }
						}
					}
				    
				    // Remove the successful modification from the list
				    modifications.remove(sm);
				    // Steps the index back after the removal so the element that shifted into slot
				    // i is not skipped; without it every other confirmed modification would stay
				    // in the list.
				    i--;
				}
			}
			
			// The window is kept open when any modification failed, so the user can see the
			// remaining entries and apply them again.
			if (errMessages.size() > 0) { 
			    // Display the errors to the user
				new ExceptionsDialog(parentWnd, errMessages).showDlg();
				// Do not destroy parent window since not all the user's modifications
				// succeeded
			}
			else {					
				// Destroy parent window
				panel.destroyParentWnd();
			}
			
		}
		catch (GenericXcp xcp) {
		    String msg = xcp.getErrMsg();
			if ((msg == null) || (msg.equalsIgnoreCase(""))) {
				msg = _i18n.getString("saveModificationsErrorMessage");
			}
			CoreOptionPane.showMessage(parentWnd,
			        _i18n.getString("saveModificationsErrorTitle"),
					msg, JOptionPane.ERROR_MESSAGE);
		    System.out.println("SoupEditorMod::handleEditSoup: ERROR - saving soup " +
				xcp.getErrMsg());
			xcp.printStackTrace();
			if (progressDialog != null) {
				progressDialog.setVisible(false);
				progressDialog.dispose();
			}
		}
		
	}// handleEditSoup()		
	

	private String getErrorMessage(SoupModification sm, GenericXcp xcp) {
		
	    if (sm == null)
		    throw new NullPointerException("sm");
	    
		// The empty default is always replaced, since every path, including the final else,
		// assigns message.
		String message = "";
		
		// A null service function throws NullPointerException on the first comparison below.
		String function = sm.getServiceFunction();
		String because = _i18n.getString("because");
		if (function.equalsIgnoreCase("rename_soup")) {
			message = _i18n.getString("changeSoupNameErrorMessage") + " " + 
			        because + " " + xcp.getErrMsg() + ".";
		}
		else if (function.equalsIgnoreCase("change_days_until_soup_expires")) {
			message = _i18n.getString("changeDaysUntilSoupExpiresErrorMessage") + " " + 
			        because + " " + xcp.getErrMsg() + ".";
		}
		else if (function.equalsIgnoreCase("modify_soup_description")) {
			message = _i18n.getString("changeSoupDescriptionErrorMessage") + " " + 
			        because + " " + xcp.getErrMsg() + ".";
		}		
		else if (function.equalsIgnoreCase("change_filter_type")) {
			message = _i18n.getString("changeSoupFilterTypeErrorMessage") + " " + 
			        because + " " + xcp.getErrMsg() + ".";			
		}
		else if (function.equalsIgnoreCase("add_user")) {
			message = _i18n.getString("addUserErrorMessage") + " " + sm.getUserid() + " " +
			        because + " " + xcp.getErrMsg() + ".";
		}
		else if (function.equalsIgnoreCase("remove_user")) {
			message = _i18n.getString("removeUserErrorMessage") + " " + sm.getUserid() + " " +
			        because + " " + xcp.getErrMsg() + ".";
		}
		else if (function.equalsIgnoreCase("change_user_type")) {
			message = _i18n.getString("changeUserTypeErrorMessage") + " " + sm.getUserid() + " " +
			        because + " " + xcp.getErrMsg() + ".";
		}
		else if (function.equalsIgnoreCase("publish_claim")) {
			message = _i18n.getString("addClaimErrorMessage") + " " + sm.getUserid() + " " +
			        because + " " + xcp.getErrMsg() + ".";
		}		
		else if ((function.equalsIgnoreCase("unpublish_claim")) ||
			(function.equalsIgnoreCase("remove_claim"))) {
			message = _i18n.getString("removeClaimErrorMessage") + " " + sm.getClaim() + " " +
			        because + " " + xcp.getErrMsg() + ".";
		}
		else if (function.equalsIgnoreCase("add_discussion_thread")) {
			message = _i18n.getString("addDTErrorMessage") + " " + sm.getClaim() + " " +
			        because + " " + xcp.getErrMsg() + ".";
		}
		else if (function.equalsIgnoreCase("remove_discussion_thread")) {
			message = _i18n.getString("removeDTErrorMessage") + " " + sm.getClaim() + " " +
			        because + " " + xcp.getErrMsg() + ".";
		}
		else if (function.equalsIgnoreCase("change_non_members_join_permission")) {
			message = _i18n.getString("changeNonMembersJoinPermissionErrorMessage") + " " + 
			             because + " " + xcp.getErrMsg() + ".";
		}	
		else if (function.equalsIgnoreCase("change_anonymous_participation_permission")) {
			message = _i18n.getString("changeAnonymousParticipationPermissionErrorMessage") + " " + 
			             because + " " + xcp.getErrMsg() + ".";
		}		
		else if (function.equalsIgnoreCase("change_user_unpublish_claims_permission")) {
			message = _i18n.getString("changeUserUnpublishClaimsPermissionErrorMessage") + " " + 
			             because + " " + xcp.getErrMsg() + ".";
		}
		else if (function.equalsIgnoreCase("change_retain_withdrawn_cmaps_claims_flag")) {
		    message = _i18n.getString("changeRetainWithdrawnCmapsClaimsFlagErrorMessage") + " " + 
	             because + " " + xcp.getErrMsg() + ".";		    
		}
		else {
			// Unrecognised functions show only the raw exception text, which may be null.
			message = xcp.getErrMsg();
		}
	
		return(message);
		
	}// getErrorMessage()
		
	
    /**
     * This is a hook that allows a Soup GUI component to notify
     * the Soup Editor that it has been requested to create a Discussion Thread.
     * 
     * @param topic - The topic of the new Discussion Thread.
     * @param locInfo - The information needed to locate a Soup on the Soup server.
     * @return - The SoupDTInfo object contains information about the Discussion Thread
     * taken from the server.
     */
	@Override
	public SoupDTInfo handleAddDiscussionThread(String topic, SoupLocationInfo locInfo)
			throws GenericXcp
	{

		// Create and display a Discussion Thread locally
		SoupDTInfo dtInfo = SoupUtils.createNewDiscussionThread(topic, locInfo, 
				this, _core);
		// The new thread is created on the server first and only then displayed; an exception from
		// creation propagates to the caller and nothing is displayed.
		SoupUtils.displayDiscussionThread(dtInfo, this, _core, true);
		return (dtInfo);

	}// handleAddDiscussionThread()
	
	
    /**
     * This is a hook that allows a Soup GUI component to notify
     * the Soup Editor that it has been requested to open a Discussion Thread.
     * 
     * @param dtInfo - The information about the Discussion Thread to open.
     */
	@Override
	public void handleOpenDiscussionThread(SoupDTInfo dtInfo)
	{

		// Display the existing Discussion Thread locally
		SoupUtils.displayDiscussionThread(dtInfo, this, _core, false);
		return;

	}// handleOpenDiscussionThread()
	
	
	private SoupPropertiesPanel createSoupPropertiesPanel(Soup soup) {
		
		// -1 is passed to the panel when the Soup is not set to expire; an expiring Soup takes the
		// count from the server, or 0 if that request fails.
		int daysUntilSoupExpires = -1;
		
		// This makes a blocking service call, so building a panel for an expiring Soup waits on
		// the server reply.
		if (soup.isSoupSetToExpire()) {
			// Get location of Soup
			ObjectId serverId = soup.getResourceInfoRef().getCachedServerId();
			ObjectId projectId = soup.getResourceInfoRef().getCachedProjectId();
			ObjectId soupResId = soup.getResourceInfoRef().getResourceId();
			SoupLocationInfo locInfo = new SoupLocationInfo(
				serverId, projectId, soupResId);
			// Send GetActualDaysUntilSoupExpires modification to the server
			daysUntilSoupExpires = 
					getActualDaysUntilSoupExpires(soup.getSoupOwnerUser(), 
						soup.getSoupOwnerCmapResId(), locInfo);						
		}
		
		// Create a Soup properties panel to display properties of Soup
		SoupPropertiesPanel spPanel = new SoupPropertiesPanel(_core, 
				this, this, soup, daysUntilSoupExpires);
		
		return(spPanel);
		
	}// createSoupPropertiesPanel() 
	
	
	private int getActualDaysUntilSoupExpires(
				SoupUser userPerformingOperation, ObjectId soupOwnerCmapResId, 
				SoupLocationInfo locInfo) {

		try {
			// Send the event to the appropriate Soup Service
			SoupServiceEvt sse = new SoupServiceEvt(new SoupServiceRepEvt(this), this,
					locInfo.getServerId(), locInfo.getSoupResId(), userPerformingOperation,
					soupOwnerCmapResId, null);
			
			SoupModification sm = new SoupModification();
			sm.setGetActualDaysUntilSoupExpiresModification();
			sse.addModification(sm);
			
			// The reply's default confirmation supplies the day count; on any GenericXcp the
			// method returns 0 instead of the -1 used when the Soup is not set to expire.
			SoupServiceRepEvt ssre = sendRequestToService(sse);
			return(ssre.getDefaultModificationConfirmation().getDaysUntilSoupExpires());
		}
		catch (GenericXcp xcp) {
			xcp.printStackTrace();
		}
		
		return(0);
		
	}// getActualDaysUntilSoupExpires()
	

    /**
     * Allows this entity to easily post a request event to the appropriate
     * soup service.
     * 
     * @param serviceEvt The request event to post to the appropriate service.
     * @exception SoupXcp if anything goes wrong.
     */	
    @Override
    public SoupServiceRepEvt sendRequestToService(ServiceRequestEvt serviceEvt)
        throws GenericXcp
    {
        
		try {
			EventSynchronizer es = new EventSynchronizer(_core, this);
			es.reset();
			es.addEventToPost(serviceEvt);
			es.addExpectedReplyEvent(new SoupServiceRepEvt());
			es.setNrExpectedReplies(1);
			es.setTimeout(-1);
			// Called with a negative timeout, this waits for the single reply with no time limit,
			// so the calling thread blocks until the service answers.
			es.go(0, 17);
			
			SoupServiceRepEvt serviceRepEvt = (SoupServiceRepEvt)es.getReplyEvent();
			// A null reply becomes SoupXcp 29, the same code used for NoReplyEvtXcp, so callers
			// see one code for "no reply" whichever way it arose.
			if (serviceRepEvt == null) // No reply
				throw new SoupXcp(29);
			else if (serviceRepEvt._exception != null)
				throw serviceRepEvt._exception;
			return(serviceRepEvt);
        }
		catch (core.exception.InvalidParameterXcp pxcp) {
			throw new SoupXcp(28, pxcp);
		}
		catch (NoReplyEvtXcp nxcp) {
			throw new SoupXcp(29, nxcp);
		}
		catch (SoupXcp sxcp) {
			int code = sxcp.getCode();
			// Soup codes 22 and 23 are both reported to the caller as code 33, with the original
			// exception as cause; all other SoupXcp codes pass through unchanged.
			if ((code == 22) ||
				(code == 23))
				throw new SoupXcp(33, sxcp);
			else
				throw sxcp;
		}
        
	}// sendRequestToService()
    
    
	public CMapSettings getCMapSettings() {
		
		return (_cmapSettings);
		
	}// getCMapSettings()	

}// SoupEditorMod
