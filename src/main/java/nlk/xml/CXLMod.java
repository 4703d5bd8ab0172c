package nlk.xml;

import core.base.Core;
import core.base.CoreWnd;
import core.base.MenuItemParams;
import core.base.MenuParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.MenuItemEvt;
import core.exception.EvtHandlersFailedXcp;
import core.exception.InvalidParameterXcp;
import core.exception.InvalidWndTypeXcp;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.EventSynchronizer;
import core.util.I18N;
import core.util.SysUtils;

import edu.uwf.ds.graph.AutolayoutParameters;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Enumeration;
import java.util.Hashtable;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;

import nlk.base.ConceptMap;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.cmap.CMapWnd;
import nlk.event.autolayout.AutolayoutReqEvt;
import nlk.event.folderBrowser.ViewNodeDeselectedEvt;
import nlk.event.folderBrowser.ViewNodeSelectedEvt;
import nlk.event.resourceManager.GetLocalInfoEvt;
import nlk.event.resourceManager.GetLocalInfoRepEvt;
import nlk.event.resourceViewerFactory.ResourceWndShownEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_Res_ResInfoEvt;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.VersionMismatchXcp;
import nlk.util.CMapComponent;
import nlk.util.CMapComponentWndInterface;
import nlk.util.JFileChooserPlus;
import nlk.util.resourceChoosers.EditLinkDialog;

import org.xml.sax.SAXException;

public class CXLMod implements Module {

    protected Core _core;
    protected CXLMod _thisModule = this;
    private I18N _i18N = new I18N("nlk.xml.encodings.CXLMod");
    /**
     * Static, so import and export in every instance share the last folder; while null, the
     * choosers open in their default folder.
     */
    protected static File _lastSaveDirectory = null;
    private static final String MODULE_NAME = "CXL Save/Load Module";
    private static final String VERSION = "$Revision: 1.9 $";
    private static final String DESCRIPTION = "This module saves/loads CMaps in CXL format.";
    private static final String AUTHOR_EMAIL_ADDRESS = "support@vendor.example";

    //file extensions (and descriptions when appropriate) for the save file types
    private static final String CXL_FILETYPE = "CXL 1.0 Format";
    private static final String CXL_FILETYPE2 = "CXL 1.0 Format (Separate Images)";
    private static final String [] CXL_FILEEXTS = new String [] {".cxl"};




    /**
     * Performs any actions required before Core issues commands
     * to this module.
     * @param core A Core reference.
     */
    public void initialize(Core core)
            throws Exception {
        this._core = core;
    }

    /**
     * Registers the DataStoreComp types provided by this module.
     */
    public void registerDSTypes() throws Exception {
    }

    /**
     * Registers Popup Types needed by this module.
     */
    public void registerPopupTypes() throws Exception {
    }

    /**
     * Add Wnd Menu Items created by this module.
     */
    public void addMenus() throws Exception {

        /* add import menu item for FolderBrowserWnd */
        MenuParams mParams = new MenuParams(_i18N.getString("importMenu"),
                                            8000,
                                            'M');
        _core.addWndMenu(this, "FolderBrowserWnd", "File/Import", mParams);

        MenuItemParams miParams =
                new MenuItemParams(_i18N.getString("xmlImportMenuItem"), 499, 'X');
        _core.addWndMenuItem(
            this, "FolderBrowserWnd", "File/Import/ImportCXL", miParams);
        // Import starts enabled and is then toggled by the node selection handlers below.
        _core.registerForWndMenuItemEnableVoting(
            this, "FolderBrowserWnd", "File/Import/ImportCXL", true);

        /* add import to popup menu item for FolderBrowserWnd tree */
        mParams = new MenuParams(_i18N.getString("importMenu"),
                                 7500,
                                 (int)'M');
        _core.addPopupMenu(
            this, "FolderBrowserWndPopup", "Import", mParams);
        _core.addPopupMenuItem(
            this, "FolderBrowserWndPopup", "Import/ImportCXL", miParams);

        /* add export as menu item for CMapWnd */
        miParams =
                new MenuItemParams(_i18N.getString("xmlExportMenuItem"),
                                   1199, 'X');
        _core.addWndMenuItem(
            this, "CMapWnd", "File/Export/ExportCXL", miParams);

    }

