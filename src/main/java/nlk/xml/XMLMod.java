/*
 * Adds XML import and export of concept maps to a host core. The core calls initialize first to
 * store the Core reference, then addMenus and addEvtHandlers to place an Import XML item on the
 * folder browser window menu and popup, and an Export XML item on the map window, routing each
 * choice to hndlImportXML or hndlExportXML. Export asks for a target file and writes the focused
 * map with an XTM or XCM marshaller, picked by the active file filter. Import asks for a file,
 * loadMapFromFile tries XTM and then XCM, and displayConceptMapInNewWindow gives the map a new
 * resource id and posts an event asking for it to be shown. The static _lastSaveDirectory is
 * shared by both dialogs, and view node selection events vote the import item on or off.
 */
package nlk.xml;

import core.base.Core;
import core.base.CoreWnd;
import core.base.MenuItemParams;
import core.base.MenuParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.MenuItemEvt;
import core.exception.InvalidWndTypeXcp;
import core.util.CoreOptionPane;
import core.util.EventSynchronizer;
import core.util.I18N;
import core.util.SysUtils;

import java.awt.event.KeyEvent;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import nlk.base.ConceptMap;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.cmap.CMapWnd;
import nlk.event.folderBrowser.ViewNodeDeselectedEvt;
import nlk.event.folderBrowser.ViewNodeSelectedEvt;
import nlk.event.resourceManager.GetLocalInfoEvt;
import nlk.event.resourceManager.GetLocalInfoRepEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_Res_ResInfoEvt;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.VersionMismatchXcp;
import nlk.util.CMapComponent;
import nlk.util.CMapComponentWndInterface;
import nlk.util.DefaultGraphicalRepresentationMaker;
import nlk.util.JFileChooserPlus;
import nlk.util.resourceChoosers.EditLinkDialog;
import nlk.util.xml.ConceptMapMarshaller;
import nlk.util.xml.ConceptMapUnmarshaller;
import nlk.util.xml.xcm.XCMConceptMapMarshaller;
import nlk.util.xml.xcm.XCMConceptMapUnmarshaller;
import nlk.util.xml.xtm.XTMConceptMapMarshaller;
import nlk.util.xml.xtm.XTMConceptMapUnmarshaller;

/**
 * This module saves a CMap to or loads a CMap from an XML file
 */
public final class XMLMod implements Module{

	/**
	 * Set only by initialize; the menu, handler and display methods all use it, so initialize must
	 * run before addMenus, addEvtHandlers or any handler.
	 */
	protected Core _core;
	/**
	 * Passed to XMLResourceHandler and DefaultGraphicalRepresentationMaker as the owning module.
	 */
	protected XMLMod _thisModule = this;//a handle to this module for passing to helper objects
	/**
	 * Supplies the localized menu labels, dialog titles and messages used throughout this module.
	 */
	private I18N _i18N = new I18N("nlk.xml.encodings.XMLMod");
        
        //Makes FileChoosers save where they were last saved by default - NOTE: this is a static var so may be shared by multiple instances of this module
        protected static File _lastSaveDirectory = null;

	/**
	 * Returned by getName.
	 */
	private static final String MODULE_NAME = 
		"XML Save/Load Module";
	
	private static final String VERSION = "$Revision: 1.42 $";
	
	/**
	 * Returned by getDescription.
	 */
	private static final String DESCRIPTION =
		"This module saves/loads CMaps in XML format.";
	
	private static final String AUTHOR_EMAIL_ADDRESS = "contact@maps.example";
	
	//NOTE: if these strings are changed, also change where they are referenced accordingly
	private static final String XCM_FILETYPE = "XCM 3.0 Format";
	/**
	 * Export chooses XTM or XCM marshalling by comparing the active filter's description with
	 * these strings, and both dialogs preselect the XCM filter.
	 */
	private static final String XTM_FILETYPE = "XTM 1.0 Format";
        /**
         * Both filters share this single extension list, so the extension alone never tells the
         * two formats apart.
         */
        private static final String[] XML_FILEEXT = {".xml"};

        
	/**
	 * Only stores the core; menus and event handlers are registered later by addMenus and
	 * addEvtHandlers.
	 */
	public void initialize(Core core) throws Exception{
		_core = core;
	}

