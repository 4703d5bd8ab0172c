package nlk.dtclient;

import core.base.Core;
import core.base.CorePopup;
import core.base.CoreWnd;
import core.base.MenuItemParams;
import core.base.MenuParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.PopupOpeningEvt;
import core.exception.InvalidMenuItemXcp;
import core.exception.InvalidModuleXcp;
import core.exception.InvalidParameterXcp;
import core.exception.InvalidWndTypeXcp;
import core.exception.NoReplyEvtXcp;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.EventSynchronizer;
import core.util.I18N;
import core.util.ProgressReporter;
import core.util.SysUtils;

import java.awt.Component;
import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.io.File;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.SwingUtilities;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Entity;
import nlk.base.ExtDate;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.GraphicalResourceGroup;
import nlk.base.GraphicalResourceLink;
import nlk.base.LinkingPhrase;
import nlk.base.MIMEType;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.base.PartReader;
import nlk.base.PartWriter;
import nlk.base.PartWriterData;
import nlk.base.Resource;
import nlk.base.ResourceGroup;
import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;
import nlk.base.ResourceReader;
import nlk.base.ResourceReference;
import nlk.cmap.CMapEditPreferencesPanel;
import nlk.cmap.CMapWnd;
import nlk.dtclient.gui.panels.DTInfoPanel;
import nlk.dtclient.gui.panels.DTPreferencesPanel;
import nlk.dtclient.gui.windows.ComposeMessageWnd;
import nlk.dtclient.gui.windows.DTCreationDialog;
import nlk.dtclient.gui.windows.DTWnd;
import nlk.dtservice.DiscussionThread;
import nlk.dtservice.client.DTProxy;
import nlk.dtservice.data.dt.DTProperties;
import nlk.dtservice.data.message.Filter;
import nlk.dtservice.data.message.MessageHeader;
import nlk.dtservice.data.user.DTUserAuthenticator;
import nlk.dtservice.utils.Utils;
import nlk.event.cmap.CMapAddResourceLinkEvt;
import nlk.event.cmap.CMapEntityAddedEvt;
import nlk.event.cmap.CMapEntitySelectionEvt;
import nlk.event.cmap.CMapRegisterTransResLnkMTEvt;
import nlk.event.dt.AddNewDTRepEvt;
import nlk.event.dt.AddNewDTReqEvt;
import nlk.event.dt.NewMsgsInDTRepEvt;
import nlk.event.dt.NewMsgsInDTReqEvt;
import nlk.event.dt.OpenDTBypassPermissionsEvt;
import nlk.event.dt.OpenMsgInDTWndEvt;
import nlk.event.dt.RemoveDTBypassPermissionsEvt;
import nlk.event.folderBrowser.GetSelectedViewNodeEvt;
import nlk.event.folderBrowser.GetSelectedViewNodeRepEvt;
import nlk.event.folderBrowser.ViewNodeDeselectedEvt;
import nlk.event.folderBrowser.ViewNodeSelectedEvt;
import nlk.event.profile.AddProfilePanelEvt;
import nlk.event.resourceManager.GetFolderPathToResourceEvt;
import nlk.event.resourceManager.GetFolderPathToResourceRepEvt;
import nlk.event.resourceManager.GetResourceInfoEvt;
import nlk.event.resourceManager.GetResourceInfoRepEvt;
import nlk.event.resourceManager.GetResourceReaderEvt;
import nlk.event.resourceManager.GetResourceReaderRepEvt;
import nlk.event.resourceManager.PartReaderRegistrationEvt;
import nlk.event.resourceManager.PartWriterRegistrationEvt;
import nlk.event.resourceManager.SaveResourceRepEvt;
import nlk.event.resourceViewerFactory.RegisterResourceViewerEvt;
import nlk.event.resourceViewerFactory.ResourceWndShownEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_ResReaderEvt;
import nlk.exception.DuplicateElementXcp;
import nlk.exception.ItemNotFoundXcp;
import nlk.exception.dt.DTXcp;
import nlk.folderBrowser.FolderBrowserWnd;
import nlk.resourceViewers.ResourceViewer;
import nlk.resourceViewers.ResourceWnd;
import nlk.util.CMapComponent;
import nlk.util.CMapSettings;
import nlk.util.DeleteResourcePart;
import nlk.util.IconMapper;
import nlk.util.ServerList;
import nlk.util.UserInfo;

/**
 * This module is responsible for implementing the Discussion Thread Client
 * 
 */
public class DTClientMod implements Module, ResourceViewer, PartWriter, PartReader {
    private static final String AUTHOR_ADDRESS = "dt-maintainer@mail.example";
    private static final String BUNDLE_PATH = "nlk.dtclient.encodings.DTClientMod";
    private static final String CLASS_NAME = "DTClientMod";
    private static final String CMAP_MIME_TYPE = "x-cmap/x-storable";
    private static final int DEFAULT_SIZE = 1;
    private static final String DESCRIPTION = "This module is responsible for"
            + "implementing the Discussion Thread Client";
    private static final String DT_MIME_TYPE = "x-cmap/x-discussionthread";
    private static final String DT_PARTREADER_NAME = "DTPartReader";
    private static final String DT_PARTWRITER_NAME = "DTPartWriter";
    private static final String DT_PART_READ = "DT_PART_READ";
    private static final String MODULE_NAME = "Discussion Threads Client Module";
    private static final String ORGANIZER_MIME_TYPE = "x-org/x-storable";
    private static I18N _I18N = null;
    private final boolean DEBUG = false;
    private CMapSettings _cmapSettings;
    private Core _core;
    private DTProxy _dtProxy;
    private boolean _lastEnable = true;
    private ReadMessagesListIndex _listIndex;

    /** Creates a new instance of DTClientModule */
    public DTClientMod() {
        if (_I18N == null) {
            _I18N = new I18N(BUNDLE_PATH);
        }
        Utils.DEBUG = false;
    }

    public void initialize(Core core) throws Exception {
        _core = core;
    }

    public void registerDSTypes() throws Exception {
    }

    public void registerPopupTypes() throws Exception {
    }

    public void addMenus() throws Exception {
        // ---------------------------------------------------------------------------------
        // Submenu
        // ---------------------------------------------------------------------------------
        String sKeyStroke = _I18N.getString("collaborationKeyStroke");
        int iKeyCode = -99999;
        if (sKeyStroke != null) {
            iKeyCode = SysUtils.getKeyCode(sKeyStroke);
        }
        MenuParams mp = new MenuParams(_I18N.getString("collaboration"), 3000, iKeyCode);
        _core.addWndMenu(this, "CMapWnd", "Collaboration", mp);
        // ---------------------------------------------------------------------------------
        // Popup menu item
        // ---------------------------------------------------------------------------------
        iKeyCode = -99999;
        sKeyStroke = _I18N.getString("addDTPopUpKeyStroke");
        if (sKeyStroke != null) {
            iKeyCode = SysUtils.getKeyCode(sKeyStroke);
        }
        MenuItemParams mip = new MenuItemParams(_I18N.getString("newDT"), 6400, iKeyCode);
        _core.addPopupMenuItem(this, "CMapWndConceptPopup", "AddDT", mip);
        // ---------------------------------------------------------------------------------
        // Popup menu item (for linking phrases)
        // ---------------------------------------------------------------------------------
        mip = new MenuItemParams(_I18N.getString("newDT"), 6400, iKeyCode);
        _core.addPopupMenuItem(this, "CMapWndLinkingPhrasePopup", "AddDT", mip);
        // ---------------------------------------------------------------------------------
        // Menu Item
        // ---------------------------------------------------------------------------------
        iKeyCode = -99999;
        sKeyStroke = _I18N.getString("addDTKeyStroke");
        if (sKeyStroke != null) {
            iKeyCode = SysUtils.getKeyCode(sKeyStroke);
        }
        mip = new MenuItemParams(_I18N.getString("newDT"), 100, iKeyCode);
        _core.addWndMenuItem(this, "CMapWnd", "Collaboration/AddDT", mip);
        // ---------------------------------------------------------------------------------
        // File menu
        // ---------------------------------------------------------------------------------
        iKeyCode = -99999;
        sKeyStroke = _I18N.getString("newDTKeyStroke");
        if (sKeyStroke != null) {
            iKeyCode = SysUtils.getKeyCode(sKeyStroke);
        }
        mip = new MenuItemParams(_I18N.getString("newDT"), 1000, iKeyCode);
        _core.addWndMenuItem(this, "FolderBrowserWnd", "File/NewDT", mip);
        // ---------------------------------------------------------------------------------
        // File popup menu
        // ---------------------------------------------------------------------------------
        mip = new MenuItemParams(_I18N.getString("DT"), 1000, iKeyCode);
        _core.addPopupMenuItem(this, "FolderBrowserWndPopup", "New/NewDT", mip);
        // ---------------------------------------------------------------------------------
        // Menu item (File/Properties)
        // ---------------------------------------------------------------------------------
        iKeyCode = -99999;
        sKeyStroke = _I18N.getString("propertiesKeyStroke");
        if (sKeyStroke != null) {
            iKeyCode = SysUtils.getKeyCode(sKeyStroke);
        }
        mip = new MenuItemParams(_I18N.getString("properties"), 10000, iKeyCode);
        _core.addWndMenuItem(this, "DTWnd", "File/Properties", mip);
        // ---------------------------------------------------------------------------------
        // Thread Menu
        // ---------------------------------------------------------------------------------
        iKeyCode = -99999;
        sKeyStroke = _I18N.getString("threadKeyStroke");
        if (sKeyStroke != null) {
            iKeyCode = SysUtils.getKeyCode(sKeyStroke);
        }
        mp = new MenuParams(_I18N.getString("thread"), 1000, iKeyCode);
        _core.addWndMenu(this, "DTWnd", "Thread", mp);
        // ---------------------------------------------------------------------------------
        // Thread Menu Item (New)
        // ---------------------------------------------------------------------------------
        iKeyCode = -99999;
        sKeyStroke = _I18N.getString("newMessageKeyStroke");
        if (sKeyStroke != null) {
            iKeyCode = SysUtils.getKeyCode(sKeyStroke);
        }
        mip = new MenuItemParams(_I18N.getString("newMessage"), 100, iKeyCode);
        _core.addWndMenuItem(this, "DTWnd", "Thread/New", mip);
        // ---------------------------------------------------------------------------------
        // Thread Menu Item (Reply)
        // ---------------------------------------------------------------------------------
        iKeyCode = -99999;
        sKeyStroke = _I18N.getString("replyMessageKeyStroke");
        if (sKeyStroke != null) {
            iKeyCode = SysUtils.getKeyCode(sKeyStroke);
        }
        mip = new MenuItemParams(_I18N.getString("replyMessage"), 200, iKeyCode);
        _core.addWndMenuItem(this, "DTWnd", "Thread/Reply", mip);
        // ---------------------------------------------------------------------------------
        // Thread Menu Item (Update)
        // ---------------------------------------------------------------------------------
        iKeyCode = -99999;
        sKeyStroke = _I18N.getString("checkNewKeyStroke");
        if (sKeyStroke != null) {
            iKeyCode = SysUtils.getKeyCode(sKeyStroke);
        }
        mip = new MenuItemParams(_I18N.getString("checkNew"), 300, iKeyCode);
        _core.addWndMenuItem(this, "DTWnd", "Thread/Update", mip);
        // ---------------------------------------------------------------------------------
        // Tools Menu
        // ---------------------------------------------------------------------------------
        iKeyCode = -99999;
        sKeyStroke = _I18N.getString("toolsKeyStroke");
        if (sKeyStroke != null) {
            iKeyCode = SysUtils.getKeyCode(sKeyStroke);
        }
        mp = new MenuParams(_I18N.getString("tools"), 1000, iKeyCode);
        _core.addWndMenu(this, "ComposeMessageWnd", "Tools", mp);
        // ---------------------------------------------------------------------------------
        // Spell Check Menu Item (Tools/Spell Check)
        // ---------------------------------------------------------------------------------
        iKeyCode = -99999;
        sKeyStroke = _I18N.getString("spellCheckKeyStroke");
        if (sKeyStroke != null) {
            iKeyCode = SysUtils.getKeyCode(sKeyStroke);
        }
        mip = new MenuItemParams(_I18N.getString("spellCheck"), 100, iKeyCode);
        _core.addWndMenuItem(this, "ComposeMessageWnd", "Tools/Spelling", mip);
    }