    /** If any item in a folderBrowserWnd tree is selected,
     * allow importing.
     * @note It might be better to check and enable only if
     *  something can possibly be imported based on teh selected item.
     */
    public synchronized void handleViewNodeSelectedEvt(
        ViewNodeSelectedEvt evt)
            throws Exception {
        // Any selected node enables import, whatever kind of item it is.
        evt._folderBrowserWnd.setMenuItemEnableVote(
            this, "File/Import/ImportCXL", true);
    }

    /* disable import if  no item is selected */
    public synchronized void
            handleViewNodeDeselectedEvt(ViewNodeDeselectedEvt evt)
            throws Exception {
        // Deselecting votes the import item off again.
        evt._folderBrowserWnd.setMenuItemEnableVote(
            this, "File/Import/ImportCXL", false);
    }

    /**
     * Performs any required event handler additions
     * before Core issues commands to this module.
     */
    public void addEvtHandlers() throws Exception {
        String mn = "CXLMod::addEvtHandlers: ";

        /* add export menu item listener for CMapWnd */
        this._core.registerForWndMenuItemEvt(this, "CMapWnd",
                                             "File/Export/ExportCXL", new MenuItemChosenEvt(), this,
                                             "hndlExportCXL", 18);

        /* add import menu item listener for FolderBrowserWnd */
        _core.registerForWndMenuItemEvt(this, "FolderBrowserWnd", "File/Import/ImportCXL",
                                        new MenuItemChosenEvt(), this,
                                        "hndlImportCXL", 18);

        /* add import menu item listener for FolderBrowserWnd tree */
        _core.registerForPopupMenuItemEvt(this, "FolderBrowserWndPopup",
                                          "Import/ImportCXL",
                                          new MenuItemChosenEvt(), this,
                                          "hndlImportCXL", 18);

        /* register to listen for disable import events */
        _core.registerForModuleEvt(this, new ViewNodeDeselectedEvt(), this,
                                   "handleViewNodeDeselectedEvt",
                                   17);

        /* register to listen for enable import events */
        _core.registerForModuleEvt(this, new ViewNodeSelectedEvt(), this,
                                   "handleViewNodeSelectedEvt",
                                   17);
    }