	/**
	 * This module registers no data source types, and registerPopupTypes likewise registers
	 * nothing.
	 */
	public void registerDSTypes() throws Exception{
	}

	
	public void registerPopupTypes() throws Exception{
	}

	
	/**
	 * The MenuItemParams built for the File/Import item is reused for the popup Import item, so
	 * both entries share the same label, position and mnemonic.
	 */
	public void addMenus() throws Exception{
            MenuParams mp;
            MenuItemParams mip;
            
            //---File/Import Menu---
            mp = new MenuParams( _i18N.getString("importMenu"),
                                          8000, KeyEvent.VK_M);
            _core.addWndMenu(this, "FolderBrowserWnd", "File/Import", mp);

            mip = new MenuItemParams( _i18N.getString("xmlImportMenuItem"),
                                               500, KeyEvent.VK_X);
            _core.addWndMenuItem(this, "FolderBrowserWnd", "File/Import/ImportXML", mip);
            // Enrolls the import item in enable voting, so its state follows the votes cast by the
            // two view node handlers below.
            _core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "File/Import/ImportXML",true);

            //---Popup Menu---
            mp = new MenuParams( _i18N.getString("importMenu"),
                                                         7500, KeyEvent.VK_M);
            _core.addPopupMenu(this, "FolderBrowserWndPopup", "Import", mp);
            // The popup gets the same item parameters as the window menu item registered above.
            _core.addPopupMenuItem(this, "FolderBrowserWndPopup", "Import/ImportXML", mip);
            