    public void addEvtHandlers() throws Exception {
        // -----------------------------------------------------------------------------
        // Evt (AddDT from context-sensitive popup menu)
        // -----------------------------------------------------------------------------
        _core.registerForPopupMenuItemEvt(this, "CMapWndConceptPopup", "AddDT",
                new MenuItemChosenEvt(), this, "hndlAddDT", 17);
        // -----------------------------------------------------------------------------
        // Evt (AddDT from main menu)
        // -----------------------------------------------------------------------------
        _core.registerForWndMenuItemEvt(this, "CMapWnd", "Collaboration/AddDT",
                new MenuItemChosenEvt(), this, "hndlAddDT", 17);
        // -----------------------------------------------------------------------------
        // Evt (Related to popup menu item (AddDT from context-sensitive popup
        // menu))
        // -----------------------------------------------------------------------------
        _core.registerForModuleEvt(this, new CMapEntitySelectionEvt(), this,
                "hndlCMapEntitySelectionEvt", 17);
        _core.registerForPopupMenuItemEnableVoting(this, "CMapWndConceptPopup", "AddDT", false);
        // -----------------------------------------------------------------------------
        // Evt (Related to menu item (AddDT from main menu))
        // -----------------------------------------------------------------------------
        _core.registerForWndMenuItemEnableVoting(this, "CMapWnd", "Collaboration/AddDT", false);
        // -----------------------------------------------------------------------------
        // Evt (Related to DTWnd Reply)
        // -----------------------------------------------------------------------------
        _core.registerForWndMenuItemEnableVoting(this, "DTWnd", "Thread/Reply", false);
        // -----------------------------------------------------------------------------
        // Evt (Properties submenu item)
        // -----------------------------------------------------------------------------
        _core.registerForWndMenuItemEvt(this, "DTWnd", "File/Properties",
                new MenuItemChosenEvt(), this, "hndlProperties", 17);
        // -----------------------------------------------------------------------------
        // Evt (New submenu item)
        // -----------------------------------------------------------------------------
        _core.registerForWndMenuItemEvt(this, "DTWnd", "Thread/New",
                new MenuItemChosenEvt(), this, "hndlNew", 17);
        // -----------------------------------------------------------------------------
        // Evt (Reply submenu item)
        // -----------------------------------------------------------------------------
        _core.registerForWndMenuItemEvt(this, "DTWnd", "Thread/Reply",
                new MenuItemChosenEvt(), this, "hndlReply", 17);
        // -----------------------------------------------------------------------------
        // Evt (Update submenu item)
        // -----------------------------------------------------------------------------
        _core.registerForWndMenuItemEvt(this, "DTWnd", "Thread/Update",
                new MenuItemChosenEvt(), this, "hndlUpdate", 17);
        // -----------------------------------------------------------------------------
        // AddNewDTReqEvt (to Create a new DT)
        // -----------------------------------------------------------------------------
        _core.registerForModuleEvt(this, new AddNewDTReqEvt(), this, "hndlAddNewDT", 17);
        // -----------------------------------------------------------------------------
        // Evt (Related to popup menu item (AddDT from context-sensitive popup
        // menu) for Linking Phrases)
        // -----------------------------------------------------------------------------
        _core.registerForPopupMenuItemEvt(this, "CMapWndLinkingPhrasePopup", "AddDT",
                new MenuItemChosenEvt(), this, "hndlAddDT", 17);
        _core.registerForPopupMenuItemEnableVoting(this, "CMapWndLinkingPhrasePopup", "AddDT",
                false);
        // /////////////////////////////////////////////////////////////////////////////////////////////////////
        // File NEW DT MENU
        // /////////////////////////////////////////////////////////////////////////////////////////////////////
        _core.registerForWndMenuItemEvt(this, "FolderBrowserWnd", "File/NewDT",
                new MenuItemChosenEvt(), this, "hndlNewDT", 17);
        // /////////////////////////////////////////////////////////////////////////////////////////////////////
        // File popup menu
        // /////////////////////////////////////////////////////////////////////////////////////////////////////
        _core.registerForPopupMenuItemEvt(this, "FolderBrowserWndPopup", "New/NewDT",
                new MenuItemChosenEvt(), this, "hndlNewDT", 17);
        _core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "File/NewDT", true);
        _core.registerForPopupMenuItemEnableVoting(this, "FolderBrowserWndPopup", "New/NewDT", true);
        // /////////////////////////////////////////////////////////////////////////////////////////////////////
        // ViewNodeSelectEvent
        // /////////////////////////////////////////////////////////////////////////////////////////////////////
        _core.registerForModuleEvt(this, new ViewNodeSelectedEvt(), this, "hndlViewNodeSelected",
                17);
        _core.registerForModuleEvt(this, new ViewNodeDeselectedEvt(), this,
                "hndlViewNodeDeselected", 17);
        _core.registerForPopupEvt(this, "FolderBrowserWndPopup",
                new PopupOpeningEvt(), this, "hndlFBPopupMenu", 17);
        // /////////////////////////////////////////////////////////////////////////////////////////////////////
        // Popup Menu Evt Opening
        // /////////////////////////////////////////////////////////////////////////////////////////////////////
        _core.registerForPopupEvt(this, "CMapWndConceptPopup",
                new PopupOpeningEvt(), this, "hndlCmapPopupOpeningEvt", 17);
        _core.registerForPopupEvt(this, "CMapWndLinkingPhrasePopup",
                new PopupOpeningEvt(), this, "hndlCmapPopupOpeningEvt", 17);
        // ////////////////////////////////////////////////////////////////////////////////////////////////////
        // FILE//<DISCUSSION THREAD> OPEN REQUEST EVTS
        // ////////////////////////////////////////////////////////////////////////////////////////////////////
        _core.registerForModuleEvt(this, new OpenMsgInDTWndEvt(), this, "hndlOpenMsgInDTWnd", 17);
        _core.registerForModuleEvt(this, new OpenDTBypassPermissionsEvt(), this,
                "hndlOpenDTBypassPermissions", 17);
        _core.registerForModuleEvt(this, new RemoveDTBypassPermissionsEvt(), this,
                "hndlRemoveDTBypassPermissions", 17);
        // ////////////////////////////////////////////////////////////////////////////////////////////////////
        // SPELLCHECK EVT (Tool Spell Check)
        // ////////////////////////////////////////////////////////////////////////////////////////////////////
        _core.registerForWndMenuItemEvt(this, "ComposeMessageWnd", "Tools/Spelling",
                new MenuItemChosenEvt(), this, "hndlSpellCheck", 17);
        // ////////////////////////////////////////////////////////////////////////////////////////////////////
        // (NewMsgsInDTReqEvt) Evt used to obtain whether there are new messages
        // in the DT
        // ////////////////////////////////////////////////////////////////////////////////////////////////////
        _core.registerForModuleEvt(this, new NewMsgsInDTReqEvt(), this, "hndlNewMsgsInDT", 17);
    }

    public void addDSInstances() throws Exception {
    }

    public void getFromCore() throws Exception {
    }

    public void initCompleted() {
        _dtProxy = new DTProxy(getLocalServerId());
        _cmapSettings = (CMapSettings) _core.getAppSettings();
        RegisterResourceViewerEvt rrve = new RegisterResourceViewerEvt(this);
        DTPreferencesPanel dtpPanel = new DTPreferencesPanel(this, _cmapSettings);
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.gridy = 0;
        gbc.insets = new Insets(13, 0, 5, 0);
        AddProfilePanelEvt appe = new AddProfilePanelEvt(this, dtpPanel, _I18N
                .getString("preferencesTitleTab"), gbc);
        rrve.mt = Utils.DT_MIMETYPE;
        rrve.resViewer = this;
        _listIndex = new ReadMessagesListIndex(new File(_cmapSettings.getWorkingDirectory()));
        try {
            _core.postModuleEvt(rrve);
            _core.postModuleEvt(appe);
        } catch (Exception exc) {
            System.out
                    .println("Exception while trying to register the DT Viewer with the ResourceViewerFactory.");
            exc.printStackTrace();
        }
        // ====================================================================
        // Register as a PartWriter
        // ====================================================================
        PartWriterRegistrationEvt writerEvt = new PartWriterRegistrationEvt(this, CMAP_MIME_TYPE,
                DT_PARTWRITER_NAME, this, 0);
        try {
            _core.postModuleEvt(writerEvt);
        } catch (Exception exc) {
            System.out
                    .println("Exception while trying to register the DT Module as a PartWriter");
            exc.printStackTrace();
        }
        writerEvt = new PartWriterRegistrationEvt(this, ORGANIZER_MIME_TYPE, DT_PARTWRITER_NAME,
                this, 0);
        try {
            _core.postModuleEvt(writerEvt);
        } catch (Exception exc) {
            System.out
                    .println("Exception while trying to register the DT Module as a PartWriter");
            exc.printStackTrace();
        }
        // ====================================================================
        // Register as a PartReader
        // ====================================================================
        Vector fields = new Vector(1);
        fields.add("DiscussionThreadInfo");
        PartReaderRegistrationEvt prre = new PartReaderRegistrationEvt(this, CMAP_MIME_TYPE,
                DT_PARTREADER_NAME, this, fields, 0);
        try {
            _core.postModuleEvt(prre);
        } catch (Exception exc) {
            System.out
                    .println("Exception while trying to register the DT Module as a PartReader");
            exc.printStackTrace();
        }
        fields = new Vector(1);
        fields.add("DiscussionThreadInfo");
        prre = new PartReaderRegistrationEvt(this, ORGANIZER_MIME_TYPE, DT_PARTREADER_NAME, this,
                fields, 0);
        try {
            _core.postModuleEvt(prre);
        } catch (Exception exc) {
            System.out
                    .println("Exception while trying to register the DT Module as a PartReader");
            exc.printStackTrace();
        }
        try {
            CMapRegisterTransResLnkMTEvt rtrlme = new CMapRegisterTransResLnkMTEvt(this);
            rtrlme._mt = Utils.DT_MIMETYPE;
            _core.postModuleEvt(rtrlme);
        } catch (Exception e) {
            System.out
                    .println("Exception while trying to register the CMapRegisterTransResLnkMTEvt for the DT MIMEType");
            e.printStackTrace();
        }
    }

    public String getName() {
        return MODULE_NAME;
    }

    public String getVersion() {
        String sVersion = "$Revision: 1.70 $";
        return sVersion.substring(11, sVersion.length() - 2);
    }

    public String getDescription() {
        return DESCRIPTION;
    }

    public boolean okToTerminate() {
        return true;
    }

    public void preliminaryCleanup() throws Exception {
    }

    public void finalCleanup() {
    }

    public String getAuthorAddress() {
        return AUTHOR_ADDRESS;
    }

    public void readData(Object sourceData, Hashtable readerMap) {
        String logPrefix = " " + CLASS_NAME + "::readData: ";
        System.out.println(logPrefix);
        if (!(sourceData instanceof ConceptMap)) {
            System.out.println(logPrefix + "Expected sourceData to be a "
                    + "nlk.base.ConceptMap, not "
                    + sourceData.getClass().getName());
            return;
        }
        ConceptMap cmap = (ConceptMap) sourceData;
        ResourceReader rr = (ResourceReader) readerMap.get("DiscussionThreadInfo");
        if (rr == null)
            return;
        ((ConceptMap) sourceData).putTrans(DT_PART_READ, new Boolean(true));
        DTLinksPart part = null;
        try {
            part = (DTLinksPart) rr.readResource();
        } catch (Throwable t) {
            ((ConceptMap) sourceData).putTrans(DT_PART_READ, new Boolean(false));
            System.out
                    .println(logPrefix
                            + "The following Throwable occurred "
                            + "while trying to read the DT Links for Cmap: "
                            + cmap.getResourceInfoRef().getFilename()
                            + " located on server "
                            + cmap.getResourceInfoRef().getCachedServerId());
            t.printStackTrace();
            return;
        }
        try {
            GraphicalConceptMap gcmap = (GraphicalConceptMap) cmap.getSelectedGraphicalRepRef();
            Enumeration keyEnum = part.getDTKeys();
            while (keyEnum.hasMoreElements() && gcmap != null) {
                GraphicalResourceGroup gcrgMsg = null;
                GraphicalResourceGroup gcrgNewMsg = null;
                ResourceGroup rgMsg = null;
                ResourceGroup rgNewMsg = null;
                Object o = keyEnum.nextElement();
                ObjectId nodeId = null;
                if (o instanceof String) {
                    String strObjectID = (String) o;
                    nodeId = new ObjectId(strObjectID);
                } else if (o instanceof ObjectId) {
                    nodeId = (ObjectId) o;
                } else {
                    System.out.println("\tDT: o is not a String or ObjectId. It is of class "
                            + o.getClass().getName());
                    return;
                }
                Vector vec = part.getDTRefs(nodeId.toString());
                Enumeration vEnum = vec.elements();
                while (vEnum.hasMoreElements()) {
                    GraphicalConcept gc = null;
                    GraphicalLinkingPhrase gl = null;
                    ResourceLink resLnk = (ResourceLink) vEnum.nextElement();
                    boolean newMessages_b = false;
                    try {
                        newMessages_b = checkForNewMessages(resLnk);
                    } catch (Exception exc) {
                        exc.printStackTrace();
                    }
                    Entity entity = cmap.getEntityRef(nodeId);
                    if (entity instanceof Concept) {
                        Concept concept = (Concept) entity;
                        gc = (GraphicalConcept) concept.getGraphicalRepRef(gcmap.getId());
                        if (newMessages_b) {
                            if (gcrgNewMsg == null) {
                                gcrgNewMsg = createGRGroup(gc, gcmap, newMessages_b);
                                rgNewMsg = gcrgNewMsg.getResourceGroupRef();
                                concept.addTransientResourceGroupRef(rgNewMsg);
                            }
                        } else if (gcrgMsg == null) {
                            gcrgMsg = createGRGroup(gc, gcmap, newMessages_b);
                            rgMsg = gcrgMsg.getResourceGroupRef();
                            concept.addTransientResourceGroupRef(rgMsg);
                        }
                    } else if (entity instanceof LinkingPhrase) {
                        LinkingPhrase lipr = (LinkingPhrase) entity;
                        gl = (GraphicalLinkingPhrase) lipr.getGraphicalRepRef(gcmap.getId());
                        if (newMessages_b) {
                            if (gcrgNewMsg == null) {
                                gcrgNewMsg = createGRGroup(gl, gcmap, newMessages_b);
                                rgNewMsg = gcrgNewMsg.getResourceGroupRef();
                                lipr.addTransientResourceGroupRef(rgNewMsg);
                            }
                        } else if (gcrgMsg == null) {
                            gcrgMsg = createGRGroup(gl, gcmap, newMessages_b);
                            rgMsg = gcrgMsg.getResourceGroupRef();
                            lipr.addTransientResourceGroupRef(rgMsg);
                        }
                    }
                    System.out.println(logPrefix + "Adding DT Link to node");
                    boolean bGraphicalRef = false;
                    GraphicalResourceLink glr = null;
                    try {
                        glr = (GraphicalResourceLink) resLnk.getGraphicalRepRef(cmap.getId());
                        if (glr != null) {
                            bGraphicalRef = true;
                        }
                    } catch (ItemNotFoundXcp infxcp) {
                    }
                    try {
                        glr = (GraphicalResourceLink) resLnk.getGraphicalRepRef(gcmap.getId());
                        if (glr != null) {
                            bGraphicalRef = true;
                        }
                    } catch (ItemNotFoundXcp infxcp) {
                    }
                    if (bGraphicalRef == false) {
                        glr = new GraphicalResourceLink(resLnk, Utils.DT_MIMETYPE);
                        resLnk.addGraphicalRepRef(gcmap, glr);
                    }
                    if (newMessages_b) {
                        rgNewMsg.addTransientResourceLinkRef(resLnk);
                        glr.setGraphicalResourceGroupRef(gcrgNewMsg);
                    } else {
                        rgMsg.addTransientResourceLinkRef(resLnk);
                        glr.setGraphicalResourceGroupRef(gcrgMsg);
                    }
                }
            }
        } catch (ItemNotFoundXcp e) {
            e.printStackTrace();
        } catch (DuplicateElementXcp dee) {
            dee.printStackTrace();
        }
    }

    public Vector getData(Object sourceData, Hashtable parts) {
        String logPrefix = " " + CLASS_NAME + "::getData: ";
        System.out.println(logPrefix);
        if (!(sourceData instanceof ConceptMap)) {
            System.out.println(logPrefix + "Saving Empty Part.\r\n");
            return new Vector(1);
        }
        Boolean trans = (Boolean) ((ConceptMap) sourceData).getTrans(DT_PART_READ);
        DTLinksPart part = new DTLinksPart();
        PartWriterData pwd = null;
        Vector vec = new Vector(1);
        ConceptMap cMap = (ConceptMap) sourceData;
        for (Enumeration conceptEnum = cMap.getConceptRefs(); conceptEnum.hasMoreElements();) {
            Vector addToVec = new Vector(1);
            addToResVec((Node) conceptEnum.nextElement(), addToVec, part);
        }
        for (Enumeration phraseEnum = cMap.getLinkingPhraseRefs(); phraseEnum.hasMoreElements();) {
            Vector addToVec = new Vector(1);
            addToResVec((Node) phraseEnum.nextElement(), addToVec, part);
        }
        if (trans != null && !trans.booleanValue()) {
            if (!trans.booleanValue()) {
                pwd = new PartWriterData("DiscussionThreadInfo", DT_MIME_TYPE, null);
            }
        } else if (part.getNumDTs() < 1) {
            if (trans == null) {
                pwd = new PartWriterData("DiscussionThreadInfo", DT_MIME_TYPE, null);
            } else {
                pwd = new PartWriterData("DiscussionThreadInfo", DT_MIME_TYPE,
                        new DeleteResourcePart());
            }
        } else {
            pwd = new PartWriterData("DiscussionThreadInfo", DT_MIME_TYPE, part);
        }
        vec.add(0, pwd);
        System.out.println(logPrefix + "DT part written");
        return vec;
    }

    public JComponent getComponentWithDisplayedResource(URL url, MIMEType mimeType, ProgressReporter pr,
                                                        String contentType, Hashtable params) {
        // currently not implemented
        return null;
    }

    public JComponent getComponentWithDisplayedResource(URL url, ResourceInfo resInfo,
                                                        ProgressReporter pr, String contentType, Hashtable params) {
        // currently not implemented
        return null;
    }

    public JComponent getComponentWithDisplayedResource(Resource res, MIMEType mimeType, ProgressReporter pr,
                                                        String contentType, Hashtable params) {
        // currently not implemented
        return null;
    }

    public JComponent getComponentWithDisplayedResource(Resource res, ResourceInfo resInfo,
                                                        ProgressReporter pr, String contentType, Hashtable params) {
        // currently not implemented
        return null;
    }

    public JComponent getComponentWithDisplayedResource(ResourceReader resReader, ProgressReporter pr,
                                                        String contentType, Hashtable params) {
        // currently not implemented
        return null;
    }

    public ResourceWnd getWindowWithDisplayedResource(URL url, ResourceInfo resInfo,
                                                      ProgressReporter pr, String contentType, Hashtable params) {
        return openDTInWnd(resInfo, pr);
    }

    public ResourceWnd getWindowWithDisplayedResource(Resource res, ResourceInfo resInfo,
                                                      ProgressReporter pr, String contentType, Hashtable params) {
        return openDTInWnd(resInfo, pr);
    }

    public ResourceWnd getWindowWithDisplayedResource(ResourceReader resReader, ProgressReporter pr,
                                                      String contentType, Hashtable params) {
        if (SwingUtilities.isEventDispatchThread())
            System.out.println("DT-C:[WARNING!!!] IT IS EVENT DISPATCHING THREAD");
        return openDTInWnd(resReader.getResourceInfo(), pr);
    }

    /*
      * =============================================================================
      * ================================================
      */
    public ObjectId getLocalServerId() {
        ServerList servList = null;
        ObjectId localServer = null;
        try {
            servList = ServerList.getServerList();
            localServer = servList.getLocalServerId();
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        return localServer;
    }

    public void hndlAddDT(MenuItemChosenEvt mice) throws Exception {
        CMapWnd cmapWnd = null;
        CMapComponent cMapComponent = null;
        if (mice.menuContainer instanceof CMapWnd) {
            cmapWnd = (CMapWnd) mice.menuContainer;
            cMapComponent = cmapWnd.getCMapComponentInFocus();
        } else if (mice.menuContainer instanceof CorePopup) {
            CorePopup cPopup = (CorePopup) mice.menuContainer;
            // menu's container is CorePopup: use the popup's window and the
            // component on which the popup was opened
            cmapWnd = (CMapWnd) cPopup.getComponentsWindow();
            Component component = cPopup.getPopupComponent();
            if (!(component instanceof CMapComponent))
                return;
            cMapComponent = (CMapComponent) component;
        } else
            return;// we do not service other containers
        // A DT cannot be created for an unsaved CMap
        Integer trans = (Integer) (cMapComponent.getGraphicalConceptMapRef()
                .getConceptMapRef().getResourceInfoRef().getTrans("SAVED_ONCE"));
        if (trans == null || !(trans.equals(new Integer(0)))) {
            hndlAddNewDT(new AddNewDTReqEvt(this, cmapWnd, cMapComponent, null));
        } else {
            String title = _I18N.getString("addDTUnsavedCmap_Title");
            String message = _I18N.getString("addDTUnsavedCmap");
            CoreOptionPane.showMessage(cmapWnd, title, message, 0);
        }
    }

    public void hndlAddNewDT(AddNewDTReqEvt addNewDTReqEvt_par) throws Exception {
        String methodName = "hndlAddNewDT";
        DTProperties ctndtPart = addNewDTReqEvt_par._dtProperties;
        DTUserAuthenticator ctndtPart_1 = addNewDTReqEvt_par._userInfo;
        ObjectId serverId = addNewDTReqEvt_par._serverId;
        ObjectId projectId = addNewDTReqEvt_par._projectId;
        CMapComponent currentCMapComponent = addNewDTReqEvt_par._cmapComponent;
        GraphicalNode gn = addNewDTReqEvt_par._gNode;
        String dtName = addNewDTReqEvt_par._dtName;
        boolean dtAccess_b = addNewDTReqEvt_par._bypassPermissions;
        // Do we have to get the node from the current selection?
        if (currentCMapComponent != null && gn == null) {
            Enumeration selEnum = currentCMapComponent.getSelectedGraphicalEntitys();
            GraphicalEntity ent = null;
            if (selEnum.hasMoreElements())
                ent = (GraphicalEntity) selEnum.nextElement();
            if (selEnum.hasMoreElements() || ent == null || !(ent instanceof GraphicalNode)) {
                // exactly one node must be selected, otherwise this module's
                // algorithms cannot continue
                return;
            } else
                gn = (GraphicalNode) ent;
        }
        // without a server or project, take them from the cmap
        if (serverId == null || projectId == null) {
            if (currentCMapComponent == null) {
                // no folder has been defined, and this
                // module's algorithms cannot continue
                return;
            }
            ResourceInfo cmapResInfo = currentCMapComponent.getGraphicalConceptMapRef()
                    .getConceptMapRef().getResourceInfoRef();
            serverId = cmapResInfo.getCachedServerId();
            projectId = cmapResInfo.getCachedProjectId();
        }
        UserInfo userInfo = UserInfo.getUserInfo(_cmapSettings);
        CoreProgressDialog pd = null;
        ResourceInfo dtResInfo = null;
        if (ctndtPart != null && dtName != null) {
            // the properties and the name came with the request, so no
            // DTCreationDialog is needed
            pd = new CoreProgressDialog(_I18N.getString("creatingDTMessage"), _I18N
                    .getString("creatingDTMessage")
                    + " " + dtName, "", 1, null, true);
            pd.showDialog(1, true);
            dtResInfo = new ResourceInfo(dtName, dtName, userInfo.getName(), userInfo.getName(),
                    Utils.DT_MIMETYPE);
        } else {
            // this is the standard algorithm for setting up the DTCreationDialog
            // (the user is interacting with GUI)
            DTCreationDialog dlg = new DTCreationDialog(addNewDTReqEvt_par._coreWnd, true, this,
                    _cmapSettings);
            dlg.centerOnCoreWnd();
            dlg.setVisible(true);
            if (dlg.getReturnStatus() != 0) {
                return;
            }
            DTInfoPanel dtInfoPanelRef = dlg.getDTInfoPanelRef();
            pd = new CoreProgressDialog(_I18N.getString("creatingDTMessage"), _I18N
                    .getString("creatingDTMessage")
                    + " " + dtInfoPanelRef.getDiscussionThreadName(), "",
                    1, null, true);
            pd.showDialog(1, true);
            boolean askForUserRegistration = dtInfoPanelRef.askForUserRegistration();
            String strUserId = null, strUserFullName = null, strUserPassword = null, strUserEMailAddress = null;
            if (!dtInfoPanelRef.isUserAnonymous()) {
                strUserId = dtInfoPanelRef.getUserId();
                strUserFullName = dtInfoPanelRef.getFullName();
                strUserPassword = dtInfoPanelRef.getPassword();
                strUserEMailAddress = dtInfoPanelRef.getEmail();
            } else {
                strUserId = "anonymous";
                strUserFullName = "";
                strUserPassword = "";
                strUserEMailAddress = "";
            }
            dtResInfo = new ResourceInfo(dtInfoPanelRef.getDiscussionThreadName(), dtInfoPanelRef
                    .getDiscussionThreadName(), userInfo.getName(), userInfo.getName(),
                    Utils.DT_MIMETYPE);
            // this object will be used to addUser the creator as a user of the new DT
            ctndtPart_1 = new DTUserAuthenticator(strUserId, strUserPassword,
                    strUserFullName, strUserEMailAddress);
            int dtExpiration = dtInfoPanelRef.getDTExpiration();
            int messageExpiration = dtInfoPanelRef.getMessageExpiration();
            int emailNotification = dtInfoPanelRef.getEmailNotification();
            ctndtPart = new DTProperties(dtResInfo.getResourceId().toString(),
                    askForUserRegistration, dtExpiration, messageExpiration, emailNotification);
            Utils.debug(CLASS_NAME, methodName, "properties = " + ctndtPart);
        }
        ExtDate now = new ExtDate();
        dtResInfo.setTimeResourceAddedRef(now);
        dtResInfo.setTimeResourceModifiedRef(now);
        dtResInfo.cacheServerId(serverId);
        dtResInfo.cacheProjectId(projectId);
        AddNewDTRepEvt evt = new AddNewDTRepEvt(this, dtResInfo);
        if (pd.checkAbort()) {
            pd.setVisible(false);
            pd.dispose();
            pd = null;
            evt._exception = new DTXcp(5);
            addNewDTReqEvt_par.reply(evt);
            return;
        }
        if (createDT(addNewDTReqEvt_par._coreWnd, dtResInfo, ctndtPart, ctndtPart_1, dtAccess_b, evt)) {
            // update CMap presentation...
            if (currentCMapComponent != null && gn != null) {
                addResourceToNode(currentCMapComponent, gn, dtResInfo);
            }
            if (pd != null) {
                pd.setVisible(false);
                pd.dispose();
                pd = null;
            }
            if (addNewDTReqEvt_par._openDT) {
                openDT(dtResInfo, true);
            }
            addNewDTReqEvt_par.reply(evt);
        } else {
            if (dtAccess_b) {
                addNewDTReqEvt_par.reply(evt);
            }
        }
        if (pd != null) {
            pd.setVisible(false);
            pd.dispose();
            pd = null;
        }
    }

    public void hndlCMapEntitySelectionEvt(CMapEntitySelectionEvt cmapEntSelEvt_par) {
        _cmapSettings = (CMapSettings) _core.getAppSettings();
        ResourceInfo resInfo = cmapEntSelEvt_par._cmapComp.getGraphicalConceptMapRef()
                .getConceptMapRef().getResourceInfoRef();
        ObjectId cachedServerId_id = resInfo.getCachedServerId();
        ObjectId folderParent = null;
        try {
            ServerList servList = ServerList.getServerList();
            folderParent = servList.getLocalServerId();
            CoreWnd cWnd = cmapEntSelEvt_par._cmapComp.getContainingCoreWnd();
            if (cWnd == null)
                return;
            Enumeration selEnum = cmapEntSelEvt_par._cmapComp.getSelectedGraphicalEntitys();
            GraphicalEntity ent = null;
            if (selEnum.hasMoreElements())
                ent = (GraphicalEntity) selEnum.nextElement();
            Integer trans = (Integer) resInfo.getTrans("SAVED_ONCE");
            // A DT cannot be created for an unsaved CMap
            if (trans == null || !(trans.equals(new Integer(0)))) {
                if (cachedServerId_id == null
                        || folderParent == null
                        || cachedServerId_id.toString().equalsIgnoreCase(folderParent.toString())
                        || selEnum.hasMoreElements() || // more than one node selected
                        ent == null || !(ent instanceof GraphicalNode)) {
                    try {
                        cWnd.setMenuItemEnableVote(this, "Collaboration/AddDT", false);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    try {
                        cWnd.setMenuItemEnableVote(this, "Collaboration/AddDT", true);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            } else {
                try {
                    cWnd.setMenuItemEnableVote(this, "Collaboration/AddDT", false);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }

    public void hndlCmapPopupOpeningEvt(PopupOpeningEvt poe) {
        CorePopup cPopup = poe._corePopup;
        CoreWnd cWnd = cPopup.getComponentsWindow();
        String popupMenuType = cPopup.getContainerType();
        boolean enable = false;
        boolean statusOK = true;
        if (popupMenuType.equalsIgnoreCase("CMapWndConceptPopup")
                || popupMenuType.equalsIgnoreCase("CMapWndLinkingPhrasePopup")) {
            try {
                enable = cWnd.getMenuItemEnableVote(this, "Collaboration/AddDT");
            } catch (InvalidModuleXcp e) {
                e.printStackTrace();
                statusOK = false;
            } catch (InvalidMenuItemXcp e) {
                e.printStackTrace();
                statusOK = false;
            }
            if (statusOK) {
                try {
                    cPopup.setMenuItemEnableVote(this, "AddDT", enable);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public void hndlCreateNewDT(AddNewDTReqEvt addNewDTReqEvt_par) throws Exception {
        DTProperties ctndtPart = addNewDTReqEvt_par._dtProperties;
        DTUserAuthenticator ctndtPart_1 = addNewDTReqEvt_par._userInfo;
        ObjectId serverId = addNewDTReqEvt_par._serverId;
        ObjectId projectId = addNewDTReqEvt_par._projectId;
        String dtName = addNewDTReqEvt_par._dtName;
        // a server and a project are required
        if (serverId == null || projectId == null) {
            return;
        }
        UserInfo userInfo = UserInfo.getUserInfo(_cmapSettings);
        CoreProgressDialog pd = null;
        ResourceInfo dtResInfo = null;
        if (ctndtPart != null && dtName != null) {
            // the properties and the name came with the request, so no
            // DTCreationDialog is needed
            pd = new CoreProgressDialog(_I18N.getString("creatingDTMessage"), _I18N
                    .getString("creatingDTMessage")
                    + " " + dtName, "", 1, null, true);
            pd.showDialog(1, true);
            dtResInfo = new ResourceInfo(dtName, dtName, userInfo.getName(), userInfo.getName(),
                    Utils.DT_MIMETYPE);
        } else {
            // this is the standard algorithm for setting up the DTCreationDialog
            // (the user is interacting with GUI)
            DTCreationDialog dlg = new DTCreationDialog(addNewDTReqEvt_par._coreWnd, true, this,
                    _cmapSettings);
            dlg.centerOnCoreWnd();
            dlg.setVisible(true);
            if (dlg.getReturnStatus() != 0) {
                return;
            }
            DTInfoPanel dtInfoPanelRef = dlg.getDTInfoPanelRef();
            pd = new CoreProgressDialog(_I18N.getString("creatingDTMessage"), _I18N
                    .getString("creatingDTMessage")
                    + " " + dtInfoPanelRef.getDiscussionThreadName(), "",
                    1, null, true);
            pd.showDialog(1, true);
            boolean askForUserRegistration = dtInfoPanelRef.askForUserRegistration();
            String strUserId = null, strUserFullName = null, strUserPassword = null, strUserEMailAddress = null;
            if (!dtInfoPanelRef.isUserAnonymous()) {
                strUserId = dtInfoPanelRef.getUserId();
                strUserFullName = dtInfoPanelRef.getFullName();
                strUserPassword = dtInfoPanelRef.getPassword();
                strUserEMailAddress = dtInfoPanelRef.getEmail();
            } else {
                strUserId = "anonymous";
                strUserFullName = "";
                strUserPassword = "";
                strUserEMailAddress = "";
            }
            dtResInfo = new ResourceInfo(dtInfoPanelRef.getDiscussionThreadName(), dtInfoPanelRef
                    .getDiscussionThreadName(), userInfo.getName(), userInfo.getName(),
                    Utils.DT_MIMETYPE);
            // this object will be used to addUser the creator as a user of the new DT
            ctndtPart_1 = new DTUserAuthenticator(strUserId, strUserPassword,
                    strUserFullName, strUserEMailAddress);
            int dtExpiration = dtInfoPanelRef.getDTExpiration();
            int messageExpiration = dtInfoPanelRef.getMessageExpiration();
            int emailNotification = dtInfoPanelRef.getEmailNotification();
            ctndtPart = new DTProperties(dtResInfo.getResourceId().toString(),
                    askForUserRegistration, dtExpiration, messageExpiration, emailNotification);
        }
        ExtDate now = new ExtDate();
        dtResInfo.setTimeResourceAddedRef(now);
        dtResInfo.setTimeResourceModifiedRef(now);
        dtResInfo.cacheServerId(serverId);
        dtResInfo.cacheProjectId(projectId);
        AddNewDTRepEvt evt = new AddNewDTRepEvt(this, dtResInfo);
        if (pd.checkAbort()) {
            pd.setVisible(false);
            pd.dispose();
            pd = null;
            evt._exception = new DTXcp(5);
            addNewDTReqEvt_par.reply(evt);
            return;
        }
        if (createDT(addNewDTReqEvt_par._coreWnd, dtResInfo, ctndtPart, ctndtPart_1, false, null)) {
            if (addNewDTReqEvt_par._openDT) {
                openDT(dtResInfo, true);
            }
            addNewDTReqEvt_par.reply(evt);
        }
        if (pd != null) {
            pd.setVisible(false);
            pd.dispose();
            pd = null;
        }
    }

    public void hndlFBPopupMenu(PopupOpeningEvt poe) {
        CorePopup cPopup = poe._corePopup;
        String popupMenuType = cPopup.getContainerType();
        if (popupMenuType.equals("FolderBrowserWndPopup")) {
            try {
                cPopup.setMenuItemEnableVote(this, "New/NewDT", _lastEnable);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    public synchronized void hndlNew(MenuItemChosenEvt mice) throws Exception {
        if (mice.menuContainer instanceof DTWnd) {
            DTWnd wnd = (DTWnd) mice.menuContainer;
            wnd.hndlNew(mice);
        }
    }

    public void hndlNewDT(MenuItemChosenEvt mice) throws Exception {
        FolderBrowserWnd wnd = null;
        if (mice.menuContainer instanceof FolderBrowserWnd) {
            wnd = (FolderBrowserWnd) mice.menuContainer;
        } else if (mice.menuContainer instanceof CorePopup) {
            wnd = (FolderBrowserWnd) ((CorePopup) mice.menuContainer).getComponentsWindow();
        } else {
            System.out.println("\tDT: The current Wnd is not the FolderBrowserWnd");
            return;
        }
        GetSelectedViewNodeEvt gvne = new GetSelectedViewNodeEvt(this);
        EventSynchronizer sync = new EventSynchronizer(_core, this);
        sync.reset();
        sync.addEventToPost(gvne);
        sync.addExpectedReplyEvent(new GetSelectedViewNodeRepEvt());
        sync.setNrExpectedReplies(1);
        sync.setTimeout(-1);
        sync.go(0, 17);
        GetSelectedViewNodeRepEvt gsvr = (GetSelectedViewNodeRepEvt) sync.getReplyEvent();
        if (gsvr._serverId == null || gsvr._folderId == null) {
            throw new Exception("GetSelectedViewNodeRepEvt");
        }
        AddNewDTReqEvt evt = null;
        if (!gsvr._isFolder) {
            evt = new AddNewDTReqEvt(this, gsvr._serverId, gsvr._folderId);
            evt._coreWnd = wnd;
        } else {
            evt = new AddNewDTReqEvt(this, gsvr._serverId, gsvr._resourceInfo.getResourceId());
            evt._coreWnd = wnd;
        }
        hndlCreateNewDT(evt);
    }

    public void hndlNewMsgsInDT(NewMsgsInDTReqEvt evt) throws InvalidParameterXcp, NoReplyEvtXcp {
        NewMsgsInDTRepEvt repEvt = new NewMsgsInDTRepEvt(this, null, false);
        DTProperties properties = null;
        ResourceInfo resourceInfo = evt._dtResourceInfo;
        if (resourceInfo == null) {
            ObjectId serverId = evt._serverId;
            ObjectId projectId = evt._projectId;
            ObjectId resourceId = evt._resourceId;
            GetResourceInfoEvt gRIEvent = new GetResourceInfoEvt(this, serverId, projectId,
                    resourceId, "guest", "guest", null);
            EventSynchronizer sync = new EventSynchronizer(_core, this);
            sync.reset();
            sync.addEventToPost(gRIEvent);
            sync.addExpectedReplyEvent(new GetResourceInfoRepEvt());
            sync.setNrExpectedReplies(1);
            sync.setTimeout(-1);
            sync.go(0, 17);
            GetResourceInfoRepEvt gsri = (GetResourceInfoRepEvt) sync.getReplyEvent();
            resourceInfo = gsri._resourceInfo;
            if (resourceInfo == null) {
                System.out.println("\tDT: ResourceInfo received is null");
                if (gsri._exception != null) {
                    gsri._exception.printStackTrace();
                    repEvt._exception = new DTXcp(2, gsri._exception.getErrorMsg());
                    evt.reply(repEvt);
                    return;
                }
            }
        }
        repEvt._dtResourceInfo = resourceInfo;
        DiscussionThread disc = null;
        UserIdPassword ui = getUserIdPassword();
        try {
            disc = _dtProxy.getDiscussionThread(resourceInfo.getCachedServerId(), resourceInfo
                    .getCachedProjectId(), resourceInfo, ui.getUserId(), ui.getPassword(), this, _core, true);
        } catch (Exception exc) {
            exc.printStackTrace();
            repEvt._exception = new DTXcp(2);
            evt.reply(repEvt);
            return;
        }
        try {
            properties = disc.getProperties();
            String uuid = null;
            if (properties != null) {
                uuid = properties.getId();
            }
            ReadMessagesList messageList = null;
            if (uuid != null) {
                messageList = _listIndex.getReadMessagesList(uuid);
            }
            Filter filter = new Filter(null, 0L);
            MessageHeader[] hdrs = disc.getHeaders(filter);
            for (int i = 0; i < hdrs.length; i++) {
                MessageHeader hdr = (MessageHeader) hdrs[i];
                if (hdrs[i] == null)
                    continue;
                if (!messageList.containsMessageID(hdr.getMsgId())) {
                    repEvt._newMessages = true;
                    evt.reply(repEvt);
                    return;
                }
            }// for i
        } catch (DTXcp exc) {
            exc.printStackTrace();
            repEvt._exception = exc;
        }
        // We reply false in the event that we reached any exception(or) the
        // loop ended without discovering any new messages
        evt.reply(repEvt);
    }

    public void hndlOpenDTBypassPermissions(OpenDTBypassPermissionsEvt odtbpe_par) {
        String methodName = "hndlOpenDTBypassPermissions";
        Utils.debug(CLASS_NAME, methodName, "Starting Method");
        if (odtbpe_par._serverId == null) {
            throw new NullPointerException("odtbpe._serverId");
        }
        if (odtbpe_par._projectId == null) {
            throw new NullPointerException("odtbpe._projectId");
        }
        if (odtbpe_par._resourceId == null) {
            throw new NullPointerException("odtbpe._resourceId");
        }
        boolean newMessage = odtbpe_par._newMessage;
        DTWnd discThreadWnd = createDTWnd();
        ResourceInfo dtResInfo = null;
        CoreProgressDialog cpd = null;
        try {
            GetResourceInfoEvt re = new GetResourceInfoEvt(this, odtbpe_par._serverId,
                    odtbpe_par._projectId, odtbpe_par._resourceId, "guest", "guest", null);
            EventSynchronizer sync = new EventSynchronizer(_core, this);
            sync.reset();
            sync.addEventToPost(re);
            sync.addExpectedReplyEvent(new GetResourceInfoRepEvt());
            sync.setNrExpectedReplies(1);
            sync.setTimeout(-1);
            sync.go(0, 17);
            GetResourceInfoRepEvt gsri = (GetResourceInfoRepEvt) sync.getReplyEvent();
            dtResInfo = gsri._resourceInfo;
            if (dtResInfo == null) {
                System.out.println("\tDT: ResourceInfo received is null");
                if (gsri._exception != null) {
                    gsri._exception.printStackTrace();
                }
                try {
                    _core.destroyWnd(discThreadWnd);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                return;
            }
            {
                Enumeration enuWnds = null;
                try {
                    enuWnds = _core.getAllWndInstances(DTWnd.getStaticWndType());
                } catch (InvalidWndTypeXcp e1) {
                    e1.printStackTrace();
                }
                DTWnd currentDTWnd = null;
                while (enuWnds.hasMoreElements()) {
                    currentDTWnd = (DTWnd) enuWnds.nextElement();
                    if ((currentDTWnd.getTitle().equals(_I18N.getString("windowTitle")
                            + dtResInfo.getResourceName()))) {
                        currentDTWnd.toFront();
                        // close currently opened window
                        try {
                            _core.destroyWnd(discThreadWnd);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        return;
                    }
                }
            }
            cpd = new CoreProgressDialog(_I18N.getString("openingDTMessage"), _I18N
                    .getString("openingDTMessage")
                    + " " + dtResInfo.getResourceName(), "", 1,
                    null, true);
            cpd.showDialog(1, true);
            DiscussionThread disc = null;
            if (discThreadWnd != null) {
                UserIdPassword ui = getUserIdPassword();
                disc = _dtProxy.getDiscussionThread(dtResInfo.getCachedServerId(), dtResInfo
                        .getCachedProjectId(), dtResInfo, ui.getUserId(), ui.getPassword(), this,
                        _core, true);
                Utils.debug(CLASS_NAME, methodName, "Got DT");
                DTProperties properties = disc.getProperties();
                String uuid = null;
                if (properties != null) {
                    uuid = properties.getId();
                }
                ReadMessagesList messageList = null;
                if (uuid != null) {
                    messageList = _listIndex.getReadMessagesList(uuid);
                }
                Utils.debug(CLASS_NAME, methodName, "Showing DTWnd");
                if (cpd.checkAbort()) {
                    cpd.setVisible(false);
                    cpd.dispose();
                    cpd = null;
                    try {
                        _core.destroyWnd(discThreadWnd);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return;
                } else {
                    discThreadWnd.showDT(disc, dtResInfo, messageList, cpd);
                }
                if (newMessage) {
                    discThreadWnd.hndlNew(null);
                }
                if (cpd != null) {
                    cpd.setVisible(false);
                    cpd.dispose();
                    cpd = null;
                }
            }
        } catch (DTXcp exc) {
            if (cpd != null) {
                cpd.setVisible(false);
                cpd.dispose();
                cpd = null;
            }
            CoreOptionPane
                    .showMessage(
                            discThreadWnd,
                            _I18N.getString("error"),
                            _I18N
                                    .getString("dtDontOpen", new String[]{dtResInfo.getResourceName(),
                                            HumanReadableErrorMessage.getHumanReadableMessage(exc)}),
                            2);
            exc.printStackTrace();
            try {
                _core.destroyWnd(discThreadWnd);
            } catch (Exception e) {
                e.printStackTrace();
            }
            cpd = null;
        } catch (Exception exc) {
            if (cpd != null) {
                cpd.setVisible(false);
                cpd.dispose();
                cpd = null;
            }
            CoreOptionPane
                    .showMessage(discThreadWnd, _I18N.getString("error"), _I18N
                                    .getString("dtDontOpen",
                                            new String[]{dtResInfo == null ? odtbpe_par._resourceId.toString()
                                                    : dtResInfo.getResourceName(), exc.getMessage()}),
                            2);
            exc.printStackTrace();
            try {
                _core.destroyWnd(discThreadWnd);
            } catch (Exception e) {
                e.printStackTrace();
            }
            cpd = null;
        }
        Utils.debug(CLASS_NAME, methodName, "Finished Method");
    }

    public void hndlOpenMsgInDTWnd(OpenMsgInDTWndEvt evt) {
        DTWnd discThreadWnd = null;
        ResourceInfo dtResInfo = evt._dtResourceInfo;
        String msgID = evt._msgId;
        String methodName = "hndlOpenMsgInDTWnd";
        Utils.debug(CLASS_NAME, methodName, "Starting Method");
        discThreadWnd = createDTWnd();
        try {
            DiscussionThread disc = null;
            if (discThreadWnd != null) {
                UserIdPassword ui = getUserIdPassword();
                disc = _dtProxy.getDiscussionThread(dtResInfo.getCachedServerId(), dtResInfo
                        .getCachedProjectId(), dtResInfo, ui.getUserId(), ui.getPassword(), this,
                        _core, false);
                DTProperties properties = disc.getProperties();
                String uuid = null;
                if (properties != null) {
                    uuid = properties.getId();
                }
                ReadMessagesList messageList = null;
                if (uuid != null) {
                    messageList = _listIndex.getReadMessagesList(uuid);
                }
                Utils.debug(CLASS_NAME, methodName, "Got DT");
                discThreadWnd.setMessage(disc.getMessage(msgID, Boolean.TRUE));
                Utils.debug(CLASS_NAME, methodName, "Showing DTWnd");
                discThreadWnd.showDT(disc, dtResInfo, messageList, null);
            }
        } catch (DTXcp exc) {
            CoreOptionPane
                    .showMessage(
                            discThreadWnd,
                            _I18N.getString("error"),
                            _I18N
                                    .getString("dtDontOpen", new String[]{dtResInfo.getResourceName(),
                                            HumanReadableErrorMessage.getHumanReadableMessage(exc)}),
                            2);
            exc.printStackTrace();
            try {
                _core.destroyWnd(discThreadWnd);
            } catch (Exception e) {
                e.printStackTrace();
            }
            discThreadWnd = null;
        } catch (Exception exc) {
            CoreOptionPane
                    .showMessage(discThreadWnd, _I18N.getString("error"), _I18N
                                    .getString("dtDontOpen",
                                            new String[]{dtResInfo.getResourceName(), exc.getMessage()}),
                            2);
            exc.printStackTrace();
            try {
                _core.destroyWnd(discThreadWnd);
            } catch (Exception e) {
                e.printStackTrace();
            }
            discThreadWnd = null;
        }
        Utils.debug(CLASS_NAME, methodName, "Finished Method");
    }

    public synchronized void hndlProperties(MenuItemChosenEvt mice) throws Exception {
        if (mice.menuContainer instanceof DTWnd) {
            DTWnd wnd = (DTWnd) mice.menuContainer;
            wnd.hndlProperties(mice);
        }
    }

    public void hndlRemoveDTBypassPermissions(RemoveDTBypassPermissionsEvt rdtbpe_par) {
        String methodName = "hndlRemoveDTBypassPermissions";
        Utils.debug(CLASS_NAME, methodName, "Starting Method");
        ResourceInfo dtResInfo = null;
        CoreProgressDialog cpd = null;
        try {
            GetResourceInfoEvt gsri_evt = new GetResourceInfoEvt(this, rdtbpe_par._serverId,
                    rdtbpe_par._projectId, rdtbpe_par._resourceId, "guest", "guest", null);
            EventSynchronizer sync = new EventSynchronizer(_core, this);
            sync.reset();
            sync.addEventToPost(gsri_evt);
            sync.addExpectedReplyEvent(new GetResourceInfoRepEvt());
            sync.setNrExpectedReplies(1);
            sync.setTimeout(-1);
            sync.go(0, 17);
            GetResourceInfoRepEvt gsri = (GetResourceInfoRepEvt) sync.getReplyEvent();
            dtResInfo = gsri._resourceInfo;
            if (dtResInfo == null) {
                System.out.println("\tDT: ResourceInfo received is null");
                if (gsri._exception != null) {
                    gsri._exception.printStackTrace();
                    return;
                }
            }
            cpd = new CoreProgressDialog(_I18N.getString("removingDTMessage"), _I18N
                    .getString("removingDTMessage")
                    + " " + dtResInfo.getResourceName(), "", 1,
                    null, true);
            cpd.showDialog(1, true);
            DiscussionThread disc = null;
            UserIdPassword ui = getUserIdPassword();
            disc = _dtProxy.getDiscussionThread(dtResInfo.getCachedServerId(), dtResInfo
                    .getCachedProjectId(), dtResInfo, ui.getUserId(), ui.getPassword(), this,
                    _core, true);
            Utils.debug(CLASS_NAME, methodName, "Got DT");
            if (cpd.checkAbort()) {
                cpd.setVisible(false);
                cpd.dispose();
                cpd = null;
                return;
            } else {
                disc.remove();
            }
        } catch (DTXcp exc) {
            exc.printStackTrace();
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        if (cpd != null) {
            cpd.setVisible(false);
            cpd.dispose();
            cpd = null;
        }
        Utils.debug(CLASS_NAME, methodName, "Finished Method");
    }

    public synchronized void hndlReply(MenuItemChosenEvt mice) throws Exception {
        if (mice.menuContainer instanceof DTWnd) {
            DTWnd wnd = (DTWnd) mice.menuContainer;
            wnd.hndlReply(mice);
        }
    }

    public synchronized void hndlSpellCheck(MenuItemChosenEvt mice) throws Exception {
        if (mice.menuContainer instanceof ComposeMessageWnd) {
            ComposeMessageWnd wnd = (ComposeMessageWnd) mice.menuContainer;
            wnd.hndlSpellCheck(mice);
        }
    }

    public synchronized void hndlUpdate(MenuItemChosenEvt mice) throws Exception {
        if (mice.menuContainer instanceof DTWnd) {
            DTWnd wnd = (DTWnd) mice.menuContainer;
            wnd.hndlUpdate(mice);
        }
    }

    public void hndlViewNodeDeselected(ViewNodeDeselectedEvt vnde_par) throws Exception {
        CoreWnd wnd = null;
        wnd = vnde_par._folderBrowserWnd;
        wnd.setMenuItemEnableVote(this, "File/NewDT", false);
        _lastEnable = false;
    }

    // /////////////////////////////////
    // Receives notification when selection changes
    // /////////////////////////////////
    public void hndlViewNodeSelected(ViewNodeSelectedEvt vnse_par) throws Exception {
        CoreWnd wnd = null;
        wnd = vnse_par._folderBrowserWnd;
        if (vnse_par._isLocal) {
            wnd.setMenuItemEnableVote(this, "File/NewDT", false);
            _lastEnable = false;
        } else {
            wnd.setMenuItemEnableVote(this, "File/NewDT", true);
            _lastEnable = true;
        }
    }

    // //////////////////////////////////
    protected void addResourceToNode(CMapComponent cmapComp, GraphicalNode gn, ResourceInfo dtResInfo)
            throws Exception {
        // If cmapComp or dtResInfo or gn are null, it is assumed that the
        // calling algorithm has handled this
        if (cmapComp == null || gn == null || dtResInfo == null) {
            return;
        }
        ResourceReference resRef = new ResourceReference(dtResInfo.getCachedServerId(),
                dtResInfo.getCachedProjectId(), dtResInfo.getResourceId());
        EventSynchronizer sync = new EventSynchronizer(_core, this);
        UserIdPassword ui = getUserIdPassword();
        // Get Folder Path to DT resource
        GetFolderPathToResourceEvt getFPTREvt = new GetFolderPathToResourceEvt(this,
                dtResInfo.getCachedServerId(), dtResInfo.getCachedProjectId(), dtResInfo
                .getResourceId(), ui.getUserId(), ui.getPassword());
        sync.reset();
        sync.addEventToPost(getFPTREvt);
        sync.addExpectedReplyEvent(new GetFolderPathToResourceRepEvt());
        sync.setNrExpectedReplies(1);
        sync.setTimeout(-1);
        sync.go(0, 17);
        GetFolderPathToResourceRepEvt fptr = (GetFolderPathToResourceRepEvt) sync
                .getReplyEvent();
        if (fptr._exception != null) {
            fptr._exception.printStackTrace();
        }
        ResourceLink resLnk = new ResourceLink(resRef, dtResInfo.getResourceName(), dtResInfo
                .getResourceDescription(), dtResInfo.getResourceName(), dtResInfo
                .getResourceMIMETypeRef(), fptr._folderPath);
        GraphicalResourceLink grl = new GraphicalResourceLink(resLnk, dtResInfo
                .getResourceMIMETypeRef());
        resLnk.addGraphicalRepRef(cmapComp.getGraphicalConceptMapRef(), grl);
        CMapAddResourceLinkEvt cmapAddRescLnk = new CMapAddResourceLinkEvt(this);
        cmapAddRescLnk._geAddTo = gn;
        cmapAddRescLnk._ge = grl;
        cmapAddRescLnk._cmapComp = cmapComp;
        cmapAddRescLnk._bTransient = true;
        sync.reset();
        sync.setExactReplyMatch(false);
        sync.addEventToPost(cmapAddRescLnk);
        sync.addExpectedReplyEvent(new CMapEntityAddedEvt());
        sync.setNrExpectedReplies(1);
        sync.setTimeout(-1);
        sync.go(0, 17);
        CMapEntityAddedEvt readerReply = (CMapEntityAddedEvt) sync.getReplyEvent();
        if (readerReply._xcp != null) {
            throw readerReply._xcp;
        }
    }

    protected UserIdPassword getUserIdPassword() {
        String methodName = "UserIdPassword";
        UserInfo userInfo = UserInfo.getUserInfo(_cmapSettings);
        String id = "guest";
        String password = "guest";
        if (userInfo != null) {
            id = userInfo.getAccount();
            password = userInfo.getPassword();
        }
        Utils.debug(CLASS_NAME, methodName, "userinfo = " + id);
        return new UserIdPassword(id, password);
    }

    protected DTWnd openDTInWnd(ResourceInfo resInfo, ProgressReporter pr) {
        String methodName = "openDTInWnd";
        Utils.debug(CLASS_NAME, methodName, "Starting Method");
        DTWnd discThreadWnd = createDTWnd();
        try {
            if (discThreadWnd != null) {
                UserIdPassword ui = getUserIdPassword();
                DiscussionThread disc = _dtProxy.getDiscussionThread(resInfo.getCachedServerId(),
                        resInfo.getCachedProjectId(), resInfo, ui.getUserId(), ui.getPassword(),
                        this, _core, false);
                DTProperties properties = disc.getProperties();
                String uuid = null;
                if (properties != null) {
                    uuid = properties.getId();
                }
                ReadMessagesList messageList = null;
                if (uuid != null) {
                    messageList = _listIndex.getReadMessagesList(uuid);
                }
                discThreadWnd.showDT(disc, resInfo, messageList, pr);
            }
        } catch (DTXcp exc) {
            CoreOptionPane
                    .showMessage(
                            discThreadWnd,
                            _I18N.getString("error"),
                            _I18N
                                    .getString("dtDontOpen", new String[]{resInfo.getResourceName(),
                                            HumanReadableErrorMessage.getHumanReadableMessage(exc)}),
                            2);
            exc.printStackTrace();
            try {
                _core.destroyWnd(discThreadWnd);
            } catch (Exception e) {
                e.printStackTrace();
            }
            discThreadWnd = null;
        } catch (Exception exc) {
            CoreOptionPane
                    .showMessage(discThreadWnd, _I18N.getString("error"), _I18N
                                    .getString("dtDontOpen",
                                            new String[]{resInfo.getResourceName(), exc.getMessage()}),
                            2);
            exc.printStackTrace();
            try {
                _core.destroyWnd(discThreadWnd);
            } catch (Exception e) {
                e.printStackTrace();
            }
            discThreadWnd = null;
        }
        Utils.debug(CLASS_NAME, methodName, "Finished Method");
        return discThreadWnd;
    }

    // ///////////////////////////////////////
    // Algorithms specific to DTModule
    // ///////////////////////////////////////
    private void addToResVec(Node node, Vector addToVec, DTLinksPart dPart) {
        Enumeration en = node.getAllResourceGroupRefs();
        while (en.hasMoreElements()) {
            ResourceGroup rgrp = (ResourceGroup) en.nextElement();
            Enumeration en2 = rgrp.getAllResourceLinkRefs();
            while (en2.hasMoreElements()) {
                ResourceLink rl = (ResourceLink) en2.nextElement();
                if (rl.getCachedResourceMIMEType().isSameMajorTypeAs(Utils.DT_MIMETYPE)) {
                    System.out.println(" " + CLASS_NAME + "::GetData: Saving DT Link");
                    addToVec.addElement(rl);
                }
            }// while
            if (addToVec.size() > 0) {
                dPart.addDTRef(node.getId().toString(), addToVec);
            }
        }
    }

    private boolean checkForNewMessages(ResourceLink rl) throws Exception {
        DTProperties properties = null;
        ResourceInfo dtRI = null;
        DiscussionThread disc = null;
        try {
            GetResourceInfoEvt gRIEvt = new GetResourceInfoEvt(this, rl.getResourceReferenceRef()
                    .getServerId(), rl.getResourceReferenceRef().getProjectId(), rl
                    .getResourceReferenceRef().getResourceId(), "guest", "guest", null);
            EventSynchronizer sync = new EventSynchronizer(_core, this);
            sync.reset();
            sync.addEventToPost(gRIEvt);
            sync.addExpectedReplyEvent(new GetResourceInfoRepEvt());
            sync.setNrExpectedReplies(1);
            sync.setTimeout(-1);
            sync.go(0, 17);
            GetResourceInfoRepEvt grirEvt = (GetResourceInfoRepEvt) sync.getReplyEvent();
            dtRI = grirEvt._resourceInfo;
            if (dtRI == null) {
                System.out.println("\tDT: ResourceInfo received is null");
                if (grirEvt._exception != null) {
                    grirEvt._exception.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        UserIdPassword ui = getUserIdPassword();
        disc = _dtProxy.getDiscussionThread(dtRI.getCachedServerId(), dtRI.getCachedProjectId(),
                dtRI, ui.getUserId(), ui.getPassword(), this, _core, true);
        properties = disc.getProperties();
        String uuid = null;
        if (properties != null) {
            uuid = properties.getId();
        }
        ReadMessagesList messageList = null;
        if (uuid != null) {
            messageList = _listIndex.getReadMessagesList(uuid);
        }
        Filter filter = new Filter(null, 0L);
        MessageHeader[] hdrs = disc.getHeaders(filter);
        for (int i = 0; i < hdrs.length; i++) {
            MessageHeader hdr = (MessageHeader) hdrs[i];
            if (hdrs[i] == null)
                continue;
            if (!messageList.containsMessageID(hdr.getMsgId())) {
                return true;
            }
        }// for i
        return false;
    }

    private boolean createDT(CoreWnd coreWnd, ResourceInfo dtResInfo, DTProperties ctndtPart,
                             DTUserAuthenticator ctndtPart_1, boolean dtAccess_b, AddNewDTRepEvt evt)
            throws Exception {
        boolean addedSuccessfully = false;
        try {
            UserIdPassword ui = getUserIdPassword();
            DiscussionThread dt = _dtProxy.createDiscussionThread(dtResInfo.getCachedServerId(),
                    dtResInfo.getCachedProjectId(), dtResInfo, ctndtPart, ui.getUserId(), ui
                    .getPassword(), this, _core, dtAccess_b);
            if (dt != null) {
                addedSuccessfully = true;
                // Is it a DT created from a non-anonymous user
                // ?
                if (ctndtPart_1 != null && !ctndtPart_1.getUserId().equalsIgnoreCase("anonymous")) {
                    // a non-anonymous user exists
                    try {
                        dt.addUser(ctndtPart_1, ctndtPart.getEmailNotification());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // post an event for the CMap to save the DT link info.
                SaveResourceRepEvt srre = new SaveResourceRepEvt(this, dtResInfo);
                _core.postModuleEvt(srre);
            }
        } catch (DTXcp exc) {
            String message = null;
            if (exc.getCode() == 5) {
                message = _I18N.getString("dtCommunicationNoCreate",
                        new String[]{dtResInfo.getResourceName(),
                                HumanReadableErrorMessage.getHumanReadableMessage(exc), null});
            } else if (exc.getCode() == 1) {
                ObjectId id = dtResInfo.getCachedServerId();
                String serverName = null;
                String errorMessage = null;
                if (id != null) {
                    ObjectId localId = getLocalServerId();
                    if (id.equals(localId)) {
                        errorMessage = _I18N.getString("dtLocalServerNoCreate",
                                new String[]{dtResInfo.getResourceName(), null, null});
                    } else {
                        ServerList serverList = ServerList.getServerList();
                        if (serverList != null) {
                            serverName = serverList.getServerInfo(id).getServerName();
                        }
                    }
                }
                if (serverName == null) {
                    serverName = _I18N.getString("unknown");
                }
                if (errorMessage == null) {
                    errorMessage = _I18N.getString("dtNoServiceNoCreate",
                            new String[]{dtResInfo.getResourceName(), serverName, null});
                }
                message = errorMessage;
            } else {
                message = _I18N.getString("dtNoCreate", new String[]{dtResInfo.getResourceName(),
                        HumanReadableErrorMessage.getHumanReadableMessage(exc), null});
            }
            if (!dtAccess_b)
                CoreOptionPane.showMessage(coreWnd, _I18N.getString("error"), message, 2);
            else {
                evt._exception = exc;
                evt._errorMsg = message;
            }
        }
        return addedSuccessfully;
    }

    private synchronized DTWnd createDTWnd() {
        DTWnd discThreadWnd = null;
        try {
            discThreadWnd = (DTWnd) _core.createWnd("DTWnd", false);
            discThreadWnd.setModule(this);
            discThreadWnd.init(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return discThreadWnd;
    }

    private GraphicalResourceGroup createGRGroup(GraphicalNode gNode, GraphicalConceptMap gcmap,
                                                 boolean newMessages) {
        GraphicalResourceGroup gcrg = null;
        try {
            MIMEType mt = new MIMEType(Utils.DT_MIMETYPE);
            ResourceGroup rg = new ResourceGroup();
            rg.setNodeRef(gNode.getNodeRef());
            gcrg = new GraphicalResourceGroup(rg, gNode);
            gcrg.setMIMETypeRef(mt);
            gcrg.setGraphicalNodeRef(gNode);
            if (newMessages) {
                if (gcrg.getStyleSheet() == null) {
                    gcrg.setStyleSheet(CMapEditPreferencesPanel._defaultStyleSheet);
                }
                gcrg.setMIMETypeRef(Utils.NEW_MSG_DT_MIMETYPE);
                gcrg.setIconName(IconMapper.getAssociatedResourceGroupKey(Utils.NEW_MSG_DT_MIMETYPE
                        .toString()));
            }
            rg.addGraphicalRepRef(gcmap, gcrg);
        } catch (Exception exc) {
            exc.printStackTrace();
        }
        return gcrg;
    }

    private void openDT(ResourceInfo dtResInfo, boolean focusOnNewMsg) {
        try {
            UserIdPassword ui = getUserIdPassword();
            // get resource reader for collaboration module
            GetResourceReaderEvt getResReaderEvt = new GetResourceReaderEvt(this, dtResInfo
                    .getCachedServerId(), dtResInfo.getCachedProjectId(), dtResInfo
                    .getResourceId(), ui.getUserId(), ui.getPassword(), null);
            EventSynchronizer sync = new EventSynchronizer(_core, this);
            sync.reset();
            sync.addEventToPost(getResReaderEvt);
            sync.addExpectedReplyEvent(new GetResourceReaderRepEvt());
            sync.setNrExpectedReplies(1);
            sync.setTimeout(-1);
            sync.go(0, 17);
            GetResourceReaderRepEvt getResReaderRepEvt = (GetResourceReaderRepEvt) sync
                    .getReplyEvent();
            if (getResReaderRepEvt._resourceReader == null
                    || getResReaderRepEvt._exception != null) {
                throw getResReaderRepEvt._exception;
            }
            // SHOW RESOURCE
            ShowResourceInWnd_ResReaderEvt showEvt = new ShowResourceInWnd_ResReaderEvt(this);
            showEvt.resReader = getResReaderRepEvt._resourceReader;
            sync.reset();
            sync.addEventToPost(showEvt);
            sync.addExpectedReplyEvent(new ResourceWndShownEvt());
            sync.setNrExpectedReplies(1);
            sync.setTimeout(-1);
            sync.go(0, 17);
            ResourceWndShownEvt resWndShownEvt = (ResourceWndShownEvt) sync.getReplyEvent();
            if (focusOnNewMsg && resWndShownEvt != null && resWndShownEvt.resWnd != null) {
                // the wnd should be active now, so we send a simulated event that
                // will cause the new message area to open and focus
                DTWnd wnd = (DTWnd) resWndShownEvt.resWnd;
                wnd.hndlNew(null);
            }
        } catch (Exception exc) {
            exc.printStackTrace();
        }
    }
}// DTClientMod