    /**
     * Perform actions on "Export" menu
     * @param evt A MenuItemEvt.
     */
    public void hndlExportCXL(MenuItemEvt evt) {

        final CoreWnd menuContainer = (CoreWnd)evt.menuContainer;


        /* create the file chooser */
        SysUtils.HandlePossibleJFileChooserBug();
        JFileChooser exportfc = new JFileChooser() {
            public void approveSelection() {


                int confirmRule = JOptionPane.OK_OPTION;


                I18N names = new I18N(
                    "nlk.util.resourceChoosers.encodings.SaveCMapDialog");



                //check for existence and add cxl extension if different...
                File f = getSelectedFile();
                String n = f.getPath();


                // The extension is added before the existence check, so the overwrite prompt is
                // about the file that will really be written.
                if (!n.toLowerCase().endsWith(".cxl")) {
                    n += ".cxl";
                    f = new File(n);
                }

                if (f.exists()) {
                    confirmRule
                            = CoreOptionPane.showConfirmDialog
                              (null, names.getString("OverWriteMsg"));
                    // JOptionPane.YES_OPTION and OK_OPTION are both 0, so after a confirmed
                    // overwrite confirmRule still equals OK_OPTION and the selection is accepted
                    // below.
                    if (confirmRule != JOptionPane.YES_OPTION) {
                        return;
                    }
                }

                //make sure the directory exists and that the name contains
                //only valid characters
                if (!f.getParentFile().exists()
                        || !EditLinkDialog.isResourceNameValid(f.getName())) {
                    CoreOptionPane.showMessageDialog
                    (null,
                     names.getString("ErrMsgNameContainsInvalidChar",
                                     new String [] {EditLinkDialog.
                                                    getInvalidCharacterStringForDisplay()
                                                   }),
                     names.getString("ErrMsgInvalidName"),
                     JOptionPane.ERROR_MESSAGE);

                    // Forcing CANCEL_OPTION keeps the dialog open so the user can pick another
                    // name.
                    confirmRule = JOptionPane.CANCEL_OPTION;
                }

                if (confirmRule == JOptionPane.OK_OPTION) {
                    super.approveSelection();
                }
            }
        };
        exportfc.setCurrentDirectory(_lastSaveDirectory);

        exportfc.addChoosableFileFilter(new XMLFileFilter(
                                            CXL_FILETYPE2, CXL_FILEEXTS));

        XMLFileFilter ff = new XMLFileFilter(CXL_FILETYPE, CXL_FILEEXTS);
        exportfc.addChoosableFileFilter(ff);
        exportfc.setDialogTitle(_i18N.getString("exportDlgTitle"));
        exportfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        // Without the all-files filter, the selected filter is always one of the two CXL filters
        // above.
        exportfc.setAcceptAllFileFilterUsed(false);
        exportfc.setMultiSelectionEnabled(false);
        exportfc.setFileView(new XMLFileView());
        // The single-file format is the default choice.
        exportfc.setFileFilter(ff);

        /* ShowMessageDialog requires a component in order to find  */
        /* a frame or dialog to be the parent of the dialog         */
        /* Use cumapcomponent in focus at the time request is made. */

        CMapComponent cmc =
                ((CMapComponentWndInterface)evt.menuContainer).
                getCMapComponentInFocus();

        cmc.getGraphicalConceptMapRef().getConceptMapRef().
                getResourceInfoRef().getResourceName();

        // The window title, with characters not allowed in resource names cleaned up, is the
        // suggested file name.
        exportfc.setSelectedFile(new File
                                 (EditLinkDialog.cleanupInvalidResourceName(menuContainer.
                                                                            getTitle())));

        int rval = JFileChooserPlus.showSaveDialog_onSwingThread
                   (exportfc, cmc);

        File file = null;
        if (rval == JFileChooser.APPROVE_OPTION) {
            file = exportfc.getSelectedFile();
        }

        if (file == null || file.getPath() == null) {
            System.out.println("CXLMod: File selected was null.");
            return;
        }
        System.out.println("filter = " +
                           exportfc.getFileFilter().getDescription());
        // Whether images are written as separate files depends only on which filter is selected,
        // matched by its description text, so changing CXL_FILETYPE2 changes the behaviour.
        boolean separateImages =
                exportfc.getFileFilter().getDescription().equals(
                    CXL_FILETYPE2);



        // The parent folder is the same with or without the added extension, so recording it first
        // is harmless.
        _lastSaveDirectory = file.getParentFile();

        String n = file.getPath();

        // getSelectedFile() still returns the name as typed, so the extension is added here again,
        // as in approveSelection().
        if (!n.toLowerCase().endsWith(".cxl")) {
            n += ".cxl";
            file = new File(n);
        }


        ConceptMap cm = null;

        try {
            cm = ( (CMapWnd) evt.menuContainer).
                 getCMapComponentInFocus().
                 getGraphicalConceptMapRef().getConceptMapRef();
        }
        catch (Exception ex) {
            ex.printStackTrace();
            CoreOptionPane.showMessageDialog
            (menuContainer.getDialogParentFrame(),
             _i18N.getString("exportReadError"),
             _i18N.getString("exportErrorShort"),
             JOptionPane.ERROR_MESSAGE);

        }
        String [] args_i18n = { menuContainer.getTitle() };


        /* create and display wait dialog */
        CoreProgressDialog pd =
                new CoreProgressDialog(_i18N.getString("exportingCXLDlgTitle"),
                _i18N.getString("exportingCXLDlgMsg", args_i18n),
                file.getAbsolutePath(),
                1, menuContainer,
                true);
        pd.showDialog(1, true,
                      0);

        /* now encode map */
        try {
            System.out.println("CXLMod::hndlExportCXL: " +
                               "Saving in CXL format to file " +
                               file.getPath());
            String [] assocFiles =
                    CXLExporter.writeEncodedMap(cm, file.getPath(),
                                                separateImages, false);
            // The exporter may return null when there are no associated files to list.
            if (assocFiles != null) {
                System.out.println("Exported Map to the Following files.");
                for (int i = 0; i < assocFiles.length; i++) {
                    System.out.println("   - " + assocFiles[i]);
                }
            }


            // Setting pd to null marks success, so the dispose at the end runs only when writing
            // failed.
            pd.dispose();
            pd = null;

            System.out.println("CXLMod: Exported CMap as " +
                               exportfc.getFileFilter().getDescription() +
                               " to: " + file.getAbsoluteFile());
            CoreOptionPane.showMessageDialog
            (menuContainer.getDialogParentFrame(),
             _i18N.getString("exportDone", args_i18n),
             _i18N.getString("exportSuccessDlgTitle"),
             JOptionPane.INFORMATION_MESSAGE);
        }
        catch (Exception ex) {
            ex.printStackTrace();
            CoreOptionPane.showMessageDialog
            (menuContainer.getDialogParentFrame(),
             _i18N.getString("exportWriteError"),
             _i18N.getString("exportErrorShort"),
             JOptionPane.ERROR_MESSAGE);
        }

        if (pd != null) {

            pd.dispose();

        }

        return;
    }