            //---File/Export Menu---
            mip = new MenuItemParams( _i18N.getString("xmlExportMenuItem"),
                                               1200, KeyEvent.VK_X );
            // The export item goes only on CMapWnd and takes no part in enable voting.
            _core.addWndMenuItem(this, "CMapWnd", "File/Export/ExportXML", mip);
	}

	/**
	 * Handle enabling ImportXML menu item
	 */
        public synchronized void handleViewNodeSelectedEvt(ViewNodeSelectedEvt evt) throws Exception{
            // A selected view node votes the import item on for the window carried by the event.
            evt._folderBrowserWnd.setMenuItemEnableVote(this, "File/Import/ImportXML",true);
        }
        /**
         * Handle disabling ImportXML menu item
         */
        public synchronized void handleViewNodeDeselectedEvt(ViewNodeDeselectedEvt evt) throws Exception{
            // Deselecting the node changes this module's vote for that window to off.
            evt._folderBrowserWnd.setMenuItemEnableVote(this, "File/Import/ImportXML",false);
        }

	/**
	 * Handler names are passed as strings, so they must match the public method names in this
	 * class exactly.
	 */
	public void addEvtHandlers() throws Exception{
		final String logPrefix = "XMLMod::addEvtHandlers: ";

		_core.registerForWndMenuItemEvt(this, "CMapWnd", "File/Export/ExportXML",
                                                new MenuItemChosenEvt(), this, 
                                                "hndlExportXML", 18);

		_core.registerForWndMenuItemEvt(this, "FolderBrowserWnd", "File/Import/ImportXML",
                                                new MenuItemChosenEvt(), this,
                                                "hndlImportXML", 18);
		// The popup item goes to the same import handler as the window menu item.
		_core.registerForPopupMenuItemEvt(this, "FolderBrowserWndPopup", "Import/ImportXML",
                                                  new MenuItemChosenEvt(), this,
                                                  "hndlImportXML", 18);
                
		//handle ImportXML menu item enabling
                _core.registerForModuleEvt(this, new ViewNodeDeselectedEvt(), this, "handleViewNodeDeselectedEvt", 17);
                // Both vote handlers are synchronized on this instance, so their votes are not
                // interleaved.
                _core.registerForModuleEvt(this, new ViewNodeSelectedEvt(), this, "handleViewNodeSelectedEvt", 17);
	}
        
    /**
     * Returns the file type corresponding to the supplied file extension,
     * or null if there is no module supported for the file type.
     *
     * @param fileExt
     * @return the file type, or null
     */        
    public String typeOfFile( String fileExt ) {
        // Returns the extension itself as the type, so "notes.xml" gives ".xml".
        String filetype = null;
        
        // The match is case-sensitive, so "NOTES.XML" gives null, and a null argument throws
        // NullPointerException.
        if( fileExt.endsWith(".xml") ) {
            filetype = ".xml";
        }
        return filetype;
    }

	public void hndlExportXML(MenuItemEvt evt){
            // The event's container is also cast to CMapComponentWndInterface and CMapWnd below,
            // so this handler needs to be triggered from a map window.
            CoreWnd menuContainer = (CoreWnd) evt.menuContainer;

            SysUtils.HandlePossibleJFileChooserBug();

            // Overriding approveSelection keeps the dialog open until the overwrite answer and the
            // name checks allow the file.
            JFileChooser fileDialog = new JFileChooserPlus() {
                public void approveSelection() {
                    //confirm overwriting and check the name before accepting
                    int response = 0;
                    File theFile;

                    I18N i18nS = new I18N("nlk.util.resourceChoosers.encodings.SaveCMapDialog");
                    String fileName;
                    theFile = this.getSelectedFile();
                    fileName = theFile.getPath();
                    // The lower-case test keeps "Map.XML" unchanged but turns "map" into
                    // "map.xml".
                    if (!fileName.toLowerCase().endsWith(".xml")) {
                       fileName += ".xml";
                       theFile = new File(fileName);
                    }
                    
                    // Existence is checked on the name with the extension added, so the prompt
                    // concerns the file that will actually be written.
                    if(theFile.exists()){
                        //asks for overwrite confirmation
                        response = CoreOptionPane.showConfirmDialog(null,
                                                                    i18nS.getString("OverWriteMsg"));
                        //any answer other than yes means not overwriting the file
                        if(response != JOptionPane.YES_OPTION){
                            // Returning without calling super leaves the chooser open for another
                            // choice.
                            return;  // for continue in the dialog
                        }
                    }

                    // A missing parent directory or a name that EditLinkDialog rejects shows the
                    // invalid name message, and setting response to CANCEL_OPTION blocks approval.
                    if(!theFile.getParentFile().exists() || 
                       !EditLinkDialog.isResourceNameValid(theFile.getName())) {
                        CoreOptionPane.showMessageDialog(null, i18nS.getString("ErrMsgNameContainsInvalidChar", new String[] { EditLinkDialog.getInvalidCharacterStringForDisplay() }), i18nS.getString("ErrMsgInvalidName"), JOptionPane.ERROR_MESSAGE);
                        response = JOptionPane.CANCEL_OPTION;
                    }
                    // The chooser only closes with APPROVE_OPTION when response is still YES.
                    if (response == JOptionPane.YES_OPTION){
                        super.approveSelection();
                    }
                }
            };
        
            // On the first use the shared directory is null, and JFileChooser then opens in its
            // default directory.
            fileDialog.setCurrentDirectory(this._lastSaveDirectory);

            XMLFileFilter xcmFilter = new XMLFileFilter( XCM_FILETYPE, XML_FILEEXT );
            XMLFileFilter xtmFilter = new XMLFileFilter( XTM_FILETYPE, XML_FILEEXT );
            // Both filters accept the same files; they differ only in description, which sets the
            // output format.
            fileDialog.addChoosableFileFilter(xcmFilter);
            fileDialog.addChoosableFileFilter(xtmFilter);
            
            String title = _i18N.getString("exportDlgTitle");
            fileDialog.setDialogTitle(title);
            fileDialog.setFileSelectionMode(JFileChooser.FILES_ONLY);
            // With the all-files filter off, the active filter is one of the two format filters,
            // whose description decides the marshaller.
            fileDialog.setAcceptAllFileFilterUsed(false);
            fileDialog.setMultiSelectionEnabled(false);
            fileDialog.setFileView(new XMLFileView());
            // XCM is the format selected by default.
            fileDialog.setFileFilter(xcmFilter);

            CMapComponent cmap;
            // The focused map component also serves as the parent of the save dialog.
            cmap = ((CMapComponentWndInterface)(evt.menuContainer)).getCMapComponentInFocus();
            cmap.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef().getResourceName();
            // The suggested file name is the window title with characters invalid in resource
            // names cleaned up.
            String resName = EditLinkDialog.cleanupInvalidResourceName(menuContainer.getTitle());
            fileDialog.setSelectedFile(new File(resName)); 

            File saveFile = null;
            // The dialog is shown on the Swing thread and its return code is compared with
            // APPROVE_OPTION.
            int returnValue = JFileChooserPlus.showSaveDialog_onSwingThread(fileDialog, cmap);
            if (returnValue == fileDialog.APPROVE_OPTION) {
                saveFile = fileDialog.getSelectedFile();
            }
            
            
            // Cancelling leaves saveFile null, so nothing is written and only a log line is
            // printed.
            if (saveFile != null && saveFile.getPath() != null) {
                // The directory is remembered before writing, so a failed write still updates it.
                _lastSaveDirectory = saveFile.getParentFile();
                    

                String fileName;
                fileName = saveFile.getPath();
                // approveSelection never stores its adjusted file back in the chooser, so the same
                // extension rule is applied again here.
                if (!fileName.toLowerCase().endsWith(".xml")) {
                   fileName += ".xml";
                   saveFile = new File(fileName);
                }


                ConceptMap cm = null;
                try {
                 // If the map cannot be read, the error is shown and execution continues to the
                 // write step.
                 cm = ((CMapWnd) evt.menuContainer).getCMapComponentInFocus().getGraphicalConceptMapRef().getConceptMapRef();
             } catch (Exception exc) {
                 exc.printStackTrace();
                 CoreOptionPane.showMessageDialog(menuContainer.getDialogParentFrame(), 
                                                _i18N.getString("exportReadError"), _i18N.getString("exportErrorShort"), 
                                                JOptionPane.ERROR_MESSAGE);
             }
                ConceptMapMarshaller cmm = null;
                try {
                   // Opening the stream creates the target file or truncates an existing one.
                   FileOutputStream fos = new FileOutputStream(saveFile);
                   BufferedOutputStream bos = new BufferedOutputStream(fos);

                   // Each marshaller gets a resource handler for the target directory and file
                   // name; XTM gets true as the final flag and XCM gets false, matching the flags
                   // used for the unmarshallers in loadMapFromFile.
                   if (fileDialog.getFileFilter() != null &&
                       fileDialog.getFileFilter().getDescription().equals(XTM_FILETYPE)) {
                      cmm = new XTMConceptMapMarshaller(new XMLResourceHandler(_core, _thisModule, saveFile.getParent(),saveFile.getName(), true));
                   } 
                   else if (fileDialog.getFileFilter() != null &&
                              fileDialog.getFileFilter().getDescription().equals(XCM_FILETYPE)) {
                     cmm = new XCMConceptMapMarshaller(new XMLResourceHandler(_core, _thisModule, saveFile.getParent(),saveFile.getName(), false));
                   }
                   cmm.marshall(cm, bos);
                   // Flushing moves the buffered bytes into fos, because only fos is closed
                   // afterwards.
                   bos.flush();
                   // An XTM export shows an extra warning before the success message.
                   if (fileDialog.getFileFilter().getDescription().equals(XTM_FILETYPE))
                   {
                       CoreOptionPane.showMessageDialog(menuContainer.getDialogParentFrame(), 
                                                        _i18N.getString("xtmFormatWarning"), 
                                                        _i18N.getString("exportWarningShort"), 
                                                        JOptionPane.WARNING_MESSAGE);
                   }
                   fos.close();
                    System.out.println("XMLMod: Exported CMap as " + fileDialog.getFileFilter().getDescription() + " to: " + saveFile.getAbsoluteFile());
                    String params[] = new String[1];
                 // The success message is filled with the window title, not the file name.
                 params[0] = menuContainer.getTitle();
                       CoreOptionPane.showMessageDialog(menuContainer.getDialogParentFrame(), 
                                                        _i18N.getString("exportDone", params), 
                                                        _i18N.getString("exportSuccessDlgTitle"), 
                                                        JOptionPane.INFORMATION_MESSAGE);
                    
                } catch (Exception exc) {
                      exc.printStackTrace();
                      CoreOptionPane.showMessageDialog(menuContainer.getDialogParentFrame(), 
                                                       _i18N.getString("exportWriteError"), 
                                                      _i18N.getString("exportErrorShort"), 
                                                      JOptionPane.ERROR_MESSAGE);
                } 
            } else {
               // Reached when the dialog is cancelled or closed.
               System.out.println("XMLMod: File selected was null.");
            }
	}
	
	/**
	 * hndlImportXML - importing the XML file
	 */
	public void hndlImportXML(MenuItemEvt evt){
            // Import path: pick a file, parse it with loadMapFromFile, then hand the map and a
            // title taken from the file name to displayConceptMapInNewWindow.
            SysUtils.HandlePossibleJFileChooserBug();

            // A plain chooser is used here because opening a file needs no overwrite or name
            // checks.
            JFileChooser fileDialog = new JFileChooser();
            fileDialog.setDialogType(fileDialog.OPEN_DIALOG);
            fileDialog.setFileSelectionMode(JFileChooser.FILES_ONLY);
            fileDialog.setAcceptAllFileFilterUsed(false);
            fileDialog.setCurrentDirectory(this._lastSaveDirectory);

            XMLFileFilter xcmFilter = new XMLFileFilter( XCM_FILETYPE, XML_FILEEXT );
            XMLFileFilter xtmFilter = new XMLFileFilter( XTM_FILETYPE, XML_FILEEXT );
            // The chosen filter only shapes the file listing; loadMapFromFile tries XTM first
            // whichever filter is selected.
            fileDialog.addChoosableFileFilter(xtmFilter);
            fileDialog.addChoosableFileFilter(xcmFilter);
            fileDialog.setFileFilter(xcmFilter);
            // Pre-fills the name field with a pattern rather than a real file.
            fileDialog.setSelectedFile(new File("*.xml"));
            fileDialog.setFileView(new XMLFileView());
            CoreWnd wnd = null;
            try {
                // The first FolderBrowserWnd parents the dialog; if the core rejects that window
                // type, a new CoreWnd built on the core is used instead.
                wnd = (CoreWnd) _core.getAllWndInstances("FolderBrowserWnd").
                   nextElement();
            } catch (InvalidWndTypeXcp e) {
               wnd = new CoreWnd(_core);
            }
            
            String title = _i18N.getString("importDlgTitle");
            fileDialog.setDialogTitle(title);
            // The approve button carries the localized import label instead of the default open
            // label.
            int returnVal = JFileChooserPlus.showDialog_onSwingThread(fileDialog, 
                                                                      wnd.getContentPane(), 
                                                                      _i18N.getString("importButtonLabel"));
            File selectedFile = null;
            if (returnVal == fileDialog.APPROVE_OPTION)
            {
               selectedFile = fileDialog.getSelectedFile();
               System.out.println("XMLMod: File selected to import: "
                  + fileDialog.getSelectedFile().getPath());
               //handle the file
               if (selectedFile.getPath() == null)
                  System.out.println("File name or directory is null");
               else
               {
                  // Updates the directory shared with the export dialog.
                  _lastSaveDirectory = selectedFile.getParentFile();
               
                  ConceptMap cm = null;
                  // A null result means the file could not be opened or parsed; the user has
                  // already seen an error dialog in those cases.
                  cm = loadMapFromFile(selectedFile);
                  

                  if (cm != null) {
                     System.out.println("XMLMod: Successfully retrieved cmap from XML.");
                     
                     String name = selectedFile.getName();
                     // Removes only the last extension, so "biology.v2.xml" becomes "biology.v2",
                     // while the > 0 test keeps a name like ".xml" whole.
                     if(name.lastIndexOf('.') > 0){
                         name = name.substring(0, name.lastIndexOf('.'));
                     }
                     displayConceptMapInNewWindow(name, cm);
                  } else /* cm is null */ {
                     System.out.println("XMLMod: " + "loadMapFromFile returned a null cmap!");
                  }
               }
            }
    }
    
    /**
     * Loads a ConceptMap from the given file, trying the XTM format first
     * and falling back to the XCM format.
     */
    public ConceptMap loadMapFromFile(File file) {
        final String logPrefix = "XMLMod::loadMapFromFile: ";
        
        // Stays null if the file cannot be opened; otherwise it holds the XTM result, or the XCM
        // result after a fallback.
        ConceptMap cm = null;
        FileInputStream fis = null;   
        try{
            // A missing file shows an error and leaves fis null, which skips all parsing.
            fis = new FileInputStream(file);
        }
        catch(FileNotFoundException e){
            e.printStackTrace();
            CoreOptionPane.showMessageDialog(null,
                                             _i18N.getString("importFileNotFound"),
                                             _i18N.getString("importError"),
                                             JOptionPane.ERROR_MESSAGE);
        }
        if(fis != null){

            ConceptMapUnmarshaller cmu = null;
            try{
                // The XTM attempt comes first; on success a default graphical representation is
                // added, which the XCM path does not do.
                cmu = new XTMConceptMapUnmarshaller(new XMLResourceHandler(_core,
                                                                           _thisModule,//a handle to this XMLMod
                                                                           file.getParent(),
                                                                           file.getName(),
                                                                           true) );
                System.out.println(logPrefix + "Using XTMConceptMapUnmarshaller cmu == " + cmu);
                cm = cmu.unmarshall(fis);
                System.out.println(logPrefix + "cmu.unmarshall returned ConceptMap cm == " + cm);

                if (cm != null) {
                    DefaultGraphicalRepresentationMaker.
                            addDefaultGraphicalRepresentation(cm, true, _core, _thisModule);
                }else{
                    System.out.println(logPrefix + "ERROR: cm == null!");
                }
            }
            catch (Exception e1) {
                // Any exception from the XTM attempt, including one from adding the graphical
                // representation, leads here; the stream is closed and reopened because the first
                // parse may have read part of it.
                try {
                    fis.close();
                }
                catch (IOException exc) {
                    exc.printStackTrace();
                }
                // retry with the XCM format
                try {
                    // A fresh stream makes the XCM parse start at the beginning of the file.
                    fis = new FileInputStream(file);
                    
                    System.out.println("XMLMod: Error loading XTM - will try to load XCM version.");
                    cmu = new XCMConceptMapUnmarshaller(new XMLResourceHandler(_core, 
                                                                               _thisModule,//a handle to this XMLMod 
                                                                               file.getParent(),
                                                                               file.getName(),
                                                                               false));
                    // If this parse also fails, the catch below shows a format error dialog.
                    cm = cmu.unmarshall(fis);                                                         
                }
                catch(Exception e){
                    e.printStackTrace();
                    CoreOptionPane.showMessageDialog(null,
                            _i18N.getString("importFileFormatError"),
                            _i18N.getString("importErrorShort"),
                            JOptionPane.ERROR_MESSAGE);
                }
            }
            // Closes whichever stream is current: the original after XTM succeeds, or the reopened
            // one after the fallback.
            try {
              fis.close();
            } catch (IOException e) {
              e.printStackTrace(); 
            }
         
        }
        System.out.println(logPrefix + "returning cm == " + cm);
      return cm;
    }// loadMapFromFile


        
    /**
     *
     * @param title to appear on the title bar of the window
     * @param cm - the ConceptMap to show in a new window
     */
    public void displayConceptMapInNewWindow(String title, ConceptMap cm){
        // Prepares the map's resource info, attaches project and server ids from the local info
        // reply, and asks other modules to show the map by posting an event.
        final String logPrefix = "XMLMod::playConceptMapInNewWindow: ";

        System.out.println(logPrefix + "ConceptMap cm == " + cm);

        // These placeholder values are used only when the map has no resource info of its own.
        String description = null;
        description = "Description";
        String NEW_AND_UNUSED_SERVERNAME_MARKER = "Owner";
        String creator = "Creator";
        ResourceInfo resourceInfo = cm.getResourceInfoRef();
        // A map without resource info gets a new one with the given title and the x-cmap MIME
        // type; an existing one is refreshed by updateTransients, and its failures are only
        // logged.
        if(resourceInfo == null){
            resourceInfo = new ResourceInfo(cm, title, description, NEW_AND_UNUSED_SERVERNAME_MARKER, creator, new MIMEType("x-cmap", "x-storable"));
        }
        else{
            try {
                resourceInfo.updateTransients();
            }
            catch (IncompatibleVersionXcp ex1) {
              ex1.printStackTrace();
            }
            catch (EssentialFieldMissingXcp ex1) {
              ex1.printStackTrace();
            }
            catch (VersionMismatchXcp ex) {
                ex.printStackTrace();
            }
        }
        //assign a new resource id
        resourceInfo.setNewResourceId(new ObjectId());
        // Sets the transient SAVED_ONCE to 0 and MAP_MODIFIED to 1 before the map is shown.
        resourceInfo.putTrans("SAVED_ONCE", new Integer(0));
        resourceInfo.putTrans("MAP_MODIFIED", new Integer(1));


        GetLocalInfoRepEvt getLocalInfoRepEvt = null;
        try {
            GetLocalInfoEvt getLocalInfoEvt = new GetLocalInfoEvt(this);
            // Posts one GetLocalInfoEvt and waits for exactly one GetLocalInfoRepEvt reply; any
            // exception is logged and leaves the reply null.
            EventSynchronizer synchronizer = new EventSynchronizer(_core, this);
            synchronizer.addEventToPost(getLocalInfoEvt);
            synchronizer.addExpectedReplyEvent(new GetLocalInfoRepEvt());
            synchronizer.setNrExpectedReplies(1);
            synchronizer.setTimeout(-1);
            synchronizer.go(0, 17);
            getLocalInfoRepEvt = (GetLocalInfoRepEvt) synchronizer.getReplyEvent();
        }
        catch (Exception exc) {
            exc.printStackTrace();
        }
        //if in error - ignore and go on
        ObjectId projId = null;
        ObjectId servId = null;
        // Without a reply, or with a reply that carries an exception, both ids stay null and null
        // values are cached.
        if(getLocalInfoRepEvt != null && getLocalInfoRepEvt._exception == null){
            projId = getLocalInfoRepEvt._resourceInfo.getCachedServerId();
            servId = getLocalInfoRepEvt._resourceInfo.getResourceId();
        }//else ignore - no project
        try {
            resourceInfo.cacheServerId(projId);
            resourceInfo.cacheProjectId(servId);
        } catch (Exception exc) {
            exc.printStackTrace();
        }


        //make sure cm has link to resInfo
        cm.setResourceInfoRef(resourceInfo);

        System.out.println(logPrefix + "Posting a new ShowResourceInWnd_Res_ResInfoEvt");
            // The event carries both the map and its info; a failure while posting it shows a
            // display error.
            ShowResourceInWnd_Res_ResInfoEvt evt = new ShowResourceInWnd_Res_ResInfoEvt(this);
            evt.resource = cm;
            evt.resInfo = resourceInfo;
            try {
               _core.postModuleEvt(evt);
               System.out.println(logPrefix + "No exceptions after posting a new ShowResourceInWnd_Res_ResInfoEvt");
            }
           catch (Exception exc) {
               exc.printStackTrace();
               CoreOptionPane.showMessageDialog(null,
                                                _i18N.getString("importDisplayError"),
                                                _i18N.getString("displayErrorShort"),
                                                JOptionPane.ERROR_MESSAGE);
        
           }
    }


	public void addDSInstances() throws Exception{
	}


	public void getFromCore() throws Exception{
	}


	public void initCompleted(){
            // not using this ...
 	}

    /**
     * Gets the name of this Module.
     *
     * @return  the Name of this Module
     */
	public String getName() {
		return MODULE_NAME;
	}

    /**
     * Gets the version of this Module.
     *
     * @return  the Version of this Module
     */
	public String getVersion() {
		return VERSION;
	}

    /**
     * Gets the description of this Module.
     *
     * @return  the Description of this Module
     */
	public String getDescription() {
		return DESCRIPTION;
	}

    /**
     * Gets the return value of okToTerminate for this Module.
     *
     * @return  "true" if okToTerminate
     */
	public boolean okToTerminate() {
		// Termination is never blocked, since this module holds no unsaved state.
		return true;
	}

	public void preliminaryCleanup() throws Exception{
	}
	
	public void finalCleanup(){
	}

	public String getAuthorAddress(){
	    return AUTHOR_EMAIL_ADDRESS;
	}
}