    /**
     * Perform actions on "Import" menu
     * @param evt A MenuItemEvt.
     */
    public void hndlImportCXL(MenuItemEvt evt) {

        SysUtils.HandlePossibleJFileChooserBug();
        JFileChooser importfc = new JFileChooser();
        importfc.setDialogType(JFileChooser.OPEN_DIALOG);
        importfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
        importfc.setAcceptAllFileFilterUsed(false);
        importfc.setCurrentDirectory(_lastSaveDirectory);

        XMLFileFilter ff = new XMLFileFilter(CXL_FILETYPE, CXL_FILEEXTS);
        importfc.addChoosableFileFilter(ff);
        importfc.setFileFilter(ff);
        // The "*.cxl" entry pre-fills the name field with the extension pattern.
        importfc.setSelectedFile(new File("*.cxl"));
        importfc.setFileView(new XMLFileView());

        int rval;

        /* get any active wnd for dialog parent */
        Object wnd = null;
        try {
            Enumeration theWnds = _core.getAllWndInstances("FolderBrowserWnd");
            wnd = (CoreWnd)theWnds.nextElement();

        } catch (InvalidWndTypeXcp ex) {
            // Without any FolderBrowserWnd type, a new CoreWnd is made just to parent the dialog.
            wnd = new CoreWnd(_core);
        }

        importfc.setDialogTitle(_i18N.getString("importDlgTitle"));

        rval = JFileChooserPlus.showDialog_onSwingThread
               (importfc,
                ((CoreWnd)wnd).getContentPane(),
                _i18N.getString("importButtonLabel"));

        File file = null;

        if (rval == JFileChooser.APPROVE_OPTION) {

            file = importfc.getSelectedFile();
            System.out.println("CXLMod: File selected to import: " +
                               file.getPath());
        }

        if (file == null) {
            return;
        }

        if (file.getPath() == null) {
            System.out.println("File name or directory is null");
            return;
        }

        _lastSaveDirectory = file.getParentFile();

        ConceptMap cm = null;
        cm = loadMapFromFile(file);

        if (cm != null) {
            System.out.println("CXLMod: Successfully retrieved cmap from XML.");
            String title = file.getName();
            // index > 0 keeps a name that only starts with a dot whole; "map.v2.cxl" becomes
            // "map.v2".
            int index = title.lastIndexOf('.');
            if (index > 0) {
                title = title.substring(0, index);
            }


            displayConceptMapInNewWindow(title, cm);
        }
        else {
            System.out.println("CXLMod: loadMapFromFile returned a null cmap!");
        }

        return;
    }

    public ConceptMap loadMapFromFile(File file) {

        String mn = "CXLMod::loadMapFromFile: ";

        /* create input stream manager to help if linked objects are in mapml */
        MyInputStreamManager isMan = null;
        try {
            // The map file is opened here, before any dialog, so a missing file is reported
            // without showing progress.
            isMan = new MyInputStreamManager(file);
        }
        catch (FileNotFoundException fne) {
            // should never reach here 'cause the file has already been selected from filechooser.
            fne.printStackTrace();
            CoreOptionPane.showMessageDialog
            (null,
             _i18N.getString("importFileNotFound"),
             _i18N.getString("importError"),
             JOptionPane.ERROR_MESSAGE);
            return null;
        }


        ConceptMap cm = null;

        /* create a progress dialog */
        CoreProgressDialog pd =
                new CoreProgressDialog(
                    _i18N.getString("importingCXLDlgTitle"),
                    _i18N.getString("importingCXLDlgMsg"),
                    file.getAbsolutePath(),
                    1, true);
        pd.showDialog(0, true,
                      2);


        /* now decode map */
        try {
            // A null result with no exception still means the file could not be read as a map.
            cm = CXLImporter.
                 getDecodedMapWithXcp(isMan);
            // The progress dialog is hidden before any message is shown, so the message does not
            // appear behind it.
            pd.setVisible(false);
            if (cm == null) {
                /* error reading file */
                CoreOptionPane.showMessageDialog
                (null,
                 _i18N.getString("importFileFormatError"),
                 _i18N.getString("importErrorShort"),
                 JOptionPane.ERROR_MESSAGE);
            }
        }
        catch (IOException ie) {
            ie.printStackTrace();
            CoreOptionPane.showMessageDialog
            (null,
             _i18N.getString("importFileFormatError"),
             _i18N.getString("importErrorShort"),
             JOptionPane.ERROR_MESSAGE);
        }
        catch (SAXException se) {
            se.printStackTrace();
            CoreOptionPane.showMessageDialog
            (null,
             _i18N.getString("importFileFormatError"),
             _i18N.getString("importErrorShort"),
             JOptionPane.ERROR_MESSAGE);
        }


        // dismiss the wait dialog
        pd.dispose();


        // forcefully close all input streams (entire process is complete)
        isMan.closeAllStreams();

        System.out.println(mn + "returning cm == " + cm);
        return cm;
    }


    /**
     * Completes the resource info, shows the map in a new window, and lays it out when the file
     * held no position data.
     */
    public void displayConceptMapInNewWindow(String title, ConceptMap cm) {

        String mn = "CXLMod::playConceptMapInNewWindow: ";
        System.out.println(mn + "ConceptMap cm == " + cm);


        //get resource infor from concept map before generating new one
        String description = "Description";    //default
        String name = title;
        String owner = "Owner";               //default
        String creator = "Creator";           //default
        // removeTrans() takes the marker off the map while reading it. Automatic layout is
        // requested further down only when the stored value is Boolean.FALSE; a missing marker or
        // TRUE leaves the positions as loaded.
        boolean unlockedPositionDataInXML =
                cm.removeTrans("HAS_ANY_POS_INFO") == Boolean.FALSE;

        ResourceInfo rInfo = cm.getResourceInfoRef();
        // A map without resource info gets new info with placeholder description, owner and
        // creator, named after the file.
        if (rInfo == null) {
            //if necessary, generate resource info
            rInfo = new ResourceInfo(cm, name,
                                     description, owner, creator,
                                     new MIMEType("x-cmap",
                                                  "x-storable"));
        }

        else {
            try {
                rInfo.updateTransients();
            }
            catch (IncompatibleVersionXcp ex) {
                ex.printStackTrace();
            }
            catch (EssentialFieldMissingXcp ex) {
                ex.printStackTrace();
            }
            catch (VersionMismatchXcp ex) {
                ex.printStackTrace();
            }

        }
        // The imported map gets a fresh resource id and is marked modified and never saved, so it
        // is treated as a new, unsaved resource rather than as the one it was exported from.
        rInfo.setNewResourceId(new ObjectId());
        rInfo.putTrans("SAVED_ONCE", new Integer(0));
        rInfo.putTrans("MAP_MODIFIED", new Integer(1));


        GetLocalInfoRepEvt glirep = null;
        GetLocalInfoEvt glie = null;
        try {
            glie = new GetLocalInfoEvt(this);
            EventSynchronizer es = new EventSynchronizer(_core, this);
            es.addEventToPost(glie);
            es.addExpectedReplyEvent(new GetLocalInfoRepEvt());
            es.setNrExpectedReplies(1);
            es.setTimeout(-1);
            es.go(0L, 17);
            glirep = (GetLocalInfoRepEvt)es.getReplyEvent();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        ObjectId serverId = null;
        ObjectId projectId = null;
        // When the reply is missing or carries an exception, both ids stay null and null is what
        // gets cached below.
        if (glirep != null && glirep._exception == null) {
            serverId = glirep._resourceInfo.getCachedServerId();
            projectId = glirep._resourceInfo.getResourceId();
        }

        try {
            rInfo.cacheServerId(serverId);
            rInfo.cacheProjectId(projectId);
        }
        catch (Exception e) {
            e.printStackTrace();
        }


        // The resource info is attached before the show event is posted, because the viewer
        // receives both the map and rInfo.
        cm.setResourceInfoRef(rInfo);


        //post an event that is listened for by ResourceViewerFactory

        System.out.println(mn + "Posting a new ShowResourceInWnd_Res_ResInfoEvt");
        ShowResourceInWnd_Res_ResInfoEvt infoEvt =
                new ShowResourceInWnd_Res_ResInfoEvt(this);

        infoEvt.resource = cm;
        infoEvt.resInfo = rInfo;
        ResourceWndShownEvt rwse = null;
        EventSynchronizer synca = null;
        try {

            synca = new EventSynchronizer(_core, this);
            synca.addEventToPost(infoEvt);
            synca.addExpectedReplyEvent(new ResourceWndShownEvt());
            synca.setNrExpectedReplies(1);
            synca.setTimeout(-1);
            synca.go(0L, 17);


            rwse = (ResourceWndShownEvt)synca.getReplyEvent();

        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        // Layout and redraw are only attempted once the window has been shown without error;
        // otherwise a display error is reported.
        if (rwse != null && rwse._xcp == null) {
            System.out.println(mn + "No exceptions after posting a " +
                               "new ShowResourceInWnd_Res_ResInfoEvt");

            if (unlockedPositionDataInXML) {
                CMapComponent cmc =
                        ( (CMapWnd) rwse.resWnd).getCMapComponentInFocus();
                // The component is redrawn before the layout request, so layout works on what is
                // currently drawn.
                cmc.redrawAll();

                AutolayoutParameters alp = new AutolayoutParameters();
                alp._lineShape = 1;
                alp._minSpacingX = 25;
                alp._minSpacingY = 25;
                alp._hierarchicalMethod = true;

                AutolayoutReqEvt evt = new AutolayoutReqEvt(this, cmc, alp);
                try {
                    _core.postModuleEvt(evt);
                }
                catch (EvtHandlersFailedXcp ex1) {
                    ex1.printStackTrace();
                }
                catch (InvalidParameterXcp ex1) {
                    ex1.printStackTrace();
                }
            }

        }
        else {
            CoreOptionPane.showMessageDialog
            (null,
             _i18N.getString("importDisplayError"),
             _i18N.getString("displayErrorShort"),
             JOptionPane.ERROR_MESSAGE);
        }
        return;
    }

    /**
     * Creates any DataStoreInstances required by this module.
     */
    public void addDSInstances() throws Exception {
    }

    /**
     * Gets DataStoreComp references from Core that will be used
     * by this module.
     */
    public void getFromCore() throws Exception {
    }

    /**
     * Called by Core after all the modules in the system have
     * had their initialize() and getFromCore() methods called,
     * but before any additional commands are issued to any
     * modules. This method is useful for registering with other
     * modules for change events that might have been posted
     * before this method was invoked.
     */
    public void initCompleted() {
    }

    /**
     * Gets the name of the module.
     * @return A String which is the module name.
     */
    public String getName() {
        return MODULE_NAME;
    }

    /**
     * Gets the version of the module.
     * @return A String which is the version.
     */
    public String getVersion() {
        return VERSION;
    } // END getVersion

    /**
     * Gets the description of the module.
     * @return A String containing the description.
     */
    public String getDescription() {
        return DESCRIPTION;
    } // END getDescription

    /**
     * If a Module must fulfill certain requirements before
     * it should allow Core to terminate, then it should
     * return false from this method if it would rather Core
     * not terminate.  At this point, the Module could do
     * whatever is required to fulfill its requirements
     * for being able to allow termination.  The actions
     * typically will involve user-intervention.  Users should
     * be able to cancel this action as well.
     * @return true if the Module has no objections to
     * Core terminating; false otherwise.
     */
    public boolean okToTerminate() {
        return true;
    }

    /**
     * Prepares module for finalCleanup() to be called.
     * If this module needs to do any preliminary cleanup before normal cleanup
     * is scheduled to occur, then this method should be implemented here.
     */
    public void preliminaryCleanup() throws Exception {}

    /**
     * Forces module to cleanup (i.e. close open resources) immediately.
     */
    public void finalCleanup() {

    }

    /**
     * Get module author email contact address
     * @return email address as String
     */
    public String getAuthorAddress() {
        return AUTHOR_EMAIL_ADDRESS;
    }


    /**
     * Hands the importer the map's stream and streams for files it references, keeping each open
     * until it is closed by name, by stream, or all together.
     */
    public class MyInputStreamManager
            implements CXLImporter.CXLInputStreamManager {

        protected File _cxl = null;
        protected Hashtable<String, FileInputStream> _htfis =
                new Hashtable<String, FileInputStream>();

        public MyInputStreamManager(File file) throws FileNotFoundException {
            _cxl = file;

            // happens most frequently, so fill up hashtable prematurely
            FileInputStream fis = new FileInputStream(_cxl);
            // The map file's own stream is stored under the key "cxl", so closeAllStreams() closes
            // it with the referenced files.
            _htfis.put("cxl", fis);

        }

        public void closeAllStreams() {
            Enumeration e = _htfis.elements();
            FileInputStream fis = null;
            while (e.hasMoreElements()) {
                fis = (FileInputStream)e.nextElement();
                try {
                    fis.close();
                }
                catch (IOException ex) {
                    ex.printStackTrace();
                }
            }
            _htfis.clear();
        }

        public InputStream getCXLFileInputStream() {

            return (InputStream)_htfis.get("cxl");
        }

        /* need to return only one InputStream for each relativePath because
         * an InputStream may be used more than once.
         */
        public InputStream getRelativeObjectInputStream(String relativePath) {
            FileInputStream fis = null;
            if (relativePath == null) {
                return null;
            }
            // Streams are cached by relative path, so a second request for the same path gets the
            // same stream object and no second file handle.
            fis = (FileInputStream)_htfis.get(relativePath);

            if (fis == null) {
                File f = new File(_cxl.getParentFile(), relativePath);
                try {
                    // References from the map may only open files under the map's own folder;
                    // anything else yields null, as an unreadable reference does.
                    if (!isInsideFolder(_cxl.getParentFile(), f)) {
                        System.out.println("CXLMod: Referenced file is outside the map folder: " +
                                           relativePath);
                        return null;
                    }
                }
                catch (IOException ioe) {
                    ioe.printStackTrace();
                    return null;
                }
                try {
                    fis = new FileInputStream(f);
                }
                catch (FileNotFoundException fnfe) {
                    fnfe.printStackTrace();
                    return null;
                }
                // Only streams that opened are cached; a failed open is retried on the next
                // request.
                _htfis.put(relativePath, fis);
            }
            return fis;
        }

        /* checks that a file lies inside the given folder (or the working folder) */
        private boolean isInsideFolder(File folder, File f) throws IOException {
            // A file with no parent folder is checked against the current working folder instead.
            File base = (folder == null) ? new File("").getAbsoluteFile() : folder;
            String basePath = base.getCanonicalPath();
            // Canonical paths resolve "..", "." and symbolic links first, so "img/../../x" is
            // judged by where it really lands and not by its spelling.
            String filePath = f.getCanonicalPath();
            if (!basePath.endsWith(File.separator)) {
                basePath += File.separator;
            }
            // The separator appended above makes this a whole-folder prefix test: with base
            // "/maps", "/maps2/a.jpg" would pass a bare startsWith, but against "/maps/" it fails,
            // while "/maps/img/a.jpg" passes.
            return filePath.startsWith(basePath);
        }

        /* close an InputStream given the key */
        public void close(String name) {
            FileInputStream fis = null;
            // The stream is removed before closing, so an unknown or already closed name does
            // nothing.
            fis = (FileInputStream)_htfis.remove(name);
            if (fis == null) {
                return;
            }

            // not sure if we should actually close the stream.
            try {
                fis.close();
            }
            catch (IOException ex) {
                ex.printStackTrace();
            }
        }

        /* close an InputStream given an InputStream */
        public void close(InputStream is) {
            String name = null;
            FileInputStream fis = null;

            Enumeration e = _htfis.keys();
            while (e.hasMoreElements()) {
                name = (String)e.nextElement();
                fis = (FileInputStream)_htfis.get(name);
                // Streams are matched by identity; one not handed out by this manager is ignored.
                if (is == fis) {

                    // also remove from hashtable etc.
                    close(name);
                    return;
                }
            }
        }

    }

}
