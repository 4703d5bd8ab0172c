/*
 * Exports a concept map as a web page in two ways. In the interactive path the user picks a target
 * file; the module then writes a JPEG of the map and an HTML page. That page holds an image map,
 * keyword and description meta tags, and hidden popup tables for each resource group. Linked
 * resources and a logo image are copied next to it. In the part-writer path, getData returns five
 * named parts (htmltext, htmljpeg, htmlindex, htmlhead, htmlfoot). Their data either deletes the
 * parts, rewrites the links of an existing htmltext, or regenerates everything with
 * servlet-relative URLs for the destination server. Window activation and close events keep the
 * focused window and map component in shared fields, which the preview, embed-code and export
 * handlers read, so those handlers depend on an earlier activation. Server reads go through
 * EventSynchronizer, which posts one request event and reads its single expected reply.
 */
package nlk.htmlexport;

import com.sun.jimi.core.Jimi;
import com.sun.jimi.core.JimiWriter;
import com.sun.jimi.core.options.JPGOptions;

import core.base.BaseEvt;
import core.base.Core;
import core.base.CoreDialog;
import core.base.CorePopup;
import core.base.CoreWnd;
import core.base.MenuItemParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.ModuleEvt;
import core.event.PopupOpeningEvt;
import core.event.WndActivatedEvt;
import core.event.WndClosedEvt;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.EventSynchronizer;
import core.util.I18N;
import core.util.ImageLoader;
import core.util.SysUtils;

import edu.uwf.utils.Exiting;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.PrintWriter;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.StringTokenizer;
import java.util.Vector;
import java.util.regex.Pattern;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JFileChooser;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.JToolBar;
import javax.swing.border.EmptyBorder;
import javax.swing.filechooser.FileFilter;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.DrawingContext;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalResourceGroup;
import nlk.base.LinkingPhrase;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.PartWriter;
import nlk.base.PartWriterData;
import nlk.base.ResourceGroup;
import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;
import nlk.base.ResourceReader;
import nlk.base.ResourceReference;
import nlk.base.ResourceWriter;
import nlk.cmap.CMapRenderMod;
import nlk.cmap.CMapWnd;
import nlk.cmapSrvLoc.ServerInfo;
import nlk.event.cmap.CMapMapSavedEvt;
import nlk.event.cmap.CMapSaveMapEvt;
import nlk.event.folderBrowser.ViewNodeDeselectedEvt;
import nlk.event.folderBrowser.ViewNodeSelectedEvt;
import nlk.event.resourceManager.CopyResourceEvt;
import nlk.event.resourceManager.GetResourceInfoEvt;
import nlk.event.resourceManager.GetResourceInfoRepEvt;
import nlk.event.resourceManager.GetResourceReaderEvt;
import nlk.event.resourceManager.GetResourceReaderRepEvt;
import nlk.event.resourceManager.GetResourceReaderViaHeuristicEvt;
import nlk.event.resourceManager.GetResourceReaderViaHeuristicRepEvt;
import nlk.event.resourceManager.PartWriterRegistrationEvt;
import nlk.event.resourceManager.ReleaseResourceLockEvt;
import nlk.event.resourceManager.SaveResourceEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_URL_ResInfoEvt;
import nlk.exception.ItemNotFoundXcp;
import nlk.exception.resio.ResioXcp;
import nlk.resio.LockToken;
import nlk.resio.PrivServer;
import nlk.resio.RawClient;
import nlk.resio.WriteInfo;
import nlk.util.ACLXcpHelper;
import nlk.util.CMapComponent;
import nlk.util.CMapComponentWndInterface;
import nlk.util.CMapSettings;
import nlk.util.DeleteResourcePart;
import nlk.util.GeneralUtils;
import nlk.util.JFileChooserPlus;
import nlk.util.MIMETypeFileInfoMapper;
import nlk.util.ServerList;
import nlk.util.SimpleCMapComp;
import nlk.util.URLFormatter;
import nlk.util.resourceChoosers.EditLinkDialog;
import nlk.web.viewer.CmapViewerHelper;

/**
 * HTMLExport module is the module that made all the treatments to export a concept map as a webpage
 *
 */
public class HTMLExportMod implements Module, PartWriter {

    /**
     * Controls whether debugPrintln writes to the console. getData and updateLinks log their
     * progress through it, so starting as true means those messages print unless this is set
     * false.
     */
    private boolean _debug = true;

    private Hashtable _info = new Hashtable();
    private HTMLExportMod _thisModule;

    /**
     * Assigned by initialize and used for every menu, handler and event call afterwards; it is
     * null until initialize has run.
     */
    protected Core _core;
    protected CMapRenderMod _cmapRenderMod;
    /**
     * Static, so the static helpers getListConcepts and getListPropositions can read it. It is
     * assigned in initialize, so those helpers need an initialized module when the private server
     * is not remote.
     */
    protected static I18N _i18n;

    /**
     * Helper built in initialize. Both folder-export handlers delegate to it, and MenuActionFired
     * resets its logoCopied flag after copyLogo sets it.
     */
    protected HTMLExportMgr _html = null;
    /**
     * Source object for the save event and the lock-release event posted by RequestChangesBeSaved.
     */
    protected Module _thisMod = this;

    private HTMLJobAut _jobA;

    /**
     * Window from the most recent activation or close event. The close handler overwrites it too,
     * so after a close it refers to the closing window until another activation arrives.
     */
    private CoreWnd _coreWnd;

    /**
     * Map component in focus of the last activated map window. It is set to null when a map window
     * closes; previewPage, cmapURL and MenuActionFired dereference it without a null check of
     * their own.
     */
    private CMapComponent _currentCMap;
    private DrawingContext _drawingContext;
    public String _footer = " ";
    public String _header = " ";

    protected String _iconPath;
    protected ImageIcon _embedCodeIcon;
    /**
     * One-shot flag set when the user answers "don't save". It makes previewPage skip the
     * modified-map question once, and previewPage resets it at its end.
     */
    protected boolean _dontSave = false;

    /**
     * Web address of the current map, built by cmapURL. It is shown in the toolbar field and
     * opened by previewPage, which substitutes a fixed site address when it is null.
     */
    protected String _cmapUrl;
    /**
     * Viewer address for the current map, or null when the map's server offers no viewer. When
     * null, the embed-code button is not added and getEmbedCode returns an empty string.
     */
    protected String _cmapViewerUrl;
    protected boolean _toolbarWeb = false;
    /**
     * A single separator instance is passed to addToolBarItem twice, at two positions. dropButtons
     * removes it by the shared "HTML" user type rather than individually.
     */
    protected JToolBar.Separator _tsepar = new JToolBar.Separator();
    protected JTextField _tURL = new JTextField();
    protected JButton _bview = new JButton();
    protected Font _font = GeneralUtils.FONT_TAHOMA_11;
    protected JButton _bdisplayEmbedCode = new JButton();

    /**
     * When true, each resource link in the popup tables gets target="_blank". Both getImageMap
     * variants that copy resources read it.
     */
    private boolean _getParent = false;

    /**
     * Static, so the directory chosen in one export is offered as the start directory of the next
     * export, across module instances. It is stored without a guaranteed trailing separator.
     */
    private static String _lastKnownDirectory = null;
    /**
     * Set by writeJPEG(HTMLJob) when the chooser is cancelled or writing fails. MenuActionFired
     * resets it before the chooser and checks it afterwards to skip the remaining export steps.
     */
    private boolean _cancelExport = false;

    public static final String OPEN_LINKS_IN_NEW_WINDOW_KEY = "html.export.openLinksInNewWindow";
    public CMapSettings _cmapSettings;

    /**
     * Platform line separator used to build all generated markup, so the line endings of exported
     * pages follow the operating system that ran the export.
     */
    private static final String _endl = System.getProperty("line.separator");

    /**
     * Folder browser window from the last node selection or deselection event; its menu vote for
     * the folder export item is updated there.
     */
    protected CoreWnd _folderBrowserWnd;
    protected boolean _localView;
    public CoreProgressDialog cpr = null;

    /**
     * Built lazily by displayEmbedCode and then reused. Its check boxes therefore keep their state
     * between openings.
     */
    protected CoreDialog _displayEmbedCodeDialog;
    protected JTextArea _tEmbedCode;
    /**
     * The check boxes exist only after createDisplayEmbedCodeDialog has run. getEmbedCode and
     * updateEmbedCode read them, so both need the dialog to have been built first.
     */
    protected JCheckBox _chkTitle;
    protected JCheckBox _chkCmapBorder;
    protected JCheckBox _chkToolbar;
    protected JCheckBox _chkFooter;
    protected JCheckBox _chkAnnotationEnabled;
    protected JCheckBox _chkScaleToFit;
    
    /** Default width of the cmapTools Viewer in the web page when the embed code is 
    generated, in pixels. */
    public static final int VIEWER_DEFAULT_WIDTH=640;
    /** Default height of the cmapTools Viewer in the web page when the embed code is 
    generated, in pixels. */
    public static final int VIEWER_DEFAULT_HEIGHT=480;
    /** Extra space required for the Title of the Concept Map, in pixels. */
    public static final int VIEWER_TITLE_HEIGHT=72;
    /** Extra space required for the Toolbar  of the cmapTools Viewer, in pixels. */
    public static final int VIEWER_TOOLBAR_HEIGHT=31;
    /** Extra space required for the CMap border  of the cmapTools Viewer, in pixels. */
    public static final int VIEWER_BORDER_HEIGHT=2;

    /** Extra space required for the Footer  of the cmapTools Viewer, in pixels. */
    public static final int VIEWER_FOOTER_HEIGHT=68;
    /** Mininum extra height inside iframe, in pixels. */
    public static final int VIEWER_IFRAME_HEIGHT_ADJ=48;
    /** Mininum extra width inside iframe, in pixels. */
    public static final int VIEWER_IFRAME_WIDTH_ADJ=80;

    /**
     * Characters that eliminateChars looks for, including line feed, carriage return and form
     * feed.
     */
    public static final String INVALID_CHARS = "\\<*<''+>/|:;\"_#" + "\n\r\f";
    public static final String NUMBERS = "0123456789";

    /**
     * Class used to load the bundled page fragments and the logo image relative to this package.
     * The static page builders need it because they have no instance to call getClass on.
     */
    private static Class thisClass = HTMLExportMod.class;

    /**
     *
     * @param core
     * @throws Exception
     */
    public void initialize(Core core) throws Exception {
        // Fails at once on a missing core rather than later inside a handler that would
        // dereference it.
        if (core == null) {
            throw new NullPointerException("core");
        }
        _core = core;
        // The I18N bundle must exist before initToolbar, which reads button labels, the tooltip
        // and the icon path from it.
        _i18n = new I18N(this);
        // The export manager receives the core and this module; the folder-export handlers depend
        // on it being set here.
        _html = new HTMLExportMgr(_core, this);
        // The toolbar components are configured once here. The same instances are later added to,
        // and removed from, whichever map window is active.
        initToolbar();
    }

    /**
     *
     * @return Module Name
     */
    public String getName() {
        return "HTMLExportMod";
    }

   
    /**
     * Returns the Module version as read from the revision keyword
     * 
     * @return Module version
     */
    public String getVersion() {
    	// For a keyword of the form "$Revision: X $", index 11 is just past "$Revision: " and
    	// length minus 2 drops the closing " $", so only X is returned.
    	final String revision = "$Revision: 1.157 $";
        return revision.substring(11, revision.length() - 2);
    }

    
    /**
     *
     * @return Module description
     */
    public String getDescription() {
        return _i18n.getString("Module_Description");
    }

    /**
     * Register datastructure types
     * @throws Exception
     */
    public void registerDSTypes() throws Exception {
        /* Nothing to do */
    }

    /**
     * Add datastructure Instances to core
     * @throws Exception
     */
    public void addDSInstances() throws Exception {
        /* Nothing to do */
    }

    /**
     *
     * @throws Exception
     */
    public void registerPopupTypes() throws Exception {
        /* Nothing to do */
    }

    /**
     * Notify this module about CmapTools shutdown
     * @return true if CmapTools can shutdown without any harm to
     * module's data
     */
    public boolean okToTerminate() {
        // No state here needs saving, so this module never blocks shutdown.
        return true;
    }

    /**
     * Preliminary Cleanup
     * @throws Exception
     */
    public void preliminaryCleanup() throws Exception {
        /* Nothing to do */
    }

    /**
     * Final Cleanup
     */
    public void finalCleanup() {
        /* Nothing to do */
    }

    /**
     *
     * @return Authors email
     */
    public String getAuthorAddress() {
        return "devlist@maptools.example";
    }

    /*
     * Menu actions.
     *
     */
    public void addMenus() throws Exception {
        MenuItemParams menuItemParams = null;

        // Adds "View Web Page" to map windows. The vote registered next starts it disabled, so it
        // stays off until handleWndActivatedEvt or handleCmapSavedEvt votes true for a map on a
        // non-local server.
        menuItemParams = new MenuItemParams(_i18n.getString("View_Web_Page"), 3100, 87);
        _core.addWndMenuItem(this, "CMapWnd", "File/View Web Page", menuItemParams);
        _core.registerForWndMenuItemEnableVoting(this, "CMapWnd", "File/View Web Page", false);

        menuItemParams = new MenuItemParams(_i18n.getString("Export_Menu_Item"), 200, 87);
        _core.addWndMenuItem(this, "CMapWnd", "File/Export/WEB", menuItemParams);

        // The folder export item in the folder browser starts with a false vote.
        // handleViewNodeSelectedEvt turns it on only for exportable folders.
        menuItemParams = new MenuItemParams(_i18n.getString("Export_Folder_Menu_Item"), 7500, 69);
        _core.addWndMenuItem(this, "FolderBrowserWnd", "File/Export Folder as Web Page...", menuItemParams);
        _core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "File/Export Folder as Web Page...", false);

        // The popup item is identified by its localized label. The same I18N key must be used
        // here, in the enable voting, in addEvtHandlers and in handlePopupOpenEvts, or the lookups
        // will not match.
        menuItemParams = new MenuItemParams(_i18n.getString("Export_Folder_Menu_Item"), 7000, 69);
        _core.addPopupMenuItem(this, "FolderBrowserWndPopup", _i18n.getString("Export_Folder_Menu_Item"), menuItemParams);
        _core.registerForPopupMenuItemEnableVoting(this, "FolderBrowserWndPopup", _i18n
                .getString("Export_Folder_Menu_Item"), false);
    }

    /*
     * Event actions.
     *
     */
    public void addEvtHandlers() throws Exception {
        
        // View WebPage
        _core.registerForWndMenuItemEvt(this, "CMapWnd", "File/View Web Page", new MenuItemChosenEvt(), this,
                "MenuActionFiredPreviewWebPage", 17);

        // Handlers are named by method-name strings, so renaming a handler method here requires
        // changing the matching string in the same registration.
        _core.registerForModuleEvt(this, new CMapMapSavedEvt(), this, "handleCmapSavedEvt", 17);

        _core.registerForWndMenuItemEvt(this, "CMapWnd", "File/Export/WEB", new MenuItemChosenEvt(), this,
                "MenuActionFired", 17);

        // Activation and close events keep _coreWnd, _currentCMap and the toolbar in step with the
        // focused map window. These two use a different priority number than the menu handlers.
        _core.registerForWndEvt(this, "CMapWnd", new WndActivatedEvt(), this, "handleWndActivatedEvt", 5);

        _core.registerForWndEvt(this, "CMapWnd", new WndClosedEvt(), this, "handleWndClosedEvt", 5);
        
        // Node selection and deselection in the folder browser drive the enable vote of the folder
        // export item.
        _core.registerForModuleEvt(this,new ViewNodeSelectedEvt(),this,"handleViewNodeSelectedEvt",17);
        _core.registerForModuleEvt(this,new ViewNodeDeselectedEvt(),this,"handleViewNodeDeselectedEvt",17);
        
        _core.registerForWndMenuItemEvt(this, "FolderBrowserWnd", "File/Export Folder as Web Page...", 
        		new MenuItemChosenEvt(), this, "handleExportHTMLFolder",17);
        
        _core.registerForPopupMenuItemEvt(this, "FolderBrowserWndPopup", _i18n
                .getString("Export_Folder_Menu_Item"), new MenuItemChosenEvt(), this, "handleExportHTMLFolderPopup",
                17);
        

        // When the folder browser popup opens, handlePopupOpenEvts copies the window's vote onto
        // the popup item so both show the same state.
        _core.registerForPopupEvt(this,"FolderBrowserWndPopup",new PopupOpeningEvt(),this,"handlePopupOpenEvts",17);
    }

    /**
     *
     * @throws Exception
     */
    public void getFromCore() throws Exception {
        /* Nothing to do */
    }

    /**
     *
     */
    public void initCompleted() {

        // Settings are read once here and again on each window activation.
        _cmapSettings = (CMapSettings) _core.getAppSettings(); 
        try {
            /* This is a mandatory module.
             */
            _cmapRenderMod = (CMapRenderMod) _core.getModule("nlk.cmap.CMapRenderMod");

            // Registers this module as a part writer for "x-cmap/x-storable" resources under the
            // name "htmltextRegistrant", with itself as the writer. getData is the method that
            // then produces the HTML parts.
            PartWriterRegistrationEvt evt = new PartWriterRegistrationEvt(this, "x-cmap/x-storable",
                    "htmltextRegistrant", this, 0);


            // The registration is posted as a module event rather than called directly on another
            // module.
            _core.postModuleEvt(evt);
            System.out.println("HMTLExportMod :: initCompleted: Registered my partWriter.");

        } catch (Exception e) {
            e.printStackTrace();
            // Any failure to find the render module or to post the registration ends the program
            // with a message.
            Exiting.exitWithMessage("HMTLExportMod :: initCompleted: Could not register my partWriter.");
            _cmapRenderMod = null;
        }

    }

    /**
     *
     */
    public void initToolbar() {

        // The button text comes from the I18N bundle, so its width is computed from the localized
        // label below.
        _bview.setText(_i18n.getString("View_Web_Page"));
        _bview.setFont(_font);
        _bview.setAlignmentX(JLabel.LEFT_ALIGNMENT);
        Dimension btnDimension = new Dimension();
        // The button is sized to its text: string width plus 6 and font height plus 4. For
        // example, a label 80 pixels wide in a 13-pixel font gives an 86 by 17 button.
        btnDimension.width = _bview.getFontMetrics(_font).stringWidth(_bview.getText()) + 6;
        btnDimension.height = _bview.getFontMetrics(_font).getHeight() + 4;
        // Minimum, maximum and preferred sizes are all set to the same dimension so the toolbar
        // layout can neither stretch nor shrink the button.
        _bview.setMinimumSize(new Dimension(btnDimension));
        _bview.setMaximumSize(new Dimension(btnDimension));
        _bview.setPreferredSize(new Dimension(btnDimension));
        _bview.setMargin(new Insets(0, 0, 0, 0));
        _bview.addActionListener(new addViewPageListener());

        _tURL.setEditable(false);
        _tURL.setFont(_font);
        _tURL.setAlignmentX(JLabel.LEFT_ALIGNMENT);
        // The URL field is fixed at 70 by 19 pixels; it is read-only, and its text is replaced in
        // addButtons.
        _tURL.setSize(new Dimension(70, 19));
        _tURL.setMinimumSize(new Dimension(70, 19));
        _tURL.setPreferredSize(new Dimension(70, 19));
        // Pressing Enter in the read-only URL field opens the preview, the same as the button.
        _tURL.addActionListener(new addListenerText());

        _iconPath = _i18n.getString("icons");

        // The embed-code icon is loaded only the first time, from the localized icon path plus
        // "embedcode.png".
        if (_embedCodeIcon == null) {
            _embedCodeIcon = new ImageIcon(getClass().getResource(_iconPath + "embedcode.png"));
        }
        _bdisplayEmbedCode.setFont(_font);
        _bdisplayEmbedCode.setIcon(_embedCodeIcon);
        _bdisplayEmbedCode.setToolTipText(_i18n.getString("Embed_Code_Tooltip"));
        _bdisplayEmbedCode.addActionListener(new DisplayEmbedCodeListener());
    }

    /**
     * Shows the web page of the current map.
     */
    class addViewPageListener implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            previewPage();
        }
    }

    /**
     * Shows the web page of the current map.
     */
    class addListenerText implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            previewPage();
        }
    }

    /**
     * Shows the embed code dialog.
     */
    class DisplayEmbedCodeListener implements ActionListener {

        public void actionPerformed(ActionEvent e) {
            displayEmbedCode();
        }
    }

    /**
     * 
     * @param wnd 
     */
    public void addButtons(CoreWnd wnd) {
        // Recomputes _cmapUrl and _cmapViewerUrl for the current map first. The field text and
        // whether the embed button appears both depend on them.
        cmapURL();

        String userType = "HTML";
        _tURL.setText(_cmapUrl);
        // enable() is the older AWT form of setEnabled(true); it undoes the disable() calls in
        // dropButtons.
        _tURL.enable();
        _bview.enable();
        _tsepar.enable();
        // Every item is tagged with the "HTML" user type, which lets dropButtons remove them all,
        // separators included, through removeToolBarItems.
        wnd.addToolBarItem(_tsepar, 1015, -1, 1, userType);
        wnd.addToolBarItem(_bview, 1015, -1, 1, userType);
        wnd.addToolBarItem(_tsepar, 1035, -1, 1, userType);
        wnd.addToolBarItem(_tURL, 1036, -1, 1, userType);
        // The embed-code button is added only when cmapURL found a viewer for the map's server.
        if (_cmapViewerUrl != null) {
            wnd.addToolBarItem(_bdisplayEmbedCode, 1037, -1, 1, userType);
        }

    }

    /**
     * 
     * @param wnd 
     */
    public void dropButtons(CoreWnd wnd) {
        String userType = "HTML";

        // The shared components are disabled even when no window is given, so a later addButtons
        // is what re-enables them.
        _tURL.disable();
        _bview.disable();
        // Removal needs a window; with null only the disabling above takes effect.
        if (wnd != null) {

            wnd.removeToolBarItem(_tURL);
            wnd.removeToolBarItem(_bview);
            wnd.removeToolBarItem(_bdisplayEmbedCode);
            // Removes the remaining items of the "HTML" user type, which includes the separator
            // added twice by addButtons.
            wnd.removeToolBarItems(userType);

        }
    }
    
    /**
     * 
     * @param evt 
     */
    public void handleCmapSavedEvt(CMapMapSavedEvt evt) {

        boolean enable = false;
        // Only a save that reported no exception changes the buttons and the vote; a failed save
        // leaves them as they were.
        if (evt._xcp == null) {
            /* The map was successfully saved. */
            CoreWnd wnd = null;
            try {
            // The window is the one containing the saved component, while the ResourceInfo is read
            // from the focused component _currentCMap.
            wnd=evt._cmapComp.getContainingCoreWnd();
            ResourceInfo ri = _currentCMap.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();
            ObjectId mapServer = null;
            mapServer = ri.getCachedServerId();
            ObjectId localServer = null;
            localServer = ServerList.getServerList().getLocalServerId();
            String local = mapServer.toString();
            String remote = localServer.toString();

            // The ids are compared by their string form, ignoring case. Equal ids mean the map is
            // on the local server, which has no web address, so the buttons are dropped and the
            // vote is false. Otherwise the buttons are added and the vote is true.
            if (local.equalsIgnoreCase(remote)) {
                enable=false;
                dropButtons(wnd);
            } else {
                enable=true;
                addButtons(wnd);
            }
            
            // The vote goes to _coreWnd, the last activated window.
            _coreWnd.setMenuItemEnableVote(this, "File/View Web Page", enable);

            } catch (Exception e) {
                // Failures, for example a missing cached server id, are only printed; the buttons
                // keep whatever state they reached.
                e.printStackTrace();
            }
        }

    }

    
    /**
     * Disables the folder export menu item of the folder browser window
     * whose node was deselected.
     * 
     * @param evt 
     * @throws Exception 
     */
    synchronized public void handleViewNodeDeselectedEvt(BaseEvt evt) throws Exception{
        // Keeps the window so later code can find it, then switches its folder export item off.
        _folderBrowserWnd = ((ViewNodeDeselectedEvt)evt)._folderBrowserWnd;
        _folderBrowserWnd.setMenuItemEnableVote(this,"File/Export Folder as Web Page...",false);
    }
    
    /**
     * 
     * @param evt 
     */
    public void handlePopupOpenEvts(PopupOpeningEvt evt){
        CorePopup popup=evt._corePopup;
        
        // The window owning the popup holds the vote that is mirrored onto the popup item.
        CoreWnd itApplies=evt._corePopup.getComponentsWindow();
        // Only the folder browser popup is handled; any other popup returns without change.
        if(popup.getContainerType().equals("FolderBrowserWndPopup")){
            boolean enable;
            try{
                // Reads the window's current vote for the menu item and applies it to the popup
                // item with the same meaning, so the two entries always agree.
                enable=itApplies.getMenuItemEnableVote(this,"File/Export Folder as Web Page...");
                popup.setMenuItemEnableVote(this,_i18n.getString("Export_Folder_Menu_Item"),enable);
            }catch(Exception e){
                System.out.println("stack trace in HTMLExportMod::hndlePopupOpenEvts");
                e.printStackTrace();
            }
            
        }else{
            return;
        }
    }
    
    /**
     * 
     * @param evt 
     * @throws Exception 
     */
    synchronized public void handleExportHTMLFolderPopup(MenuItemChosenEvt evt) throws Exception{
        // The popup entry and the window menu entry both call the same manager method. Both
        // handlers are synchronized on this module, so a folder export cannot run alongside
        // another synchronized handler.
        _html.exportFolder(evt);
    }
    
    /**
     * handleExportHTMLFolder is wrapper to the ExportHTMLFolder 
     * 
     * @param evt 
     * @throws Exception 
     */
    synchronized public void handleExportHTMLFolder(MenuItemChosenEvt evt) throws Exception{
        // Same delegation as the popup handler, reached from the File menu of the folder browser.
        _html.exportFolder(evt);
    }

    /**
     * 
     * @param e 
     * @throws Exception 
     */
    synchronized public void MenuActionFiredPreviewWebPage(MenuItemChosenEvt e) throws Exception {
        // The menu command and both toolbar listeners all end in previewPage.
        previewPage();
    }

    /**
     * 
     */
    public void cmapURL() {
        try {
            // Reads the focused map's ResourceInfo; a null _currentCMap throws here and falls into
            // the catch below.
            ResourceInfo cmapRi = _currentCMap.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();
            // The address is built from the cached server id, the resource id and the file name of
            // the map.
            _cmapUrl = URLFormatter.generateURL(cmapRi.getCachedServerId(), cmapRi.getResourceId(), cmapRi
                    .getFilename());
            // Cleared first so that a map whose server has no viewer does not keep the viewer
            // address of a previously viewed map.
            _cmapViewerUrl = null;
            // The viewer check is made against the server part of the map address, and the viewer
            // address is derived from the full map address.
            if (CmapViewerHelper.isAvailable(CmapViewerHelper.getServerUrl(_cmapUrl))) {
                _cmapViewerUrl = CmapViewerHelper.getViewerUrl(_cmapUrl);
            }
        } catch (Exception exc) {
            // On failure before the URL is generated, _cmapUrl keeps its previous value; a failure
            // after it leaves _cmapViewerUrl null.
            exc.printStackTrace();
        }

    }

    /**
     * 
     * @param evt 
     * @throws Exception 
     */
    public void handleWndClosedEvt(WndClosedEvt evt) throws Exception {
        // _coreWnd becomes the closing window even when it is not a map window.
        _coreWnd = evt._coreWnd;
        // Only closing a map window clears the job and the current map. Preview and export then
        // have no map until another map window is activated.
        if (_coreWnd instanceof CMapComponentWndInterface) {
            _jobA = null;
            _currentCMap = null;
        }
    }

    /**
     * 
     * @param evt 
     * @throws Exception 
     */
    public void handleWndActivatedEvt(WndActivatedEvt evt) throws Exception {
        /*
         * Nothing to do for a window that has already been closed.
         */
        if (evt._coreWnd.isClosed()) {
            // A window that is already closed is ignored, so a late activation event cannot make
            // it current again.
            return;
        }
        _coreWnd = evt._coreWnd;
        // Only map windows supply a focused component. For any other window _currentCMap keeps its
        // previous value, and the code below still runs for that map with the new window.
        if (_coreWnd instanceof CMapComponentWndInterface) {
            _currentCMap = ((CMapComponentWndInterface) _coreWnd).getCMapComponentInFocus();
            if (_currentCMap != null) {
                _drawingContext = _currentCMap.getDrawingContext();
            }
        }
        // Without a map there is nothing to decide about the toolbar.
        if (_currentCMap == null) {
            return;
        }

      // Settings are refreshed on every activation so later code sees current values.
      _cmapSettings = (CMapSettings) _core.getAppSettings();

     ResourceInfo ri = _currentCMap.getGraphicalConceptMapRef().getConceptMapRef()
                .getResourceInfoRef();
            
     // A SAVED_ONCE value of 0 drops the buttons below, the same as a map on the local server. A
     // missing value counts as saved.
     Integer validate = (Integer) ri.getTrans("SAVED_ONCE");
            
        ObjectId mapServer = null;
        mapServer = ri.getCachedServerId();
        ObjectId localServer = null;
        localServer = ServerList.getServerList().getLocalServerId();

        boolean enable = false;
        // Both server ids must be known; if either is null, neither the buttons nor the vote
        // change.
        if ((mapServer != null) && (localServer != null)) {
            String local = mapServer.toString();
            String remote = localServer.toString();

            // The map server and the local server are compared by string form ignoring case. Equal
            // ids mean the map is local and has no web page.
            if (local.equalsIgnoreCase(remote)) {
                enable = false;
                dropButtons(_coreWnd);
            } else {
                // Example: a map on a remote server whose SAVED_ONCE is 0 gets a false vote and no
                // buttons; the same map with SAVED_ONCE 1, or with no value, gets the buttons.
                if (( validate != null ) && (validate.intValue() == 0)) {
                    enable = false;
                    dropButtons(_coreWnd);
                } else {
                    enable = true;
                    addButtons(_coreWnd);
                }
            }
            // The vote is cast for whichever branch ran, so the menu item always matches the
            // toolbar state.
            _coreWnd.setMenuItemEnableVote(this, "File/View Web Page", enable);

        }

    }

    /**
     * Asks on its own thread whether the changed map should be saved.
     */
    protected class HNDLCMapChangedDLG extends Thread {

        /**
         * Both fields must be set before start(). run() then asks and saves on this separate
         * thread, so previewPage returns at once while the question and the save proceed.
         */
        public CMapWnd _wnd;
        public ResourceInfo _ri;

        public void run() {
            HTMLExportMod.this.RequestChangesBeSaved(_wnd, _ri);
            return;
        }
    }

    /**
     * Handle a Dialog when the User wants to preview a map that hasn't been saved.
     * 
     * 
     * @param wnd The CoreWindow
     * @param ri  The Map
     * @return whether there was an event and it went well.
     */
    public boolean RequestChangesBeSaved(CMapWnd wnd, ResourceInfo ri) {
        String args[] = new String[] { ri.getResourceName() };
        // The order of the options matters: showMessage returns the chosen index, and the switch
        // below reads 0 as save, 1 as don't save and anything else as cancel.
        String options[] = new String[3];

        options[0] = _i18n.getString("Save_Changes_Yes");
        options[1] = _i18n.getString("Save_Changes_No");
        options[2] = _i18n.getString("Save_Changes_Cancel");

        /* move to front the wnd */
        wnd.toFront();
        // Stays -1 if no choice is returned, which falls to the default branch and returns false.
        int choice = -1;

        choice = CoreOptionPane.showMessage(wnd, _i18n.getString("Save_Changes_Title"),
                _i18n.getString("Save_Changes_Comment"), options, _i18n.getString("Save_Changes_Yes"));

        // Only the save branch waits on the server; the other branches return immediately.
        switch (choice) {

        case 0: { // Save
            CMapSaveMapEvt evt = new CMapSaveMapEvt(this._thisMod);
            evt._cmapComp = wnd.getCMapComponentInFocus();
            
            // The canvas is shrunk to fit before saving, so the saved map carries its trimmed
            // size.
            evt._cmapComp.shrinkCanvasToFit();
            try {
                // Posts the save event and reads one CMapMapSavedEvt reply. The reply's _xcp tells
                // whether the save succeeded.
                EventSynchronizer synchronizer = new EventSynchronizer(_core, this, evt, new CMapMapSavedEvt(), -1, 1);
                synchronizer.go(0L, 17);
                CMapMapSavedEvt ev = (CMapMapSavedEvt) synchronizer.getReplyEvent();
                // After a successful save the lock token is released and previewPage is called.
                // previewPage checks MAP_MODIFIED again and opens the page only if that flag is no
                // longer 1.
                if (ev._xcp == null) {
                    ResourceInfo newRi = ev._cmapComp.getGraphicalConceptMapRef().getConceptMapRef()
                                .getResourceInfoRef();
                    
                    /* Release the lock held on the saved map. */
                    LockToken savedToken = (LockToken) newRi.getTrans("CMVM_LOCK_TOKEN");
                    // The lock token sits in the transient "CMVM_LOCK_TOKEN" entry. When present,
                    // it is released by posting a ReleaseResourceLockEvt; a failure to post is
                    // only printed.
                    if(savedToken != null){
                    	ReleaseResourceLockEvt rmlEvt = new ReleaseResourceLockEvt(this._thisMod,savedToken,null);
                    	System.out.println("\n EHF :: -   4. Releasing lockToken = " + savedToken + "\n");
                        
						try {
							// Whether or not posting succeeds, both lock-token entries are removed
							// next, so later code cannot reuse a token that was handed back.
							_core.postModuleEvt(rmlEvt);
                        } catch (Exception xc) {
                            xc.printStackTrace();
                        }
                        /*Now get rid of the lock*/
                        newRi.removeTrans("CMVM_LOCK_TOKEN");
                        // The requested-token entry is removed together with the held token.
                        newRi.removeTrans("CMVM_REQUESTED_LOCK_TOKEN");
                        
                    }
                    /*
                     * The save succeeded, so the page can be previewed.
                     */
                    previewPage();
                } else {
                    System.out.println("EHF :: - Error trying to save the map 1.");
                    ev._xcp.printStackTrace();
                    return false;
                }

            } catch (Exception x) {
                System.out.println("EHF :: - Error Savomg Map 2.");
                x.printStackTrace();
                return false;
            }
            return true;
        }
            
        // The "don't save" answer sets _dontSave, which makes the next previewPage skip the
        // modified check once; previewPage clears it again.
        case 1:
            _dontSave = true;
            previewPage();
            return true;

        case 2:
        // Cancel, closing the dialog, or any other value shows nothing and reports false.
        default:
            return false;
        }
    }

    /**
     * 
     * @return whether we verify there is no need to save the map.
     */
    public boolean verifyMapChanges() {
        // Returns a constant false regardless of the map state.
        return false; 
    }

    /**
     * Shows the web page of the current map, asking first to save it if it was modified.
     */
    public void previewPage() {

        // The job is built from _currentCMap before any checks, so a missing map fails here.
        HTMLJob job = new HTMLJob(_currentCMap);
        ConceptMap cm = job.cMap;
        // The cast requires the last activated window to be a CMapWnd.
        CMapWnd wnd = (CMapWnd) _coreWnd;

        ResourceInfo ri = null;
        // A failure to read the ResourceInfo leaves ri null. Then nothing is shown, and only
        // _dontSave is reset.
        try {
            ri = _currentCMap.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();
        } catch (Exception x) {
            ;
        }
        if (ri != null) {
            Integer validateS = (Integer) ri.getTrans("MAP_MODIFIED");

            // A map flagged as modified (MAP_MODIFIED equal to 1) triggers the save question on
            // its own thread, unless the user already declined to save. The preview then happens
            // later, from that thread.
            if ((validateS != null) && (validateS.intValue() == 1) && (_dontSave != true)) {
                System.out.println("\n EHA :: Need to save this Map before View HTML Version.\n");

                // The dialog thread gets the map and window before start(), since run() reads them
                // at once.
                HNDLCMapChangedDLG reqDlg = new HNDLCMapChangedDLG();
                reqDlg._ri = ri;
                reqDlg._wnd = wnd;
                reqDlg.start();

            } else {

                try {
                    System.out.println("\n EHP ::  The URL is: " + _cmapUrl + "\n");
                } catch (Exception ki) {
                    ;
                }
                // If cmapURL never produced an address, a fixed site address is used instead.
                if (_cmapUrl == null) {
                    System.out.println("\n EHP :: CmapWebSite URL in resource file is invalid using default.\n");
                    _cmapUrl = "http://maptools.example/";
                }
                System.out.println("\n EHP ::  Show CMap URL: " + _cmapUrl + "\n");

                try {
                    // The page is shown by posting a ShowResourceInWnd_URL_ResInfoEvt whose
                    // ResourceInfo has an "x-unknown" MIME type. A malformed address throws here
                    // and is only printed.
                    ShowResourceInWnd_URL_ResInfoEvt evt = new ShowResourceInWnd_URL_ResInfoEvt(this);
                    evt.url = new URL(_cmapUrl);
                    evt.resInfo = new ResourceInfo("MenuActionFiredPreviewWebPage", "CMap Web Site", "IHMC", "IHMC",
                            new MIMEType("x-unknown", "x-unknown"));

                    _core.postModuleEvt(evt);
                } catch (Exception x) {
                    x.printStackTrace();
                }

            }

        }

        // Reset on every path, so a single "don't save" answer only affects one preview.
        _dontSave = false;

    }

   public void displayEmbedCode() {
        // The dialog is built, sized to 600 by 400 and centered only once; later calls reuse it
        // with its check boxes as they were left.
        if (_displayEmbedCodeDialog == null) {
            _displayEmbedCodeDialog = createDisplayEmbedCodeDialog();
            _displayEmbedCodeDialog.setSize(600, 400);
            _displayEmbedCodeDialog.centerOnScreen();
        }
        // The code is regenerated on every opening from the current check boxes and the current
        // map bounds.
        String embedCode = 	getEmbedCode();
        _tEmbedCode.setText(embedCode);
        _displayEmbedCodeDialog.setVisible(true);
    }
   
    public String getEmbedCode(){        
    	// With no viewer address the result is an empty string, and the dialog shows nothing to
    	// copy.
    	StringBuilder embed_buff = new StringBuilder();
        if (_cmapViewerUrl != null) {
        	StringBuilder vcmap_url = new StringBuilder(_cmapViewerUrl);
        	// These defaults stay in effect when the map has no print bounds.
        	int w = VIEWER_DEFAULT_WIDTH;
        	int h = VIEWER_DEFAULT_HEIGHT;
            CMapComponent cmc = ((CMapWnd) _coreWnd).getCMapComponentInFocus();	
            // The bounds come from the map component in focus of _coreWnd, which must therefore be
            // a CMapWnd.
            Rectangle2D rect = cmc.getGraphicalConceptMapRef().getPrintBounds2D(cmc.getDrawingContext());
            if (rect != null) {
            	//Size of cmap 
            	w = (int) (rect.getWidth()+rect.getX());
            	// The size is measured from the origin, so the offset of the map is counted too.
            	// Example: bounds x=20, y=10, width 500, height 300 give w=520 and h=310.
            	h = (int) (rect.getHeight()+rect.getY());
            	System.out.printf("Cmap bounds = %f, %f\n", rect.getWidth(), rect.getHeight());
            	//Add size of title if neeed
            	if (_chkTitle.isSelected()) {
            		// Title, toolbar and footer each force the width up to at least the default of
            		// 640 and add their height. Continuing the example with all three checked:
            		// w=640 and h=310+72+31+68=481.
            		w = w < VIEWER_DEFAULT_WIDTH ? VIEWER_DEFAULT_WIDTH : w;
            		h += VIEWER_TITLE_HEIGHT;
            	}
            	//Add size of toolbar if needed
            	if (_chkToolbar.isSelected()) {
            		// Same width floor as for the title, plus the toolbar height.
            		w = w < VIEWER_DEFAULT_WIDTH ? VIEWER_DEFAULT_WIDTH : w;
            		h += VIEWER_TOOLBAR_HEIGHT;
            	}
            	//add size of footer if needed
            	if (_chkFooter.isSelected()) {
            		// Same width floor, plus the footer height.
            		w = w < VIEWER_DEFAULT_WIDTH ? VIEWER_DEFAULT_WIDTH : w;
            		h += VIEWER_FOOTER_HEIGHT;
            	}
            	// cmap border
            	if (_chkCmapBorder.isSelected()) {
            		// The border adds height only; the width is left unchanged.
            		h += VIEWER_BORDER_HEIGHT;
            	}   	
            	//Add some extra room to prevent scroller
            	w = w > 0 ? w + VIEWER_IFRAME_WIDTH_ADJ : VIEWER_DEFAULT_WIDTH;
            	// A positive size gains the scroll-avoiding padding; a zero or negative size falls
            	// back to the default without padding. The example above ends as 720 by 529.
            	h = h > 0 ? h + VIEWER_IFRAME_HEIGHT_ADJ: VIEWER_DEFAULT_HEIGHT;
            }
            // Hidden parts are passed as "=false" and optional extras as "=true". Each parameter
            // starts with "?" if the address has none yet and "&" otherwise. Example: an address
            // without a query, title unchecked and scale-to-fit checked, with the other defaults,
            // gives "?title=false&scaleToFit=true".
            if (!_chkTitle.isSelected()) {
                if (vcmap_url.indexOf("?") < 0) {
                	vcmap_url.append("?").append("title=false");
                } else {
                	vcmap_url.append("&").append("title=false");
                }
            }
            if (!_chkToolbar.isSelected()) {
                if (vcmap_url.indexOf("?") < 0) {
                	vcmap_url.append("?").append("toolbar=false");
                } else {
                	vcmap_url.append("&").append("toolbar=false");
                }
            }
            if (_chkCmapBorder.isSelected()) {
                if (vcmap_url.indexOf("?") < 0) {
                	vcmap_url.append("?").append("cmapBorder=true");
                } else {
                	vcmap_url.append("&").append("cmapBorder=true");
                }
            
            }
            if (!_chkFooter.isSelected()) {
                if (vcmap_url.indexOf("?") < 0) {
                	vcmap_url.append("?").append("footer=false");
                } else {
                	vcmap_url.append("&").append("footer=false");
                }
            }
            // Annotation and scale-to-fit default to off in the viewer address, so they are only
            // added when checked.
            if (_chkAnnotationEnabled.isSelected()) {
                if (vcmap_url.indexOf("?") < 0) {
                	vcmap_url.append("?").append("annotationEnabled=true");
                } else {
                	vcmap_url.append("&").append("annotationEnabled=true");
                }
            }
            if (_chkScaleToFit.isSelected()) {
                if (vcmap_url.indexOf("?") < 0) {
                	vcmap_url.append("?").append("scaleToFit=true");
                } else {
                	vcmap_url.append("&").append("scaleToFit=true");
                }
            }
            embed_buff.append("<iframe src=\"")
                .append(vcmap_url)
                .append("\" width=\"").append(w).append("\" height=\"").append(h).append("\" frameborder=\"0\">")		
                .append("</iframe>");
        }
    	return embed_buff.toString();

    }
    
    /**
     * Called by the check-box listener on every toggle; it needs _tEmbedCode, so it only works
     * once the dialog exists.
     */
    public void updateEmbedCode(){
    	String embedCode = getEmbedCode();
        _tEmbedCode.setText(embedCode);
    }
    
    
    protected CoreDialog createDisplayEmbedCodeDialog() {
        // The dialog is owned by the window that was active when it was first built.
        final CoreDialog dialog = new CoreDialog(_coreWnd, _i18n.getString("Embed_Code_Dialog_Title"), true);
        JLabel text = new JLabel(_i18n.getString("Embed_Code_Copy_Instructions"));
        text.setFont(_font);
        // A three-row, eighty-column area with word wrap, so the one-line iframe code is readable
        // and can be selected for copying.
        _tEmbedCode = new JTextArea(3, 80);
        _tEmbedCode.setFont(_font);
        _tEmbedCode.setLineWrap(true);
        _tEmbedCode.setWrapStyleWord(true);
        JScrollPane scrollPane = new JScrollPane(_tEmbedCode);
        JLabel queryParams = new JLabel(_i18n.getString("Embed_Code_Query_Parameters"));
        queryParams.setFont(_font);
        _chkTitle = new JCheckBox(_i18n.getString("Embed_Code_Title"));
        _chkTitle.setFont(_font);
        // Title, toolbar and footer start checked, so the first generated code carries no "=false"
        // parameters. Border, annotation and scale-to-fit start unchecked.
        _chkTitle.setSelected(true);
        _chkCmapBorder = new JCheckBox(_i18n.getString("Embed_Code_CmapBorder"));
        _chkCmapBorder.setFont(_font);
        _chkToolbar = new JCheckBox(_i18n.getString("Embed_Code_Toolbar"));
        _chkToolbar.setFont(_font);
        _chkToolbar.setSelected(true);
        _chkFooter = new JCheckBox(_i18n.getString("Embed_Code_Footer"));
        _chkFooter.setFont(_font);
        _chkFooter.setSelected(true);
        _chkAnnotationEnabled = new JCheckBox(_i18n.getString("Embed_Code_AnnotationEnabled"));
        _chkAnnotationEnabled.setFont(_font);
        _chkScaleToFit= new JCheckBox(_i18n.getString("Embed_Code_ScaleToFit"));
        _chkScaleToFit.setFont(_font);
        
        JButton ok = new JButton(_i18n.getString("ok"));
        JPanel panel = new JPanel(new BorderLayout());
        panel.setBorder(new EmptyBorder(13, 13, 13, 13));
        dialog.getContentPane().setLayout(new BorderLayout());
        dialog.getContentPane().add(panel);
        Box buttonBox = Box.createHorizontalBox();
        buttonBox.setBorder(new EmptyBorder(10, 0, 0, 0));
        buttonBox.add(Box.createHorizontalGlue());
        buttonBox.add(ok);
        panel.add(buttonBox, BorderLayout.SOUTH);
        Box paramsBox = Box.createVerticalBox();
        paramsBox.add(queryParams);
        paramsBox.add(_chkTitle);
        paramsBox.add(_chkCmapBorder);
        paramsBox.add(_chkToolbar);
        paramsBox.add(_chkFooter);
        paramsBox.add(_chkAnnotationEnabled);
        paramsBox.add(_chkScaleToFit);
        JPanel aux=new JPanel(new BorderLayout());
        aux.add(text, BorderLayout.NORTH);
        aux.add(scrollPane, BorderLayout.CENTER);
        aux.add(paramsBox, BorderLayout.SOUTH);
        panel.add(aux, BorderLayout.CENTER);
        
        // One listener is shared by all six boxes and regenerates the code on every state change,
        // including programmatic setSelected calls.
        ItemListener refreshEmbedCode=new ItemListener(){
        	public void itemStateChanged(ItemEvent e) {
        		updateEmbedCode();
        	}
        };   
        _chkTitle.addItemListener(refreshEmbedCode);
        _chkCmapBorder.addItemListener(refreshEmbedCode);
        _chkToolbar.addItemListener(refreshEmbedCode);
        _chkFooter.addItemListener(refreshEmbedCode);
        _chkAnnotationEnabled.addItemListener(refreshEmbedCode);
        _chkScaleToFit.addItemListener(refreshEmbedCode);
        // OK only hides the dialog; it is kept for the next displayEmbedCode call.
        ActionListener cancel = new ActionListener() {
            public void actionPerformed(ActionEvent evt) {
                dialog.setVisible(false);

            }
        };
        ok.addActionListener(cancel);
        
        return dialog;
    }
    
    
    
    public synchronized void MenuActionFired(BaseEvt evt) throws Exception {
        // Cleared before writeJPEG, which sets it when the chooser is cancelled or the image
        // cannot be written.
        _cancelExport = false;
        HTMLJob job = new HTMLJob(_currentCMap);

        // Shows the save chooser and writes the image. It also fills the job's names and
        // directory, which every later step reads.
        writeJPEG(job);

        if (_cancelExport == false) {
                        
            // The progress dialog stays open while the image map, meta tags, page and logo are
            // produced.
            CoreProgressDialog progressDialog = new CoreProgressDialog(_i18n.getString("Window_Title_Current_Map"),
                    _i18n.getString("Msg_Progress_Dialog")+" "+job.mapName, "", 1, _coreWnd, true);	
			progressDialog.showDialog(1, true);
			
            
			// The order matters. getImageMap needs job.fileName and job.mapNameHtml from
			// writeJPEG, and it copies resources into that directory. getHtmlMetaTags fills the
			// meta text. writeHTML uses both, and copyLogo needs job.lastKnownDirectory.
			getImageMap(job);
			getHtmlMetaTags(job);
			writeHTML(job);
			copyLogo(job);
			// copyLogo sets the manager's flag to true; it is reset here so a later export starts
			// from false.
			_html.logoCopied = false;
			
			progressDialog.dispose();
			// The confirmation names the exported page file, job.mapNameHtml.
			CoreOptionPane.showMessageDialog(_currentCMap, _coreWnd.getTitle()+_i18n.getString("exportDone")+" "+job.mapNameHtml);			
            
        }
    }

     public synchronized void handleViewNodeSelectedEvt(ViewNodeSelectedEvt evt)
             throws Exception {
                ViewNodeSelectedEvt ev = evt;
                _folderBrowserWnd = ev._folderBrowserWnd;
                _localView = ev._isLocal;
                boolean enable = false;
                // Enabling rules: in the local view every folder except the root can be exported.
                // In a remote view only folder nodes that are not server nodes (_serverInfo null)
                // qualify. Example: a remote folder with no server info is enabled, while a server
                // node is not.
                if (_localView) {
                    if (ev._isRootFolder) {
                        /* the root folder isn't exported here */
                        enable = false;
                    } else {
                        /* local folders can be exported */
                        if (ev._isFolder) {
                            enable = true;
                        } else {
                            enable = false;
                        }
                    }
                } else {
                    /* Remote server */
                    if (ev._serverInfo != null) {
                        /* server nodes aren't exported here */
                        enable = false;
                    } else {                        
                        if (ev._isFolder) {
                            enable = true;
                        } else {
                            enable = false;
                        }
                    }
                }
                _folderBrowserWnd.setMenuItemEnableVote(this,
                        "File/Export Folder as Web Page...", enable);
                // The manager receives the event only for an exportable node.
                if (enable){
                    _html.update(ev);
                }
            }
    
    public ResourceReader getResourceReader(ResourceInfo ri, ResourceLink rl) {
        ResourceReader rr = null;
        EventSynchronizer synchronizer = null;
        try {
            // Both the reference of the link and its cached MIME type are read; a link without
            // them throws and the method returns null.
            ResourceReference rref = rl.getResourceReferenceRef();

            String mime = rl.getCachedResourceMIMEType().toString();

            // Resources are requested with guest credentials.
            String user = "guest";
            String pwd = "guest";
            // Both the cached name and the current name of the resource are passed, so the lookup
            // can use either.
            String name[] = new String[2];
            name[0] = rl.getCachedResourceName();
            name[1] = rl.getResourceName();
            // The request carries the map's cached server and project plus the target's server,
            // project and resource ids.
            GetResourceReaderViaHeuristicEvt evt = new GetResourceReaderViaHeuristicEvt(this, ri.getCachedServerId(), ri
                    .getCachedProjectId(), rref.getServerId(), rref.getProjectId(), rref.getResourceId(), mime, name,
                    user, pwd, null);


            try {
                // Posts the request and reads exactly one GetResourceReaderViaHeuristicRepEvt
                // reply.
                synchronizer = new EventSynchronizer(_core, this);
                synchronizer.addEventToPost(evt);
                synchronizer.addExpectedReplyEvent(new GetResourceReaderViaHeuristicRepEvt());
                synchronizer.setNrExpectedReplies(1);
                synchronizer.setTimeout(-1);
                synchronizer.go(0L, 17);
                GetResourceReaderViaHeuristicRepEvt evtReceived = (GetResourceReaderViaHeuristicRepEvt) synchronizer
                        .getReplyEvent();
                rr = evtReceived._resourceReader;

            } catch (Exception x) {
                // Any failure yields null; the callers then write a "Not Found" row for the link.
                return null;
            }
        } catch (Exception sorry) {

            // Also null when the link itself cannot be read, so callers have one failure value to
            // check.
            return null;
        }

        return rr;
    }
    
    public ResourceInfo getResourceInSameServer(ObjectId serverId,ObjectId folderId,ObjectId resourceId){
        ResourceInfo riR=null;
        EventSynchronizer synchronizer=null;
        try{
            // A guest request for the ResourceInfo; the reply is read synchronously and any
            // failure is printed and gives null.
            GetResourceInfoEvt evt = new GetResourceInfoEvt(this,serverId,folderId,resourceId,"guest","guest",null);
            synchronizer = new EventSynchronizer(_core,this);
            synchronizer.addEventToPost(evt);
            synchronizer.addExpectedReplyEvent(new GetResourceInfoRepEvt());
            synchronizer.setNrExpectedReplies(1);
            synchronizer.setTimeout(-1);
            synchronizer.go(0L,17);
            GetResourceInfoRepEvt evtReceived = (GetResourceInfoRepEvt)synchronizer.getReplyEvent();
            riR=evtReceived._resourceInfo;
        }catch(Exception wtf){
            wtf.printStackTrace();
        }
        return riR;
    }
    /**
     * Writes the JPEG of the given map component into the job's default export directory.
     * 
     * 
     * @param job
     */
    public void writeJPEG(HTMLJob job, CMapComponent cmapComp) {

        // Redraws before painting so the image reflects the current state of the component.
        cmapComp.redrawAll();
        String mapName = "", jpegName = "", jpegNameHtml = "", mapNameHtml = "";
        String lastKnownDirectory = job.defaultExportDirectory;

        try {

            mapName = job.mapName;
            mapNameHtml = mapName;
            File dir = new File(job.defaultExportDirectory);

            jpegName = mapName;

            // ".jpg" is added unless the name already ends with it in any case. Example: "Map"
            // becomes "Map.jpg", while "Map.JPG" is left as it is.
            if (!jpegName.toLowerCase().endsWith(".jpg")) {
                jpegName += ".jpg";
            }

            jpegNameHtml = jpegName;
            mapNameHtml = mapName;

            _lastKnownDirectory = job.defaultExportDirectory;
            lastKnownDirectory = _lastKnownDirectory;

            // Ensures a trailing separator before names are appended. Example: "/tmp/out" becomes
            // "/tmp/out/".
            if (!lastKnownDirectory.endsWith("\\") && !lastKnownDirectory.endsWith("/")) {
                lastKnownDirectory = lastKnownDirectory + File.separator;
            }

            // fileName has no extension; writeHTML later appends ".html" to it.
            job.fileName = lastKnownDirectory + mapName;
            jpegName = lastKnownDirectory + jpegName;

            JPGOptions opt = new JPGOptions();
            // set max quality!
            opt.setQuality(100);

            Dimension size = cmapComp.getSize();

            // The image has exactly the component's current size and no alpha channel.
            BufferedImage img = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);

            Graphics gr = img.createGraphics();

            // make it white
            gr.setColor(Color.white);
            // A new RGB image starts black, so it is filled white first; any area the map leaves
            // unpainted is then white.
            gr.fillRect(0, 0, size.width + 1, size.height + 1);

            cmapComp.paint(gr);

            // Jimi is given the full path ending in ".jpg", and the quality option set above is
            // applied before the image is written.
            JimiWriter writer = Jimi.createJimiWriter(jpegName);
            writer.setSource(img);
            if (opt != null) {
                writer.setOptions(opt);
            }
                    
            writer.putImage(jpegName);

        } catch (Exception wtf) {

            wtf.printStackTrace();

        }
        // The job fields are written even after a failure and hold whatever was computed before
        // the exception.
        job.mapName = mapName;
        job.jpegName = jpegName;
        job.lastKnownDirectory = lastKnownDirectory;
        job.mapNameHtml = mapNameHtml;
        job.jpegNameHtml = jpegNameHtml;

    }



    /**
     * Returns the lower-case extension of a file name, or null if there is none.
     *
     * @param s
     * @return
     */
    public static String getExtension(String s) {
        String ext = null;
        // Only a dot after the first character and before the last counts. ".profile" and "name."
        // both give null, and "Map.JPG" gives "jpg".
        int i = s.lastIndexOf(46); //.
        if (i > 0 && i < s.length() - 1) {
            ext = s.substring(i + 1).toLowerCase();
        }
        return ext;
    }

    /**
     * Builds a copy of the string with the INVALID_CHARS replaced by spaces,
     * but returns the given string unchanged.
     * 
     * @param s
     * @return
     */
    public static String eliminateChars(String s) {
        String out = s;
        StringBuffer in = new StringBuffer(out);

        for (int i = 0; i < in.length(); ++i) {
            if (INVALID_CHARS.indexOf(in.charAt(i)) >= 0) {
                in.setCharAt(i, ' ');
            }
        }
        return out;
    }

    /**
     * Removes every "I" from the string and returns its last 6 characters.
     *
     * @param a
     * @return
     */
    public static String leaveNumbers(String a) {
        String b = a;
        String c = "I";
        String d = "";

        // Copies every character except "I". For example "12I34I567" becomes "1234567", and the
        // last six characters returned are "234567".
        for (int i = 0; i < b.length(); i++) {
            if (b.substring(i, i + 1).compareTo(c) != 0) {
                d += b.substring(i, i + 1);
            }
        }
        int maxlength = d.length();
        d = d.substring(maxlength - 6); // leave only the last 6 characters!
        return d;
    }

    
    /**
     * <p>writeJPEG generates the jpegfile where the concept map is represented</p>
     *
     */
    public void writeJPEG(HTMLJob job) {
        String mapName = "", jpegName = "", jpegNameHtml = "", mapNameHtml = "";
        String lastKnownDirectory = "";

        try {

            mapName = job.mapName;
            mapNameHtml = job.mapNameHtml;

            SysUtils.HandlePossibleJFileChooserBug();
            JFileChooser fc = new JFileChooser() {

                // Approval requires option 0. An existing selected file asks for overwrite
                // confirmation. A name without ".jpg" or ".html" asks when the derived ".jpg" or
                // ".html" file exists; if both exist, the second answer decides.
                public void approveSelection() {
                    int option = 0;
                    I18N i18n = new I18N("nlk.util.resourceChoosers.encodings.SaveCMapDialog");
                    if (getSelectedFile().exists()) {
                        option = CoreOptionPane.showConfirmDialog(this, i18n.getString("OverWriteMsg"));
                    } else {
                        if (!getSelectedFile().getAbsolutePath().toLowerCase().endsWith(".jpg")
                                && (new File(getSelectedFile().getAbsolutePath() + ".jpg")).exists()) {
                            option = CoreOptionPane.showConfirmDialog(this, i18n.getString("OverWriteMsg"));
                        }
                        if (!getSelectedFile().getAbsolutePath().toLowerCase().endsWith(".html")
                                && (new File(getSelectedFile().getAbsolutePath() + ".html")).exists()) {
                            option = CoreOptionPane.showConfirmDialog(this, i18n.getString("OverWriteMsg"));
                        }
                    }
                    // A name the link dialog rejects shows an error and sets option 2, which
                    // blocks approval whatever was answered before.
                    if (!EditLinkDialog.isResourceNameValid(getSelectedFile().getName())) {
                        CoreOptionPane.showMessageDialog(this, i18n.getString("ErrMsgNameContainsInvalidChar"), i18n
                                .getString("ErrMsgInvalidName"), 0);
                        option = 2;
                    }
                    // Anything but 0 returns without approving, so the chooser stays open for
                    // another choice.
                    if (option == 0) {
                        super.approveSelection();
                    } else {
                        return;

                    }
                }

            };

            // The map name is offered as the initial file name.
            fc.setSelectedFile(new File(mapName));

            // With no remembered directory the chooser falls back to its own default directory.
            if (_lastKnownDirectory == null) {
            	fc.setCurrentDirectory(null);
            } else {
            	fc.setCurrentDirectory(new File(_lastKnownDirectory));
            }

            fc.setDialogTitle(_i18n.getString("Window_Title_Current_Map"));

            fc.setFileSelectionMode(JFileChooser.FILES_ONLY);

            fc.setAcceptAllFileFilterUsed(false);

            fc.setMultiSelectionEnabled(false);

            // Shows directories and names ending exactly in ".html" (case-sensitive). No all-files
            // filter is offered, since it was turned off above.
            fc.addChoosableFileFilter(new FileFilter() { // file filter

                        public boolean accept(File f) {
                            if (f.isDirectory()) {
                                return true;
                            }
                            if (f.getName().endsWith(".html")) {
                                return true;
                            }
                            return false;
                        }

                        public String getDescription() {
                            return "Web Page (*.html)";
                        }

                    });

            // The chooser is shown on the Swing thread, parented to the job's map component.
            int returnVal = JFileChooserPlus.showSaveDialog_onSwingThread( fc, job.cMapComp);

            // On cancel the return exits before the job fields at the end are written, so the job
            // keeps its earlier names.
            if (returnVal != JFileChooser.APPROVE_OPTION) {
                _cancelExport = true;
                _coreWnd.toFront();
                return;
            }

            mapName = fc.getSelectedFile().getName();
            jpegName = mapName;
            mapNameHtml = mapName;

            // Example: "Map.html" or "Map.htm" gives mapName "Map", jpegName "Map.jpg" and
            // mapNameHtml "Map.html". A name without these extensions, such as "Report", gives
            // "Report.html" and "Report.jpg".
            if (mapName.toLowerCase().endsWith(".html") || mapName.toLowerCase().endsWith(".htm")) {
                int temp;
                if (mapName.toLowerCase().endsWith(".html")) {
                    temp = mapName.lastIndexOf(".html");
                    mapName = mapName.substring(0, temp);
                } else if (mapName.toLowerCase().endsWith(".htm")) {
                    temp = mapName.lastIndexOf(".htm");
                    mapName = mapName.substring(0, temp);
                }

                jpegName = mapName + ".jpg";
                mapNameHtml = mapName + ".html";

            } else {

                mapNameHtml = mapName + ".html";
                jpegName += ".jpg";
            }

            // The chosen directory is remembered statically for the next export, and a separator
            // is then added to the local copy.
            _lastKnownDirectory = fc.getCurrentDirectory().toString();
            lastKnownDirectory = _lastKnownDirectory;
            if (!lastKnownDirectory.endsWith("\\") && !lastKnownDirectory.endsWith("/")) {
                lastKnownDirectory = lastKnownDirectory + File.separator;
            }

            // The JPEG options request quality 100.
            JPGOptions opt = new JPGOptions();
            // set max quality!
            opt.setQuality(100);

            // jpegNameHtml keeps the bare file name, because the page refers to the image relative
            // to its own location, so both files must be in the same directory.
            jpegNameHtml = jpegName;
            jpegName = lastKnownDirectory + jpegName;
            
            
            // mapName becomes the full path without ".jpg"; job.fileName is set from it. Example:
            // directory "/out/" and choice "Map.html" give "/out/Map.jpg", then "/out/Map", and
            // writeHTML writes "/out/Map.html".
            int temp = jpegName.lastIndexOf(".jpg");

            mapName = jpegName.substring(0, temp);

            System.out.println("\n  ***** I got the SimpleCmapComp" + _currentCMap.toString() + "\n");

            /* Make sure the Map headers and footers are rendered into the JPEG.  */
            job.scmc.drawHeadersAndFooters(true);
            // Headers and footers are drawn into the image, which is painted at the preferred size
            // without scaling or centering. getImageMap places its areas using the drawing context
            // of this same job.scmc component.
            Dimension cmapPrefSize = job.scmc.getPreferredSize();
            job.scmc.setSize(cmapPrefSize);
            job.scmc.scaleMapToComponent(false);
            job.scmc.centerMapOnComponent(false);

            Dimension size = job.scmc.getPreferredSize();
            BufferedImage img;

            img = new BufferedImage(size.width, size.height, BufferedImage.TYPE_INT_RGB);
            
            Graphics gr = img.createGraphics();

            // make it white
            gr.setColor(Color.white);
            // The fill is one pixel larger than the image, so the whole image is white before the
            // map is painted.
            gr.fillRect(0, 0, size.width + 1, size.height + 1);
            
            job.scmc.paint(gr);
            job.scmc.repaint();
            JimiWriter writer = Jimi.createJimiWriter(jpegName);
            writer.setSource(img);
            if (opt != null) {
                writer.setOptions(opt);
            }
            writer.putImage(jpegName);

        } catch (Exception wtf) {

            wtf.printStackTrace();
            // Any failure cancels the rest of the export in MenuActionFired.
            _cancelExport = true;

        }
        // job.lastKnownDirectory gets the static directory without the added separator; copyLogo
        // adds one again.
        job.mapName = mapName;
        job.fileName = mapName;
        job.jpegName = jpegName;
        job.lastKnownDirectory = _lastKnownDirectory;
        job.mapNameHtml = mapNameHtml;
        job.jpegNameHtml = jpegNameHtml;

    }

    /**
     * getListConcepts It will get a string with the list of the concepts in the map,
     * used as the content of <meta NAME="KEYWORDS" CONTENT="keyword list" >
     * 
     * @param cMap
     * @return STRING
     *  
     */
    public static String getListConcepts(ConceptMap cMap) {
        String conceptLabel = "";
        String allConcepts = "";
        Enumeration allConceptRefsEnum = cMap.getConceptRefs();

        StringBuffer buffer = new StringBuffer();
        int itemCount = 0;
        int iMaxWords = 20;

        String authorName = cMap.getResourceInfoRef().getResourceAuthor();
        // An empty author, or one containing "@" after the first character, is replaced by the
        // author's e-mail. The name is then used only if it is non-empty and contains no "@", so
        // an e-mail address is never added to the keywords.
        if ((authorName == null) || (authorName.length() <= 0) || authorName.indexOf("@") > 0) {
            authorName = cMap.getResourceInfoRef().getResourceAuthorEmail();
        }

        if ((authorName != null) && (authorName.length() > 0) && (authorName.indexOf("@") < 0)) {

            buffer.append(authorName);
            buffer.append(", ");
        }

        String KeywordString = "Concept Map";   

        // The localized keyword is used only when the private server is not remote; this needs
        // _i18n to have been set by initialize.
        if (!PrivServer.getPrivServer().isRemote()) {
            KeywordString = _i18n.getString("Concept_Map");
        }

        buffer.append(KeywordString);
        buffer.append(", cmap, CmapTools, IHMC");

        String cmapName;
        if ((cmapName = cMap.getResourceInfoRef().getResourceName()) != null) {
            buffer.append(", ").append(cmapName);
        }

        // At most 20 non-empty labels are added. Each label is split on whitespace and each word
        // is appended after a space. Example: a label "big  red\nball" adds ",  big red ball".
        while (allConceptRefsEnum.hasMoreElements() && itemCount < iMaxWords) {

            if ((conceptLabel = ((Concept) allConceptRefsEnum.nextElement()).getLabel()) != null
                    && conceptLabel.length() > 0) {

                buffer.append(", ");

                StringTokenizer str = new StringTokenizer(conceptLabel);

                while (str.hasMoreElements()) {

                    buffer.append(" ");
                    buffer.append(str.nextToken());

                }
                itemCount++;
            }
        }

        allConcepts = buffer.toString();

        // Angle brackets and double quotes are replaced by numeric character references, and line
        // breaks become spaces, because the text goes inside a double-quoted CONTENT attribute.
        // CRLF is replaced before CR and LF so each line break becomes one space.
        allConcepts = eliminateChars(allConcepts);
        allConcepts = allConcepts.replaceAll("<", "&#60"); // left  angle bracket
        allConcepts = allConcepts.replaceAll(">", "&#62"); // right angle bracket
        allConcepts = allConcepts.replaceAll("\"", "&#34;"); // double quote
        allConcepts = allConcepts.replaceAll("\r\n", " "); // windows CRLF
        allConcepts = allConcepts.replaceAll("\n", " ");   // unix LF
        allConcepts = allConcepts.replaceAll("\r", " ");   // mac CR
        return allConcepts;

    }

    /**
     * getListProposition will get a list of propositions.
     * <code>
     * <META NAME="DESCRIPTION" CONTENT="list of text describing page content" >
     * </code>
     * 
     * @param cMap
     * @return String
     */
    public static String getListPropositions(ConceptMap cMap) {
        String proposition = "";
        String allPropositions = "";
        Enumeration allConceptRefsEnum = cMap.getPropositionRefs();
        StringBuffer buff = new StringBuffer();
        int cosa = 0;
        int iMaxWords = 20;
        String cmapName = " ";
        String temp;
        // Default heading; it is replaced by the localized one when the private server is not
        // remote.
        String CmapToolsString = "This Concept Map, created with IHMC CmapTools, has information related to:";

        if (!PrivServer.getPrivServer().isRemote()) {
            CmapToolsString = _i18n.getString("JavaScript_Header");
        }

        buff.append(CmapToolsString);
        buff.append(" ");

        // The map name follows the heading directly after one space.
        cmapName = cMap.getResourceInfoRef().getResourceName();

        if (cmapName != null && cmapName.length() > 0) {
            buff.append(cMap.getResourceInfoRef().getResourceName());
        }
        
        // Up to 20 propositions are added, each preceded by a comma and built from the element's
        // toString with its whitespace collapsed. Example: the heading, then " Plants, water is
        // needed, sun is needed".
        while (allConceptRefsEnum.hasMoreElements() && cosa < iMaxWords) {
            buff.append(",");

            temp = allConceptRefsEnum.nextElement().toString();
            proposition = temp;

            StringTokenizer str = new StringTokenizer(proposition);
            while (str.hasMoreElements()) {
                buff.append(" ");
                buff.append(str.nextToken());
            }
            cosa++;
        }

        allPropositions = buff.toString();

        // Same cleaning as the keyword list, because this text fills the DESCRIPTION attribute and
        // the noscript section.
        allPropositions = eliminateChars(allPropositions);
        allPropositions = allPropositions.replaceAll("<", "&#60"); // left  angle bracket
        allPropositions = allPropositions.replaceAll(">", "&#62"); // right angle bracket
        allPropositions = allPropositions.replaceAll("\"", "&#34;"); // double quote
        allPropositions = allPropositions.replaceAll("\r\n", " "); // windows CRLF
        allPropositions = allPropositions.replaceAll("\n", " ");   // unix LF
        allPropositions = allPropositions.replaceAll("\r", " ");   // mac CR

        return allPropositions;

    }

    /**
     * Fills the two job fields that writeHTML puts into the KEYWORDS and DESCRIPTION meta tags.
     */
    public void getHtmlMetaTags(HTMLJob job) {
        ConceptMap cMap = job.cMap;

        job.listPropositions = getListPropositions(cMap);
        job.listConcepts = getListConcepts(cMap);

    }

    /**
     * Same as getHtmlMetaTags, but for the fields of the server-side job.
     */
    public static void getHtmlMetaTagsAut(HTMLJobAut job, ConceptMap cMap) {
        job.listPropositionsA = getListPropositions(cMap);
        job.listConceptsA = getListConcepts(cMap);
    }

    /**
     * getImageMap: builds the image map and the popup divs of the resources,
     * copying the linked resources next to the exported page.
     * @param job HTMLJob
     * 
     */
    public void getImageMap(HTMLJob job) {
    	String divFormat;
    	
        String imageMap = "";
        String divList = "";
        String table = "";
        
        // Linked resources are copied into the parent directory of job.fileName, so writeJPEG must
        // already have set fileName to a full path.
        String caId = new File(job.fileName).getParent();

        GraphicalConceptMap gCMap = job.gCMap;
        ConceptMap cMap = job.cMap;
        ResourceInfo cmapRi = cMap.getResourceInfoRef();

        ObjectId cmapDST = cmapRi.getCachedServerId();
        ObjectId bDir = cmapRi.getCachedProjectId();


        // The map element is named after the page file name; writeHTML refers to it with
        // USEMAP="#" plus that same name.
        job.imageMapName = job.mapName;
        imageMap += "<map name=\"" + job.mapNameHtml + "\">" + _endl;

        // Get linking phrases
        Enumeration allLinkingPhraseRefsEnum = cMap.getLinkingPhraseRefs();
        // Linking phrases are processed first, then concepts; all their areas go into one map
        // element and all their popups into one div list.
        while (allLinkingPhraseRefsEnum.hasMoreElements()) {

            LinkingPhrase linkingPhrase = (LinkingPhrase) allLinkingPhraseRefsEnum.nextElement();

            // prepString turns every character other than an ASCII letter or digit into "I", so
            // the id is usable inside element ids and script strings.
            String linkingPhraseId = prepString(linkingPhrase.getId().toString());

            Enumeration allResourceGroupsEnum = linkingPhrase.getResourceGroupRefs();

            while (allResourceGroupsEnum.hasMoreElements()) {

                ResourceGroup resourceGroup = (ResourceGroup) allResourceGroupsEnum.nextElement();

                Enumeration allGraphicalRepRefsEnum = resourceGroup.getGraphicalRepRefs();

                while (allGraphicalRepRefsEnum.hasMoreElements()) {
                    GraphicalResourceGroup gResourceGroup = (GraphicalResourceGroup) allGraphicalRepRefsEnum
                            .nextElement();
                    // Area coordinates are the group bounds plus the drawing context translation,
                    // truncated to int. Example: r.x=100 and dTransX=12.7 give x1=112, and a width
                    // of 16 gives x2=128.
                    DrawingContext dc = job.scmc.getDrawingContext();

                    Rectangle r = gResourceGroup.getBounds(dc);

                    int x1 = (int) (r.x + dc.dTransX);
                    int y1 = (int) (r.y + dc.dTransY);
                    int x2 = x1 + r.width;
                    int y2 = y1 + r.height;

                    // <area shape="rect" coords="16,34,56,66" href="silver.htm">

                    String phrase = gResourceGroup.getIconName();
                    // The link name is the prepared id, an "I", and the icon name from its fourth
                    // character on. The icon name must have at least three characters. Example: id
                    // "AB1" and icon "ico12/3" give "AB1I12/3", which becomes "AB1I12I3" below.
                    String phrase2 = linkingPhraseId + "I" + phrase.substring(3);

                    String posFile = phrase2;
                    // the first slash is replaced by "I"
                    int firstSlash = phrase2.indexOf("/");
                    // Only the first slash is replaced; any later slash stays in the name.
                    if (firstSlash != -1) {
                        String s1 = phrase2.substring(0, firstSlash);
                        String s2 = phrase2.substring(firstSlash + 1);

                        posFile = s1 + "I" + s2;
                    }
                    String linkName = posFile;

                    // The area's onClick calls the page script's popUpEvt with the link name and
                    // returns false, so the browser does not follow the href.
                    imageMap += "  <area shape=\"rect\"" + _endl;
                    imageMap += "        href=\"" + linkName + "\"" + _endl;
                    imageMap += "        onClick=\"popUpEvt(event,'" + linkName
                            + "'); return false;\"" + _endl;
                    imageMap += "        coords=\"" + x1 + "," + y1 + "," + x2 + "," + y2 + "\">" + _endl;

                    // Each group gets a hidden, absolutely positioned div whose id equals the link
                    // name, so the popUpEvt call above can find it. It holds a table of the
                    // group's resources.
                    divFormat = "<div id=\"%s\" "
                    	+ "style=\"POSITION: absolute; Z-INDEX: 20; VISIBILITY: hidden; left: 0; top: 0;\">%s";
                    
                    // The format has two placeholders: the div id and a line break after the
                    // opening tag.
                    divList += String.format(divFormat, linkName, _endl);
                    table = "  <table border=1 cellpadding=1 cellspacing=0 bgcolor=\"#dddddd\">" + _endl;

                    Enumeration allResourceGroupLinksRefsEnum = gResourceGroup.getResourceGroupRef()
                            .getResourceLinkRefs();
                    
                    while (allResourceGroupLinksRefsEnum.hasMoreElements()) {
                        ResourceLink rLink = (ResourceLink) allResourceGroupLinksRefsEnum.nextElement();

                        ResourceReference oriRef = rLink.getResourceReferenceRef();
                        ObjectId serverId = oriRef.getServerId();
                        ObjectId resourceId = oriRef.getResourceId();

                        // The local file name is the cached resource name plus the extension for
                        // its MIME type.
                        String filename = eliminateChars(rLink.getCachedResourceName()
                                + MIMETypeFileInfoMapper.getFileExtension(rLink.getCachedResourceMIMEType()));
                        // The description becomes the link's TITLE attribute, so it is
                        // HTML-escaped.
                        String labelVar = escapeHtml(rLink.getResourceDescription());
                        /*
                         * The resource is read through the server which
                         * owns the cmap.
                         */
                        ResourceInfo ri = null;
                        // Resources are read through the server of the map. Without a reader, the
                        // file name is cleared and the row becomes "Not Found".
                        ResourceReader rri = getResourceReader(cmapRi,rLink);
                        if(rri!=null){
                            ri = rri.getResourceInfo();
                        }else{
                            ri=null;
                            filename=null;
                        }
                        if (filename != null) { 
                            // The copy target lies next to the exported page.
                            String realF = caId + "/" + filename;
                            boolean notUrl=true;
                            // For a ".url" resource, the address stored in it replaces the file
                            // name and nothing is copied. If reading fails, getUrlFromUrlResource
                            // returns the given " ".
                            if (filename.endsWith(".url")) {
                                notUrl=false;
                                try {
                                    filename = getUrlFromUrlResource(
                                            ri.getCachedServerId(), ri
                                                    .getCachedProjectId(),resourceId," ");
                                } catch (RuntimeException rx) {
                                    rx.printStackTrace();
                                }

                            }

                            // URL resources are linked, not copied
                            try {
                                // A linked map points to a page of the same base name, for example
                                // "Roots.cmap" to "Roots.html"; nothing is copied for it.
                                if (filename.endsWith(".cmap")) {
                                    int temp = filename.lastIndexOf(".cmap");
                                    filename = filename.substring(0, temp) + ".html";
                                    
                                } else {

                                    // Only resources that are neither maps nor URL resources are
                                    // copied; saveResourceToLocalDisk keeps any existing file with
                                    // the same name.
                                    if (!notUrl) {
                                        System.out.println("\n EH :: Don't copy URL resource \n");
                                    } else {
                                        saveResourceToLocalDisk(ri.getCachedServerId(),ri.getCachedProjectId(),resourceId,realF);
                                    }
                                }
                                table += "    <tr>" + _endl;
                                table += "      <td nowrap><font face=\"Geneva, Arial\" size=2>" + _endl;
                                table += "      <a href=\"" + escapeHtml(filename)
                                        + " \"TITLE=\"" + labelVar + "\"";
                                // target="_blank" is added only when _getParent is true.
                                if (_getParent == true) {
                                    table += " target=\"_blank\"";
                                }
                                table += ">" + _endl;
                                table += "      " + escapeHtml(rLink.getResourceName()) + _endl;
                                table += "      </a>" + _endl;
                                table += "      </td>" + _endl;
                                table += "    </tr>" + _endl;
                                
                            } catch (Exception xc) {
                                // A failure for one link only loses that row; the remaining links
                                // of the group are still listed.
                                xc.printStackTrace();
                            }
                        } else {
                            /*
                             * The link couldn't be read from the cmap's server.
                             */
                            table += "    <tr>" + _endl;
                            table += "      <td nowrap><font face=\"Geneva, Arial\" size=2>" + _endl;
                            // Links without a reader are listed by name with "Not Found" and no
                            // hyperlink.
                            table += "      " + escapeHtml(rLink.getResourceName()) + ": Not Found" + _endl;
                            table += "      </td>" + _endl;
                            table += "    </tr>" + _endl;
                        }

                    } //while (allResourceLinksRefs...)
                    
                    table += "  </table>" + _endl;
                    // The table is closed and appended to the group's div, which the div header
                    // opened before the loop.
                    divList += table + "</div>" + _endl;
                    
                }// while (allGraphicalrResourceGroup..)
            }// while (allResources...)
        }//while (allLinkingPhrases...)

        // Get concepts
        Enumeration allConceptsRefsEnum = cMap.getConceptRefs();
        Concept concept;
        while (allConceptsRefsEnum.hasMoreElements()) {
            concept = (Concept) allConceptsRefsEnum.nextElement();

            String conceptId = prepString(concept.getId().toString());

            // places the shortcut in the imageMap, if the shortcut exists
            if (concept.hasShortCut()) {
                // A concept with a shortcut gets an area pointing to "<cached name>.html" with the
                // description as its title. No popup div is written for it.
                try {
                    ResourceLink rLink = concept.getShortcut();

                    // The concept's graphic is looked up by this map's id; if it is missing,
                    // ItemNotFoundXcp skips only the shortcut.
                    GraphicalConcept gConcept = (GraphicalConcept) concept.getGraphicalRepRef(gCMap.getId());
                    DrawingContext dc = job.scmc.getDrawingContext();

                    // Shortcut bounds use the same job.scmc drawing context and translation as the
                    // resource areas.
                    Rectangle r = gConcept.getShortcutBounds(dc);

                    int x1 = (int) (r.x + dc.dTransX);
                    int y1 = (int) (r.y + dc.dTransY);
                    int x2 = x1 + r.width;
                    int y2 = y1 + r.height;

                    String linkName = rLink.getCachedResourceName() + ".html";
                    String linkLabel = escapeHtml(rLink.getResourceDescription());
                    // The script argument is escaped for a single-quoted JavaScript string first
                    // (backslash and quote) and then HTML-escaped, because the browser decodes the
                    // attribute before running the script. Example: "O'Neil.html" becomes
                    // "O\&#39;Neil.html".
                    String jsLinkName = escapeHtml(linkName.replace("\\", "\\\\").replace("'", "\\'"));
                    linkName = escapeHtml(linkName);

                    imageMap += "  <area shape=\"rect\"" + _endl;
                    imageMap += "        href=\"" + linkName + "\" TITLE=\"" + linkLabel + "\"" + _endl;
                    imageMap += "        onClick=\"popUpEvt(event,'" + jsLinkName + "'); return false;\"" + _endl;
                    imageMap += "        coords=\"" + x1 + "," + y1 + "," + x2 + "," + y2 + "\">" + _endl;

                } catch (ItemNotFoundXcp nf) {
                    nf.printStackTrace();
                }
            }// end_if concept hasshortcut

            Enumeration allConceptResourceGroupRefsEnum = concept.getResourceGroupRefs();
            while (allConceptResourceGroupRefsEnum.hasMoreElements()) {
                // Concept resource groups are handled like those of linking phrases: one area, one
                // hidden div and one table per graphical group.
                ResourceGroup rsrcGroup = (ResourceGroup) allConceptResourceGroupRefsEnum.nextElement();

                Enumeration allGraphicalResourceGroups = rsrcGroup.getGraphicalRepRefs();

                while (allGraphicalResourceGroups.hasMoreElements()) {
                    GraphicalResourceGroup graphicalRsrcGroup = (GraphicalResourceGroup) allGraphicalResourceGroups
                            .nextElement();
                    DrawingContext dc = job.scmc.getDrawingContext();

                    Rectangle r = graphicalRsrcGroup.getBounds(dc);

                    int x1 = (int) (r.x + dc.dTransX);
                    int y1 = (int) (r.y + dc.dTransY);
                    int x2 = x1 + r.width;
                    int y2 = y1 + r.height;

                    // <area shape="rect" coords="16,34,56,66" href="silver.htm">

                    String phrase = graphicalRsrcGroup.getIconName();
                    String phrase2 = conceptId + "I" + phrase.substring(3);

                    String posFile = phrase2;
                    // the first slash is replaced by "I"
                    int firstSlash = phrase2.indexOf("/");
                    if (firstSlash != -1) {
                        String s1 = phrase2.substring(0, firstSlash);
                        String s2 = phrase2.substring(firstSlash + 1);

                        posFile = s1 + "I" + s2;
                    }
                    String linkName = posFile;

                    
                    imageMap += "  <area shape=\"rect\"" + _endl;
                    imageMap += "        href=\"" + linkName + "\"" + _endl;
                    imageMap += "        onClick=\"popUpEvt(event,'" + linkName
                            + "'); return false;\"" + _endl;
                    imageMap += "        coords=\"" + x1 + "," + y1 + "," + x2 + "," + y2 + "\">" + _endl;

                    divFormat = "<div id=\"%s\" "
                    	+ "style=\"POSITION: absolute; Z-INDEX: 20; VISIBILITY: hidden; left: 0; top: 0;\">%s";
                    
                    divList += String.format(divFormat, linkName, _endl);
                    
                    table = "  <table border=1 cellpadding=1 cellspacing=0 bgcolor=\"#dddddd\">" + _endl;

                    Enumeration allCReslinksFilesEnum = graphicalRsrcGroup.getResourceGroupRef().getResourceLinkRefs();
                    while (allCReslinksFilesEnum.hasMoreElements()) {

                        ResourceLink rLink = (ResourceLink) allCReslinksFilesEnum.nextElement();

                        ResourceReference oriRef = rLink.getResourceReferenceRef();
                        ObjectId serverId = oriRef.getServerId();
                        ObjectId resourceId = oriRef.getResourceId();

                        String filename = eliminateChars(rLink.getCachedResourceName()
                                + MIMETypeFileInfoMapper.getFileExtension(rLink.getCachedResourceMIMEType()));

                        // The description is read raw here. It is set to " " when no reader is
                        // found, and escaped once below.
                        String labelVar = rLink.getResourceDescription();
                        /*
                         * The resource is read through the server which
                         * owns the cmap.
                         */
                        ResourceInfo ri = null;
                        ResourceReader rri = getResourceReader(cmapRi,rLink);
                        if(rri!=null){
                            ri = rri.getResourceInfo();
                        }else{
                            ri=null;
                            filename=null;
                            labelVar=" ";
                        }
                        // Escaped after the missing-reader case so that both paths yield a usable
                        // TITLE value.
                        labelVar = escapeHtml(labelVar);
                        
                        if (filename != null) { 
                            String realF = caId + "/" + filename;
                            boolean notUrl=true;
                            if (filename.endsWith(".url")) {
                                notUrl=false;
                                try {
                                    filename = getUrlFromUrlResource(
                                            ri.getCachedServerId(), ri
                                                    .getCachedProjectId(),resourceId," ");
                                } catch (RuntimeException rx) {
                                    rx.printStackTrace();
                                }

                            }

                            // URL resources are linked, not copied
                            try {
                                if (filename.endsWith(".cmap")) {
                                    int temp = filename.lastIndexOf(".cmap");
                                    filename = filename.substring(0, temp) + ".html";
                                    
                                } else {

                                    if (!notUrl) {
                                        System.out.println("\n EH :: Don't copy URL resource \n");
                                    } else {
                                        saveResourceToLocalDisk(ri.getCachedServerId(),ri.getCachedProjectId(),resourceId,realF);
                                    }
                                }
                                table += "    <tr>" + _endl;
                                table += "      <td nowrap><font face=\"Geneva, Arial\" size=2>" + _endl;
                                table += "      <a href=\"" + filename
                                        + " \"TITLE=\"" + labelVar + "\"";
                                if (_getParent == true) {
                                    table += " target=\"_blank\"";
                                }
                                table += ">" + _endl;
                                table += "      " + escapeHtml(rLink.getResourceName()) + _endl;
                                table += "      </a>" + _endl;
                                table += "      </td>" + _endl;
                                table += "    </tr>" + _endl;
                                
                            } catch (Exception xc) {
                                xc.printStackTrace();
                            }
                        } else {
                            /*
                             * The link couldn't be read from the cmap's server.
                             */
                            table += "    <tr>" + _endl;
                            table += "      <td nowrap><font face=\"Geneva, Arial\" size=2>" + _endl;
                            table += "      " + escapeHtml(rLink.getResourceName()) + ": Not Found" + _endl;
                            table += "      </td>" + _endl;
                            table += "    </tr>" + _endl;
                        }

                    }
                    table += "  </table>" + _endl;
                    divList += table + "</div>" + _endl;
                }
            }

        }

        // Closes the map element; the divs are stored separately because writeHTML places them
        // after the image.
        job.imageMap = imageMap + "</map>" + _endl;
        job.divList = divList;

    }

    /**
     * getImageMap
     * It receives a CmapComponent which is to avoid re-creating the whole thing just to calculate the image map.
     * Only the concepts are mapped.
     * 
     * @param job HTMLJob
     * @param cmapComp
     */
    public void getImageMap(HTMLJob job, CMapComponent cmapComp) {

    	String divFormat;
    	
        String imageMap = "";
        String divList = "";
        String table = "";

        GraphicalConceptMap gCMap = job.gCMap;
        ConceptMap cMap = job.cMap;
        
        ResourceInfo cmapRi = cMap.getResourceInfoRef();

        ObjectId cmapDST = cmapRi.getCachedServerId();
        ObjectId bDir = cmapRi.getCachedProjectId();

        /* Get the drawing context for transformations */
        DrawingContext dc = cmapComp.getDrawingContext();
        // Redraws the given component before reading its drawing context and bounds.
        cmapComp.redrawAll();

        // Unlike the other variant, only concepts are mapped here; linking phrases get no areas or
        // popups.
        job.imageMapName = job.mapName;
        imageMap += "<map name=\"" + job.mapNameHtml + "\">" + _endl;

        // Concepts are visited in the order getConceptRefs returns them, and the areas and divs
        // follow that order.
        Enumeration allConceptsRefsEnum = cMap.getConceptRefs();
        Concept concept;
        while (allConceptsRefsEnum.hasMoreElements()) {
            concept = (Concept) allConceptsRefsEnum.nextElement();

            String conceptId = prepString(concept.getId().toString());

            // places the shortcut in the imageMap, if the shortcut exists
            if (concept.hasShortCut()) {
                try {
                    ResourceLink rLink = concept.getShortcut();

                    GraphicalConcept gConcept = (GraphicalConcept) concept.getGraphicalRepRef(gCMap.getId());

                    // Shortcut areas use job.scmc's drawing context and translation.
                    // Resource-group areas below use the bounds from the given component's context
                    // as they are.
                    DrawingContext scmcDc = job.scmc.getDrawingContext();
                    Rectangle r = gConcept.getShortcutBounds(scmcDc);

                    String linkName = rLink.getCachedResourceName() + ".html";

                    String linkLabel = escapeHtml(rLink.getResourceDescription());

                    int x = r.x;
                    int y = r.y;
                    
                    // to make image map entries line up with the new location
                    int x1 = (int) (x + scmcDc.dTransX);
                    int y1 = (int) (y + scmcDc.dTransY);
                    int x2 = x1 + r.width;
                    int y2 = y1 + r.height;

                    imageMap += "  <area shape=\"rect\"" + _endl;
                    imageMap += "        href=\"" + linkName + "\" TITLE=\"" + linkLabel + "\"" + _endl;
                    imageMap += "        onClick=\"popUpEvt(event,'" + linkName + "'); return false;\"" + _endl;
                    imageMap += "        coords=\"" + x1 + "," + y1 + "," + x2 + "," + y2 + "\">" + _endl;

                } catch (ItemNotFoundXcp nf) {
                    nf.printStackTrace();
                }
            }//has shortcut

            Enumeration allConceptResourceGroupRefsEnum = concept.getResourceGroupRefs();

            while (allConceptResourceGroupRefsEnum.hasMoreElements()) {
                ResourceGroup rsrcGroup = (ResourceGroup) allConceptResourceGroupRefsEnum.nextElement();

                Enumeration allGraphicalResourceGroups = rsrcGroup.getGraphicalRepRefs();

                while (allGraphicalResourceGroups.hasMoreElements()) {
                    GraphicalResourceGroup graphicalRsrcGroup = (GraphicalResourceGroup) allGraphicalResourceGroups
                            .nextElement();

                    // These bounds are used without any translation.
                    Rectangle r = graphicalRsrcGroup.getBounds(dc);

                    int x = r.x;
                    int y = r.y;

                    int x1 = x;
                    int y1 = y;
                    int x2 = x1 + r.width;
                    int y2 = y1 + r.height;

                    // <area shape="rect" coords="16,34,56,66" href="silver.htm">
                    
                    String phrase = graphicalRsrcGroup.getIconName();
                    String phrase2 = conceptId + "I" + phrase.substring(3);

                    String posFile = phrase2;

                    // the first slash is replaced by "I"
                    int firstSlash = phrase2.indexOf("/");
                    if (firstSlash != -1) {
                        String s1 = phrase2.substring(0, firstSlash);
                        String s2 = phrase2.substring(firstSlash + 1);

                        posFile = s1 + "I" + s2;
                    }
                    String linkName = posFile;

                    File dir = new File(job.fileName);
                    // Resources are copied into job.lastKnownDirectory, which writeJPEG(HTMLJob,
                    // CMapComponent) ends with a separator.
                    String lastKnownDirectory = job.lastKnownDirectory;

                    imageMap += "  <area shape=\"rect\"" + _endl;
                    imageMap += "        href=\"" + linkName + "\"" + _endl;
                    imageMap += "        onClick=\"popUpEvt(event,'" + linkName
                            + "'); return false;\"" + _endl;
                    imageMap += "        coords=\"" + x1 + "," + y1 + "," + x2 + "," + y2 + "\">" + _endl;

                    divFormat = "<div id=\"%s\" "
                    	+ "style=\"POSITION: absolute; Z-INDEX: 20; VISIBILITY: hidden; left: 0; top: 0;\">%s";
                    
                    divList += String.format(divFormat, linkName, _endl);
                    table = "  <table border=1 cellpadding=1 cellspacing=0 bgcolor=\"#dddddd\">" + _endl;

                    Enumeration allCReslinksFilesEnum = graphicalRsrcGroup.getResourceGroupRef().getResourceLinkRefs();
                    
                    while (allCReslinksFilesEnum.hasMoreElements()) {

                        ResourceLink rLink = (ResourceLink) allCReslinksFilesEnum.nextElement();
                        
                        ResourceReference oriRef = rLink.getResourceReferenceRef();
                        ObjectId serverId = oriRef.getServerId();
                        ObjectId resourceId = oriRef.getResourceId();

                        String filename = null, labelVar = null;
                          
                        ResourceInfo ri = null;
                        
                        // Here the file name and description come from the reader's ResourceInfo
                        // rather than from the link's cached values.
                        ResourceReader rri = getResourceReader(cmapRi,rLink);
                        if(rri!=null){
                            ri = rri.getResourceInfo();
                            // The name plus the extension mapped from the resource's MIME type
                            // forms the local file name.
                            filename = ri.getResourceName() + MIMETypeFileInfoMapper.getFileExtension(ri.getResourceMIMETypeRef());
                            labelVar=escapeHtml(ri.getResourceDescription());
                        }else{
                            filename=null;
                        }

                        if (filename != null) {
                            // The copy target joins the directory and the name with "/".
                            String realF = lastKnownDirectory + "/" + filename;

                            // A ".url" resource is replaced by the address stored in it;
                            // getUrlFromUrlResource returns " " if that fails.
                            if (filename.endsWith(".url")) {

                                try {
                                    filename = getUrlFromUrlResource(ri.getCachedServerId(), ri
                                            .getCachedProjectId(),resourceId," ");
                                } catch (RuntimeException rx) {
                                    rx.printStackTrace();
                                }

                            }

                            // URL resources are linked, not copied
                            try {
                                if (filename.endsWith(".cmap")) {
                                    int temp = filename.lastIndexOf(".cmap");
                                    filename = filename.substring(0, temp) + ".html";
                                
                                } else if (!filename.endsWith(".url")) {

                                    saveResourceToLocalDisk(ri.getCachedServerId(),ri.getCachedProjectId(),resourceId,realF);
                                }
                                
                                table += "    <tr>" + _endl;
                                table += "      <td nowrap><font face=\"Geneva, Arial\" size=2>" + _endl;
                                table += "      <a HREF=\"" + filename + "\" TITLE=\"" + labelVar + "\">"
                                        + _endl;
                                table += "      " + escapeHtml(rLink.getResourceName()) + _endl;
                                table += "      </a>" + _endl;
                                table += "      </td>" + _endl;
                                table += "    </tr>" + _endl;

                            } catch (Exception xc) {
                                xc.printStackTrace();
                            }
                        } else {
                            /*
                             * The link couldn't be read from the cmap's server.
                             */
                            table += "    <tr>" + _endl;
                            table += "      <td nowrap><font face=\"Geneva, Arial\" size=2>" + _endl;
                            table += "      " + escapeHtml(rLink.getResourceName()) + ": Not Found" + _endl;
                            table += "      </td>" + _endl;
                            table += "    </tr>" + _endl;
                        }

                    }
                    table += "  </table>" + _endl;
                    divList += table + "</div>" + _endl;
                } // second loop.
            }//first loop.

        }
        
        job.imageMap = imageMap + "</map>" + _endl;
        job.divList = divList;

    }

    /**
     * 
     * getUrlFromUrlResource
     * 
     * Opens a url Resource and return its content url.
     * 
     * 
     * @param serverId of the url Resource.
     * @param dirID of the url Resource.
     * @param rID of the url Resource.
     * @param url String returned if the url can't be read.
     * @return url, or the same url received if error.
     */
    public String getUrlFromUrlResource(ObjectId serverId, ObjectId dirID, ObjectId rID, String url) {
        try {

            // A synchronous guest request for a reader of the given resource.
            EventSynchronizer synchronizer = new EventSynchronizer(_core, this);

            GetResourceReaderEvt gRREvt = new GetResourceReaderEvt(this, serverId, dirID, rID, "guest", "guest", null);

            synchronizer.addEventToPost(gRREvt);
            synchronizer.addExpectedReplyEvent(new GetResourceReaderRepEvt());
            synchronizer.setNrExpectedReplies(1);
            synchronizer.setTimeout(-1);
            synchronizer.go(0L, 17);

            GetResourceReaderRepEvt repEvent = (GetResourceReaderRepEvt) synchronizer.getReplyEvent();

            // A missing reply or a reply carrying an exception is thrown here and caught below, so
            // the caller receives its own default value.
            if (repEvent == null) {
                throw new NullPointerException("HMTLExportMod::ResourceReader = null!");
            }
            if (repEvent._exception != null) {
                throw repEvent._exception;
            }

            ResourceReader rr = repEvent._resourceReader;

            // Only the first line of the resource content is taken as the address. An empty
            // resource makes readLine return null, and null is returned.
            URL urlR = rr.getURLToResource();

            InputStream in = urlR.openStream();

            BufferedReader br = new BufferedReader(new InputStreamReader(in));

            // The result replaces the default only after a successful read.
            url = br.readLine();
            rr.closeResource();

        } catch (Exception x) {
            x.printStackTrace();
        }
        // Either the address read, or the value passed in when anything failed.
        return url;

    }

    /**
     * Copies the trademark logo into the export directory unless it is already there.
     */
    public void copyLogo(HTMLJob job) throws Exception {

    	// Marks the logo as copied on the manager before the copy; MenuActionFired resets the flag
    	// afterwards.
    	_html.logoCopied = true;
        String lastKnownDirectory = job.lastKnownDirectory;

        if (!lastKnownDirectory.endsWith("\\") && !lastKnownDirectory.endsWith("/")) {
            lastKnownDirectory = lastKnownDirectory + File.separator;
        }

        // The logo always goes into the export directory under a fixed name.
        String absoluteFileName = lastKnownDirectory + "CmapToolsTrademark.gif";

        File trademark = new File(absoluteFileName);
        // An existing logo file is left untouched, so repeated exports into one directory copy it
        // only once.
        if (!trademark.exists()) {

            // The bundled image is read from the class's resources and streamed in 1024-byte
            // chunks until read returns -1.
            BufferedInputStream in = new BufferedInputStream(thisClass
                    .getResourceAsStream("resources/CmapToolsTrademark.gif"));
            FileOutputStream fos = new FileOutputStream(trademark);
            BufferedOutputStream out = new BufferedOutputStream(fos);
            byte[] buff = new byte[1024];
            int count = in.read(buff, 0, buff.length);

            while (count != -1) {
                out.write(buff, 0, count);
                count = in.read(buff, 0, buff.length);
            }
            // An exception while copying propagates to MenuActionFired.
            out.close();
            fos.close();
        }

    }

    /**
     * saveResourceToLocalDisk copies a resource to the given path unless a file is already there.
     * 
     * @param serverId
     * @param folderId
     * @param rid
     * @param myPath
     * @throws Exception
     */
    protected void saveResourceToLocalDisk(ObjectId serverId, ObjectId folderId, ObjectId rid, String myPath)
            throws Exception {

        // Failures are thrown to the caller, which catches them per link so a single bad resource
        // does not stop the page.
        EventSynchronizer synchronizer = new EventSynchronizer(_core, this);

        GetResourceReaderEvt gRREvt = new GetResourceReaderEvt(this, serverId, folderId, rid, "guest", "guest", null);

        synchronizer.addEventToPost(gRREvt);
        synchronizer.addExpectedReplyEvent(new GetResourceReaderRepEvt());
        synchronizer.setNrExpectedReplies(1);
        synchronizer.setTimeout(-1);
        synchronizer.go(0L, 17);

        final GetResourceReaderRepEvt repEvent = (GetResourceReaderRepEvt) synchronizer.getReplyEvent();

        // A missing reply is turned into an exception, and a reply exception is thrown as it is.
        if (repEvent == null) {
            throw new NullPointerException("HMTLExportMod::ResourceReader = null!");
        }
        if (repEvent._exception != null) {
            throw repEvent._exception;
        }

        ResourceReader rr = repEvent._resourceReader;

        File jpegFile = new File(myPath);
        // Writes only when no file exists at the path, so an older file with the same name keeps
        // its content.
        if (!jpegFile.exists()) {
            FileOutputStream fos = new FileOutputStream(jpegFile);
            BufferedOutputStream out = new BufferedOutputStream(fos);
            // A 32 KB buffer is refilled until readResourceBytes returns a negative count.
            final int bufSize = 32768;
            final byte[] buff = new byte[bufSize];

            int count;
            while ((count = rr.readResourceBytes(buff, 0, bufSize)) >= 0) {
                out.write(buff, 0, count);
            }
            out.close();
            fos.close();
            rr.closeResource();
        }

    }

    /**
     * writeHTML
     * 
     */
    public void writeHTML(HTMLJob job) {

        try {
            // The page is written to job.fileName plus ".html" in UTF-8, matching the charset
            // declared in the meta tag.
            PrintWriter wr = new PrintWriter(new BufferedWriter(new OutputStreamWriter(new FileOutputStream(job.fileName
                    + ".html"), "UTF8")));

            wr.println("<HTML>");
            wr.println("<HEAD>");
            // The page title is the page file name, HTML-escaped.
            wr.println("  <TITLE>" + escapeHtml(job.mapNameHtml) + "</TITLE>");
            wr.println("  <meta NAME = \"GENERATOR\"          CONTENT = \"IHMC CmapTools vr. 4.12 \">");
            // The keyword and description strings were already cleaned by getListConcepts and
            // getListPropositions for use inside quotes.
            wr.println("  <meta NAME = \"KEYWORDS\"           CONTENT = \"" + job.listConcepts + "\">");
            wr.println("  <meta NAME = \"DESCRIPTION\"        CONTENT = \"" + job.listPropositions + "\">");
            wr.println("  <meta NAME = \"AUTHOR\"             CONTENT = \"IHMC CmapTools\">");
            wr.println("  <meta HTTP-EQUIV = \"Content-Type\" CONTENT = \"text/html; charset = UTF-8\">");
            wr.println("  <script LANGUAGE=\"JavaScript1.2\">");
            wr.println("  <!--");
            
            /* output the JavaScript code */
            wr.println(ImageLoader.returnStringData(thisClass.getResource("resources/viewer.js")));
            
            // The inlined viewer script sits between "<!--" and "//-->", so a browser without
            // scripting does not show it as text.
            wr.println("  //-->");
            wr.println("  </script>");
            wr.println("</HEAD>");
            wr.println("<BODY bgcolor=\"#FFFFFF\" leftmargin=\"0\" topmargin=\"0\">");

            /* output the <noscript> tags */
            wr.println(ImageLoader.returnStringData(thisClass.getResource("resources/noscript.html")));
            
            /* put the propositions in the <noscript> section */
          wr.println(job.listPropositions);
            
            // The bundled noscript fragment must open the noscript element, because only its
            // closing tag is written here, after the proposition text.
            wr.println();
            wr.println("</noscript>");
            wr.println();

          // The map element comes before the image that uses it.
          wr.println(job.imageMap);
            wr.println("<center>");
            wr.println("  <table width=* height=* cellpadding=0 cellspacing=0 border=0>");
            wr.println("    <tr>");
            wr.println("      <td valign=center align=center>");
            // USEMAP refers to the map name written by getImageMap, and SRC is the bare JPEG name,
            // so the page and the image must stay in the same directory.
            wr.println("        <img USEMAP=\"#" + job.mapNameHtml + "\"");
            wr.println("             SRC=\"" + job.jpegNameHtml + "\"");
            wr.println("             ALIGN=middle");
            wr.println("             BORDER=0");
            // Clicking the image itself calls the script's popDown.
            wr.println("             onClick=popDown();>");
            // The bundled tail fragment follows the image.
            wr.println(ImageLoader.returnStringData(thisClass.getResource("resources/htmltail.html")));
           // The hidden popup divs are written last, after the tail.
           wr.println(job.divList);
            wr.close();
        } catch (Exception xc) {
            // Failures are only printed; MenuActionFired still reports the export as done.
            xc.printStackTrace();
        }
    }

    /**
     * printlns the given String when debugging is enabled.
     * 
     * @param s
     */
    private void debugPrintln(String s) {
        // Every message goes through here, so setting _debug false silences all of them.
        if (_debug) {
            System.out.println(s);
        }
    }

    
    //-----------------------------------------------------------------------
    /* PartWriter Implementation */
    //------------------------------------------------------------------------

    public Vector getData(Object resource, Hashtable env) {
        String methodName = "HTMLExportMod::getData: ";
        String logPrefix  = methodName;
        debugPrintln(logPrefix);
        // Only concept maps get HTML parts; for anything else the writer returns null.
        if (!(resource instanceof ConceptMap)) {
            debugPrintln(logPrefix + "Resource " + resource
                    + " is not an instanceof ConceptMap, so we just return null.");
            return null;
        }
        ConceptMap cmap = (ConceptMap) resource;
        Vector returnVector           = null;
        PartWriterData htmlTextPWD    = null;
        PartWriterData htmlJpegPWD    = null;
        PartWriterData htmlFootPWD    = null;
        PartWriterData htmlIndexPWD   = null;
        PartWriterData htmlHeadPWD    = null;
        // Five parts are created with their names and MIME types. The regenerate and delete paths
        // return them in the order text, jpeg, index, head, foot.
        returnVector=new Vector(5);
        htmlTextPWD=new PartWriterData("htmltext", "text/html",null);
        htmlJpegPWD=new PartWriterData("htmljpeg","image/jpeg",null);
        htmlFootPWD=new PartWriterData("htmlfoot","text/html",null);
        htmlIndexPWD=new PartWriterData("htmlindex","text/html",null);
        htmlHeadPWD=new PartWriterData("htmlhead","text/html",null);
        
        // The event that caused the write comes from the environment table. An unexpected type is
        // only logged, and processing continues.
        ModuleEvt moduleEvt = (ModuleEvt) env.get("module.event");
        debugPrintln(logPrefix + "moduleEvt == " + moduleEvt);
        if (!(moduleEvt instanceof CopyResourceEvt) && !(moduleEvt instanceof SaveResourceEvt)) {
            String className = null;
            try {
                // getClass on a null event throws, and the catch substitutes a generic class name
                // for the log message.
                className = moduleEvt.getClass().getName();
            } catch (Exception x) {
                className="core.event.ModuleEvt";
            }
            debugPrintln("HTMLExport PartWriter expected a CopyResourceEvt or a SaveResourceEvt, not a "
                            + className);
        }
        // A missing flag counts as false.
        Boolean myCMapBoolean = (Boolean) env.get("destination.is.my.cmaps");
        boolean destIsMyCMaps = false;
        if (myCMapBoolean != null) {
            destIsMyCMaps = myCMapBoolean.booleanValue();
        }

        // For a destination in "My Cmaps" every HTML part is marked for deletion with
        // DeleteResourcePart, and nothing is generated.
        if(destIsMyCMaps){
            /*
             * The user is "exporting" or "saving as" a cmap in My Cmaps.
             */
            debugPrintln(new StringBuilder().append(logPrefix)
                .append("The destination for the cmap is My Cmaps. ")
                .append("Hence we should not save any HTML parts.").toString());
            htmlTextPWD.setGeneratedData(new DeleteResourcePart());
            htmlJpegPWD.setGeneratedData(new DeleteResourcePart());
            htmlIndexPWD.setGeneratedData(new DeleteResourcePart());
            htmlHeadPWD.setGeneratedData(new DeleteResourcePart());
            htmlFootPWD.setGeneratedData(new DeleteResourcePart());
            
            returnVector.add(0, htmlTextPWD);
            returnVector.add(1, htmlJpegPWD);
            returnVector.add(2, htmlIndexPWD);
            returnVector.add(3, htmlHeadPWD);
            returnVector.add(4, htmlFootPWD);
            
            return returnVector;
        }

        /* If we get here then we are not dealing with cmaps in My Cmaps. */

        debugPrintln(new StringBuilder().append(logPrefix)
            .append("The destination for the cmap is NOT My Cmaps. ")
            .append("Hence we SHOULD save any HTML parts.").toString());
        ObjectId dstServerId = null;

        String exception=null;

        // A copy first tries to reuse the existing htmltext with rewritten links, instead of
        // regenerating the page and image.
        if (moduleEvt instanceof CopyResourceEvt) {
            debugPrintln(new StringBuilder().append(logPrefix)
                .append("Since moduleEvt is an instanceof ")
                .append("CopyResourceEvt, we will see if we can just ")
                .append("fix up links in the HTMLText and just copy the entire JPEG").toString());
            CopyResourceEvt copyEvt = (CopyResourceEvt) moduleEvt;
            dstServerId = copyEvt._dstServerId;
            // The source is opened with the source account, password, ACL helper and progress
            // reporter of the copy event. If it cannot be opened, null is returned for all parts.
            RawClient rawClient = RawClient.getInstance();
            ResourceReader dstResourceReader = null;
            Hashtable secondaryReaders = null;
            try {
                dstResourceReader = rawClient.getResourceReader(copyEvt._srcServerId, copyEvt._srcFolderId,
                        copyEvt._srcResourceId, null, copyEvt._srcAccount, copyEvt._srcPassword,
                        (ACLXcpHelper) copyEvt.getTrans("acl.xcp.helper"), copyEvt._progressReporter);
            } catch (Exception x) {
                x.printStackTrace();
                return null;
            }
            ResourceReader htmlTextRR = null;
            ResourceReader htmlJpegRR = null;
            if (dstResourceReader != null) {
                // The existing parts are looked up by name among the secondary readers; both text
                // and image must exist for reuse.
                secondaryReaders = dstResourceReader.getSecondaryResourceReaders();
                htmlTextRR = (ResourceReader) secondaryReaders.get("htmltext");
                htmlJpegRR = (ResourceReader) secondaryReaders.get("htmljpeg");
            }
            int sourceHtmlJpegLength = 0;
            int sourceHtmlTextLength = 0;
            
            if (htmlTextRR != null && htmlJpegRR != null) {
                try {
                    // Lengths are cast to int; a read failure leaves them 0, which forces
                    // regeneration.
                    sourceHtmlJpegLength = (int) htmlJpegRR.getResourceLength();
                    sourceHtmlTextLength = (int) htmlTextRR.getResourceLength();
                } catch (ResioXcp x) {
                    x.printStackTrace();
                }
                if (sourceHtmlJpegLength > 0 && sourceHtmlTextLength > 0) {
                    byte[] buf = new byte[sourceHtmlTextLength];
                    try {
                        // One readResourceBytes call reads the text into a buffer of its reported
                        // length, and the reader is closed.
                        htmlTextRR.readResourceBytes(buf, 0, sourceHtmlTextLength);
                        htmlTextRR.closeResource();
                        
                        // On success only the converted htmltext part is returned; the other parts
                        // are not included in the result.
                        Object convertedHtmlText = updateLinks(cmap, dstServerId, buf);
                        if (convertedHtmlText != null) {
                            htmlTextPWD.setGeneratedData(convertedHtmlText);
                            returnVector.add(0, htmlTextPWD);
                            return returnVector;
                        }
                    } catch (Exception x) {
                        x.printStackTrace();
                        exception=x.toString();
                    }
                }
            }
            // Logs the first reason that applies to why the text could not be reused, then falls
            // through to full regeneration.
            if(htmlTextRR == null){
                debugPrintln(logPrefix + "There was no htmltext ");
            }else if(htmlJpegRR == null){
                debugPrintln(logPrefix + "There was no htmljpeg ");
            }else if(sourceHtmlJpegLength <= 0){
                debugPrintln(logPrefix + "The length of the htmljpeg was " + sourceHtmlJpegLength);
            }else if(sourceHtmlTextLength <= 0){
                debugPrintln(logPrefix + "The length of the htmltext was " + sourceHtmlTextLength);
            }else if (exception != null){
                debugPrintln(logPrefix + "Something caused the exception "+exception);
            }else{
                debugPrintln(logPrefix + "Something went wrong but we don't know what it was.");
            }
            debugPrintln(new StringBuilder().append(logPrefix)
                .append("Since copying the htmltext and htmljpeg failed, ")
                .append(" the next thing we'll do is to try to ")
                .append("regenerate the entire htmlText and the entire htmljpeg.").toString());
        }else{
            /* This is the case when the moduleEvt is not 
             * "CopyResourceEvt".
             */
            if (moduleEvt instanceof SaveResourceEvt) {
              // For a save, the destination server comes from the save event. For other event
              // types dstServerId stays null.
              dstServerId = ((SaveResourceEvt) moduleEvt)._serverId;
            }
            debugPrintln(new StringBuilder().append(logPrefix)
                    .append("Since moduleEvt is NOT an instanceof ")
                    .append("CopyResourceEvt, we will regenerate the entire ")
                    .append("htmltext and the entire htmljpeg").toString());
        }
        /* We make it here if the HTML text and jpeg could not simply be
         * copied from the source location to this destination.
         */
        CMapComponent myCMapComp = new CMapComponent((GraphicalConceptMap) cmap
                .getSelectedGraphicalRepRef());
        // Regeneration uses a new component for the map's selected graphical view, shared by the
        // page and the image.
        HTMLJobAut htmlJob = new HTMLJobAut(cmap, myCMapComp);
        Object htmlText = genAutHTML(htmlJob, cmap, dstServerId);
        Object htmlJpeg = genAutHTMLjpeg(htmlJob, cmap, myCMapComp);
        
        Object htmlHead=null;
        boolean hasHeader=false;
        String headerText = null;
         headerText = cmap.getHeaderText();
        // Without header text the htmlhead part is deleted; otherwise a page is generated for it.
        if(null == headerText) {
           htmlHeadPWD.setGeneratedData(new DeleteResourcePart());
        }
        else {
            htmlHead=genAutHTMLhead(cmap);
            htmlHeadPWD.setGeneratedData(htmlHead);
            hasHeader=true;
        }
        
        
        Object htmlFoot=null;
        boolean hasFooter=false;
        String footerText = null;
        footerText = cmap.getFooterText();
        if(null == footerText){
            htmlFootPWD.setGeneratedData(new DeleteResourcePart());
        }
        else {
            htmlFoot=genAutHTMLfoot(cmap);
            htmlFootPWD.setGeneratedData(htmlFoot);
            hasFooter=true;
        }
        // The frameset index is produced only when a header or footer exists, because the plain
        // htmltext is enough otherwise.
        if(null == headerText && null == footerText)
        {
              htmlIndexPWD.setGeneratedData(new DeleteResourcePart());
        }
        else {
            Object htmlIndex=genAutHTMLindex(cmap,hasHeader,hasFooter);
            htmlIndexPWD.setGeneratedData(htmlIndex);
        }
          
        htmlTextPWD.setGeneratedData(htmlText);
        htmlJpegPWD.setGeneratedData(htmlJpeg);
        
        // The five parts are returned in a fixed order, each carrying generated data or a deletion
        // marker.
        returnVector.add(0, htmlTextPWD);
        returnVector.add(1, htmlJpegPWD);
        returnVector.add(2, htmlIndexPWD);
        returnVector.add(3, htmlHeadPWD);
        returnVector.add(4, htmlFootPWD);

        
        return returnVector;
    } /* end of getData method */

  /**
   * Collects the shortcuts and resource links of the map's linking phrases
   * and concepts, keyed by their resource id.
   * 
   * @param cmap
   * @return Hashtable of resource id to ResourceLink.
   */
  private Hashtable getAllResourceLinks(ConceptMap cmap) {
      // Keyed by resource id. When the same id appears twice, the later put replaces the earlier,
      // and concepts are visited after linking phrases, so a concept's link wins.
      Hashtable allLinks = new Hashtable();
      Enumeration allLinkingPhraseRefsEnum = cmap.getLinkingPhraseRefs();
      while (allLinkingPhraseRefsEnum.hasMoreElements()) {
          LinkingPhrase linkingPhrase = (LinkingPhrase) allLinkingPhraseRefsEnum.nextElement();
          // Shortcuts of linking phrases are collected along with their resource-group links.
          if (linkingPhrase.hasShortCut()) {
              ResourceLink shortcut = linkingPhrase.getShortcut();
              ResourceReference shortcutRef = shortcut.getResourceReferenceRef();
              ObjectId serverId = shortcutRef.getServerId();
              allLinks.put(shortcutRef.getResourceId(), shortcut);
          }
          Enumeration allResourceGroupsEnum = linkingPhrase.getResourceGroupRefs();
          while (allResourceGroupsEnum.hasMoreElements()) {
              Enumeration allResourceLinksEnum = ((ResourceGroup) allResourceGroupsEnum.nextElement())
                      .getResourceLinkRefs();
              while (allResourceLinksEnum.hasMoreElements()) {
                  ResourceLink rLink = (ResourceLink) allResourceLinksEnum.nextElement();
                  allLinks.put(rLink.getResourceReferenceRef().getResourceId(), rLink);
              }
          }
      }
      Enumeration allConceptRefsEnum = cmap.getConceptRefs();
      while (allConceptRefsEnum.hasMoreElements()) {
          Concept concept = (Concept) allConceptRefsEnum.nextElement();
          // Concept shortcuts are collected too, so updateLinks can rewrite shortcut URLs.
          if (concept.hasShortCut()) {
              ResourceLink shortcut = concept.getShortcut();
              ResourceReference shortcutRef = shortcut.getResourceReferenceRef();
              ObjectId serverId = shortcutRef.getServerId();
              allLinks.put(shortcutRef.getResourceId(), shortcut);
          }
          Enumeration allResourceGroupsEnum = concept.getResourceGroupRefs();
          while (allResourceGroupsEnum.hasMoreElements()) {
              Enumeration allResourceLinksEnum = ((ResourceGroup) allResourceGroupsEnum.nextElement())
                      .getResourceLinkRefs();
              while (allResourceLinksEnum.hasMoreElements()) {
                  ResourceLink rLink = (ResourceLink) allResourceLinksEnum.nextElement();
                  ResourceReference rRef = rLink.getResourceReferenceRef();
                  ObjectId serverId = rRef.getServerId();
                  allLinks.put(rRef.getResourceId(), rLink);
              }
          }
      }
      return allLinks;
  }
     
  /**
   * getResourceLinksMap will generate a Hashtable that maps KEYs (the old
   * ObjectId's of the idMap table) to VALUEs (the ResourceLinks that can be
   * used on the destination server).
   * 
   * @param cmap
   * @param dstServerId
   * @param cmapInfo receives the old and new RID of the cmap itself
   * @return Hashtable of Key to ResourceLink Entries, or null if the cmap has no idMap.
   * 
   */
  private Hashtable getResourceLinksMap(ConceptMap cmap, ObjectId dstServerId, CmapSpecificInfo cmapInfo){
      /* For a user-friendly message we will print a server hostname
       * rather than a serverId.
       */
      String serverHostName = URLFormatter.getHostname(dstServerId);
      // The host name is only used to make the log messages readable.
      String logPrefix = "HTMLExportMod::getResourceLinksMap: ";
      
      ResourceInfo cmapResInfo = cmap.getResourceInfoRef();
      // A map without a cached project id gets a new ObjectId cached on its ResourceInfo, so the
      // references built below have a project id.
      if(cmapResInfo.getCachedProjectId() == null){
          cmapResInfo.cacheProjectId(new ObjectId());
      }
      Hashtable returnThis = new Hashtable();
      Vector vector = new Vector();

      ObjectId newCmapRID = cmapResInfo.getResourceId();
      ObjectId followingOldCmapRid=null;
      ResourceLink defaultLink = null;
      
      boolean dstIsOlderServer = false;
      ServerInfo sInfo = ServerList.getServerList().getServerInfo(dstServerId);
      // A destination with no server info, or a developer version of 5 or lower, is treated as an
      // older server; such servers also receive the links that the id map misses.
      if((sInfo == null) || (sInfo.getDeveloperVersion() <= 5)){
          dstIsOlderServer = true;
      }
      
      // The transient "IdMap" maps old resource ids to new ones. Without it there is nothing to
      // rewrite, and null tells updateLinks to give up.
      Hashtable idMap=(Hashtable)cmap.getTrans("IdMap");
      if(idMap == null){
          System.out.println(new StringBuilder().append(logPrefix)
              .append("Error!! cmap.getTrans(FBHelper.ID_MAP_KEY) should always")
              .append(" return an idMap Hashtable containing at least one element,")
              .append(" because the RID of the map itself has now been mapped to a")
              .append(" new RID on the destination server.").toString());
          System.out.println(new StringBuilder().append(logPrefix)
              .append("Until this gets fixed, the htmltext")
              .append(" won't get its URLs updated at all; I can't")
              .append(" fix it because I don't know what the oldRID of")
              .append(" the map was.").toString());
          return null;
      }
      Hashtable allResourceLinks = getAllResourceLinks(cmap);
      Enumeration oldRidsEnum = idMap.keys();

      if (allResourceLinks.size() == 0) {
          /* The map has no links; only look for the old RID of the map itself. */
          while (oldRidsEnum.hasMoreElements()) {
              // With no links at all, only the entry whose new id is the map's own id is used. It
              // gets a new link for the map on the destination server.
              followingOldCmapRid = (ObjectId) oldRidsEnum.nextElement();
              ObjectId followingNewRid = (ObjectId) idMap.get(followingOldCmapRid);
              if (followingNewRid.equals(newCmapRID)) {
                  ResourceReference resRef = new ResourceReference(dstServerId,
                          cmapResInfo.getCachedProjectId(), followingNewRid);
                  defaultLink = new ResourceLink(resRef, "label", "description",
                          cmapResInfo.getResourceName(), cmapResInfo.getResourceMIMETypeRef(), new Vector());
                  returnThis.put(followingOldCmapRid, defaultLink);
                  break;
              }
          }
      } else {
          while (oldRidsEnum.hasMoreElements()) {
              ObjectId followingOldRid = (ObjectId) oldRidsEnum.nextElement();
              ObjectId followingNewRid = (ObjectId) idMap.get(followingOldRid);
              // remove means each link is matched at most once, so the links left afterwards are
              // the ones the id map did not mention.
              ResourceLink possibleLink = (ResourceLink) allResourceLinks.remove(followingNewRid);
              if (possibleLink != null) {
                  returnThis.put(followingOldRid, possibleLink);
                  // The first old id that maps to the map itself is remembered. Any other old ids
                  // mapping to it are collected for the warning below.
                  if (followingNewRid.equals(newCmapRID)) {
                      if (followingOldCmapRid == null) {
                          followingOldCmapRid = followingOldRid;
                          continue;
                      }
                      if (!followingOldCmapRid.equals(followingOldRid)) {
                          vector.addElement(followingOldRid);
                      }
                  }
                  continue;
              }
              // An entry for the map itself with no link gets a new link built for the destination
              // server the first time it is seen. Example: an id map {A→X, B→M}, where M is the
              // map's id and links exist only for X, yields A→link X and B→new map link, with B as
              // the old map id.
              if (followingNewRid.equals(newCmapRID)) {
                  if (followingOldCmapRid == null) {
                      followingOldCmapRid = followingOldRid;
                      ResourceReference resRef = new ResourceReference(dstServerId,
                              cmapResInfo.getCachedProjectId(), followingNewRid);
                      defaultLink = new ResourceLink(resRef, "label", "description",
                              cmapResInfo.getResourceName(), cmapResInfo.getResourceMIMETypeRef(),
                              new Vector());
                      returnThis.put(followingOldCmapRid, defaultLink);
                  } else if (!followingOldCmapRid.equals(followingOldRid)) {
                      vector.addElement(followingOldRid);
                  }
                  System.out.println(logPrefix + "The old Cmap RID is  " + followingOldRid + " and its new RID is "
                          + followingNewRid);
                  continue;
              }
              // Any other unmatched entry is only logged and left out of the result.
              System.out.println(new StringBuilder().append(logPrefix).append("Error: oldRID ")
                      .append(followingOldRid).append(" maps to newRID ").append(followingNewRid)
                      .append(" but this newRID does not map to any of the ")
                      .append(" ResourceLinks of this Cmap whose ResourceId is ").append(newCmapRID)
                      .append(" and whose serverId is ").append(dstServerId).append(" (").append(serverHostName)
                      .append(")").toString());
          }
      }
      // Without an old map id, updateLinks fails when it builds its pattern and returns null.
      if (followingOldCmapRid == null) {
          System.out.println(logPrefix + "Serious error: We didn't find the oldRID for the Cmap!");
      }
      if (vector.size() > 0) {
          System.out.println(new StringBuilder().append(logPrefix).append("Strange error: In Cmap with RID ")
                  .append(newCmapRID).append(" on serverId ").append(dstServerId).append(" with hostname ")
                  .append(serverHostName)
                  .append(" we already found a mapping for the Cmap's oldRID ").append(followingOldCmapRid)
                  .append(" and the Cmap's newRID ").append(newCmapRID).append(". But we also found ")
                  .append(" other oldRIDs that map to newCmapRID ").append(newCmapRID).append("namely: ")
                  .append(vector).toString());
      }
      if (returnThis.size() == 0) {
          System.out.println(logPrefix + "Serious error: We are returning a finalMap whose size is 0!");
      }
      /* Older servers also get the links that the idMap doesn't mention. */
      if (dstIsOlderServer && allResourceLinks.size() > 0) {
          // The leftover links are added under their own resource ids, so lines that already
          // contain "rid=" with that id get a URL generated for the destination server.
          Enumeration leftKeys = allResourceLinks.keys();
          while (leftKeys.hasMoreElements()) {
              Object key = leftKeys.nextElement();
              returnThis.put(key, (ResourceLink) allResourceLinks.get(key));
          }
      }
      // The old and new map ids and the map's own link are returned through cmapInfo, in addition
      // to the table.
      cmapInfo._oldCmapRID = followingOldCmapRid;
      cmapInfo._newCmapRID = newCmapRID;
      cmapInfo._cmapResourceLink = defaultLink;
      return returnThis;
  }

  /**
   * Holder that lets getResourceLinksMap hand back the map's own old id, new id and link alongside
   * its table.
   */
  private class CmapSpecificInfo{
      public ObjectId _oldCmapRID;
      public ObjectId _newCmapRID;
      public ResourceLink _cmapResourceLink;
  }

/**
 * Rewrites the links of an already generated htmltext so they point to the
 * resources on the destination server.
 * 
 * @param cmap
 * @param dstServerId
 * @param rawHtml of the original html.
 * @return the converted html bytes, or null on failure.
 */
  private Object updateLinks(ConceptMap cmap, ObjectId dstServerId, byte[] rawHtml) {
        String methodName = "HTMLExportMod::updateLinks: ";
        String logPrefix = methodName;
      try{
          CmapSpecificInfo cmapSpecInfo=new CmapSpecificInfo();
          // A null table is turned into an exception, which the catch converts into a null result;
          // getData then regenerates everything.
          Hashtable linksMap = getResourceLinksMap(cmap, dstServerId,cmapSpecInfo);
          if(linksMap == null){
              throw new NullPointerException("Error!! getResourceLinksMap(cmap, dstServerId)"
                      + " should always return a linksMap Hashtable containing at least one element;"
                      + " i.e. the RID of the map itself has now been mapped to a new RID"
                      + " on the destination server.");
          }
          // The stored page is decoded as UTF-8, the same encoding it is written back in.
          String htmlTextString=new String(rawHtml, "UTF-8");
          /* First point the links of the map itself to its new RID. */
          Pattern pattern = Pattern.compile("...servlet.SBReadResourceServlet.rid="
                  + cmapSpecInfo._oldCmapRID.toString());
          // Each "." in the pattern matches any character, so
          // "../servlet/SBReadResourceServlet?rid=" plus the old map id matches. Every such
          // reference is replaced by the servlet path with the new map id.
          byte[] newRawHtml = pattern.matcher(htmlTextString)
                  .replaceAll("../servlet/SBReadResourceServlet?rid=" + cmapSpecInfo._newCmapRID.toString())
                  .getBytes("UTF-8");

          BufferedReader lineReader;
          String htmlLine;
          ByteArrayOutputStream baos = new ByteArrayOutputStream(1024);
          PrintWriter writer = new PrintWriter(new OutputStreamWriter(baos, "UTF-8"));
          lineReader = new BufferedReader(new InputStreamReader(new ByteArrayInputStream(newRawHtml), "UTF-8"));
          // Only lines containing "rid=" are examined. The first old id found in a line has its
          // quoted URL replaced, and the loop then breaks, so at most one URL per line is
          // rewritten.
          while((htmlLine = lineReader.readLine()) != null){
              if(htmlLine.indexOf("rid=") >= 0){
                  Enumeration oldRidsEnum = linksMap.keys();
                  while(oldRidsEnum.hasMoreElements()){
                      Object oldRid = oldRidsEnum.nextElement();
                      ResourceLink newLink = (ResourceLink) linksMap.get(oldRid);
                      String oldRidString = ((ObjectId) oldRid).toString();
                      int ridIndex = htmlLine.indexOf("rid=" + oldRidString);
                      if (ridIndex < 0) {
                          continue;
                      }
                      System.out.println("Examining line: " + htmlLine);
                      System.out.println("ridIndex == " + ridIndex);
                      int lineLength = htmlLine.length();
                      System.out.println("lineLength == " + lineLength);
                      /* Find the quotes that enclose the URL. */
                      int leftQuote = ridIndex - 1;
                      // The search goes outward from "rid=" to the nearest double quote on each
                      // side. Example: in href="../servlet/SBReadResourceServlet?rid=A1&x" the
                      // whole quoted address, quotes included, is replaced.
                      int rightQuote = ridIndex + 1;
                      for (; leftQuote >= 0 && htmlLine.charAt(leftQuote) != '"'; leftQuote--) {}
                      for (; rightQuote < lineLength && htmlLine.charAt(rightQuote) != '"'; rightQuote++) {}
                      // Without an enclosing quote the match is not taken as a URL, and the next
                      // old id is tried.
                      if (leftQuote < 0) {
                          System.out.println("Couldn't find a left quote in line '" + htmlLine
                                  + "', so presumably this is not a URL.");
                          continue;
                      }
                      if (rightQuote >= lineLength) {
                          System.out.println("Couldn't find a right quote; rightIndex == " + rightQuote);
                          continue;
                      }
                      System.out.println("leftQuote == " + leftQuote);
                      System.out.println("rightQuote == " + rightQuote);
                      String urlToBeReplaced = htmlLine.substring(leftQuote, rightQuote + 1);
                      System.out.println("urlToBeReplaced == " + urlToBeReplaced);
                      String str1 = htmlLine.substring(0, leftQuote);
                      String str2 = htmlLine.substring(rightQuote + 1, lineLength);
                      System.out.println("str1 == line.substring(0, " + leftQuote + ") == '" + str1 + "'");
                      System.out.println("str2 == line.substring(" + (rightQuote + 1) + ", " + lineLength
                              + ") == '" + str2 + "'");
                      // The replacement address is generated for the destination server from the
                      // mapped link.
                      String newUrl = URLFormatter.generateURL(dstServerId, newLink);
                      String replacementLine = str1 + "\"" + newUrl + "\"" + str2;
                      System.out.println("replacementLine == " + replacementLine);
                      htmlLine = replacementLine;
                      break;
                  }
              }
              // println writes each line with the platform separator, so the result's line endings
              // may differ from the stored page's.
              writer.println(htmlLine);
          }   
          writer.flush();
          writer.close();
          lineReader.close();
          // The writer is flushed and closed before the bytes are taken, so the buffer holds the
          // whole page.
          return baos.toByteArray();
      } catch(Exception ioEs){  
          debugPrintln(logPrefix + "Failed to update the links in the htmltext, so we will have to regenerate it.");
          ioEs.printStackTrace();
          return null;
      }
  }
  
  /**
   * 
   * 
   */
  public MIMEType getMIMEType(Object resource) {
      try {
          // Reports "text/html" regardless of the resource; null if the type cannot be built.
          return new MIMEType("text/html");
      } catch (Exception x) {
          return null;
      }
  }

  /**
   * void
   */
  public void writePart(Object parts, ResourceWriter rw){
  }

  /**
   * Exports the map as a JPEG into the scratch directory.
   * @param jsJob
   * @return File, or null
   */
  public static File writeJPEGAut(HTMLJobAut jsJob, CMapComponent myCMapComp){
      String mapName = "", jpegName = "", jpegNameHtml = "", mapNameHtml = "";
      String lastKnownDirectory = "";
      try{
        mapName = jsJob.mapNameA;
        // The image goes to the root scratch directory, under the map name plus ".jpg".
        lastKnownDirectory=WriteInfo.getRootScratchDirectory().toString();
        File jpegFile = null;
        jpegName = lastKnownDirectory+File.separator+mapName;

        if (!jpegName.toLowerCase().endsWith(".jpg")){
            jpegName += ".jpg";
        }
        jpegNameHtml = jpegName;
        mapNameHtml = lastKnownDirectory+File.separator+mapName;
            // The image is exported straight from the graphical map of the given component.
            SimpleCMapComp.exportMapToImageFile(myCMapComp.getGraphicalConceptMapRef(),jpegName,100);    
            System.out.println("\n EHA :: Done Calling SimpleCMapComp.export...\n");
            jpegFile=new File(jpegName);
         // The job fields are set only on success; any failure returns null and leaves them
         // unchanged.
         jsJob.jpegNameA=jpegName;
         jsJob.mapNameHtmlA=mapNameHtml;
         jsJob.jpegNameHtmlA=jpegNameHtml;
        return jpegFile;
         } catch(Exception gri){
            gri.printStackTrace();
            return null;
          }
  }
  
  public String getCmapFooter(ConceptMap cmap){
      // Besides returning the text, it stores it in the public _footer field.
      _footer=cmap.getFooterText();
      return _footer;}
  
  
  public String getCmapHeader(ConceptMap cmap){
      // Stores the header text in the public _header field as a side effect.
      _header=cmap.getHeaderText();
      return _header;}


  public byte[] genAutHTMLhead(ConceptMap cmap){
      byte[] htmlHead=null;
      try{
          String title=escapeHtml(cmap.getResourceInfoRef().getResourceName());;
          // The text comes from the header even though the local name says footer; getData calls
          // this only when the header text is non-null.
          String footer=escapeHtml(getCmapHeader(cmap));
          String aux="";
          aux += "<HTML>" + _endl;

          aux += "     <HEAD>" + _endl;
          aux+="<TITLE>"+title+"</TITLE>"+_endl;
          aux += "     </HEAD>" + _endl;
          aux += "          <BODY>" + _endl;
          aux += "                <CENTER>" + _endl;
         
          aux+=" <Font size=\"2\" face=\"helvetica\" color=\"gray\">" +footer+"</Font>"+_endl;
          
          
          aux += "                </CENTER>" + _endl;
          aux += "          </BODY>" + _endl;

          aux += "</HTML>" + _endl;
          ByteArrayOutputStream cmapFoot =new ByteArrayOutputStream(10240);
          
          PrintWriter writer=new PrintWriter(cmapFoot);
          writer.println(aux);
          writer.close();
          htmlHead=cmapFoot.toByteArray();
      }catch(Exception xc){
          xc.printStackTrace();
          htmlHead=null;
      }
      return htmlHead;
  }
  
  
  /**
   * genAutHTMLfoot returns the footer page as bytes
   * 
   * @param cmap
   * @return byte or null
   */
  public byte[] genAutHTMLfoot(ConceptMap cmap){
      byte[] htmlFoot=null;
      try{
          String title=escapeHtml(cmap.getResourceInfoRef().getResourceName());;
          String footer=escapeHtml(getCmapFooter(cmap));
          String aux="";
          aux += "<HTML>" + _endl;

          aux += "     <HEAD>" + _endl;
          aux+="<Title>"+title+"</Title>"+_endl;
          aux += "     </HEAD>" + _endl;
          aux += "          <BODY>" + _endl;
          aux += "                <CENTER>" + _endl;
         
          aux+=" <Font size=\"2\" face=\"helvetica\" color=\"gray\">" +footer+"</Font>"+_endl;
          
          
          aux += "                </CENTER>" + _endl;
          aux += "          </BODY>" + _endl;

          aux += "</HTML>" + _endl;
          ByteArrayOutputStream cmapFoot =new ByteArrayOutputStream(10240);
          
          PrintWriter writer=new PrintWriter(cmapFoot);
          writer.println(aux);
          writer.close();
          htmlFoot=cmapFoot.toByteArray();
      }catch(Exception xc){
          xc.printStackTrace();
          htmlFoot=null;
      }
      return htmlFoot;
  }
  
  /**
   * h and f tell whether the header and footer frames are present; getData calls this only when at
   * least one of them is true.
   */
  public byte[] genAutHTMLindex(ConceptMap cmap, boolean h, boolean f){
      byte[] htmlIndex=null;
      try{
          CMapComponent myCmapComp=new CMapComponent((GraphicalConceptMap)cmap.getSelectedGraphicalRepRef());
          String aux="";
          String title=null;
          ObjectId cmap_rid=cmap.getResourceInfoRef().getResourceId(); 

          ResourceInfo cmapRi=cmap.getResourceInfoRef();
          title=escapeHtml(cmapRi.getResourceName());

          // Each frame loads one part of this map through the servlet. Example: resource id R
          // gives "../servlet/SBReadResourceServlet?rid=R&partName=htmltext".
          String serverArgs="../servlet/SBReadResourceServlet?rid="+cmap_rid.toString()+"&";
          String urlMap=serverArgs+"partName="+"htmltext";
          String urlHead =serverArgs+"partName="+"htmlhead";
          String urlFooter =serverArgs+"partName="+"htmlfoot";

          aux+="<HTML>"+_endl;
          
          aux+="<Title>"+title+"</Title>"+_endl;
          
          
          // Both frames give rows "28,*,28", header only gives "28,*", and footer only gives
          // "*,28"; the map frame takes the remaining height.
          if (h == true && f == true) {
              aux += "  <FRAMESET rows=\"28,*,28\">" + _endl;
            } else if(f==false){
                aux += "  <FRAMESET rows=\"28,*\">" + _endl;
            }else{
                aux += "  <FRAMESET rows=\"*,28\">" + _endl;
            }
          // The header and footer frames do not scroll; the map frame between them does.
          if(h == true){
              aux += "  <frame NORESIZE    = \"noresize\" " + _endl;
              aux += "         SCROLLING   = \"no\" " + _endl;
              aux += "         FRAMEBORDER = \"0\"" + _endl;
              aux += "         MARGINWIDTH = \"0\" " + _endl;
              aux += "         MARGINHEIGHT = \"0\" " + _endl;
              aux += "         SRC          = \"" + urlHead + "\"" + ">"
                      + _endl;
          
          }
          // The map frame is always present and scrolls.
          aux+="  <frame NORESIZE    = \"noresize\" "+_endl;
          aux+="         SCROLLING   = \"yes\" "+_endl;
          aux+="         FRAMEBORDER = \"0\""+_endl;
          aux+="         MARGINWIDTH = \"0\" "+_endl;
          aux+="         MARGINHEIGHT = \"0\" "+_endl;
          aux+="         SRC          = \"" + urlMap + "\"" + ">"+_endl;
          
          if(f==true){aux+="  <frame NORESIZE    = \"noresize\" "+_endl;
          aux+="         SCROLLING   = \"no\" "+_endl;
          aux+="         FRAMEBORDER = \"0\""+_endl;
          aux+="         MARGINWIDTH = \"0\" "+_endl;
          aux+="         MARGINHEIGHT = \"0\" "+_endl;
          aux+="         SRC          = \"" + urlFooter + "\"" + ">"+_endl;
          }
          aux+="  </FRAMESET>"+_endl;
          aux+="</HTML>"+_endl;
          
          ByteArrayOutputStream cmapIndex=new ByteArrayOutputStream(10240);
          
          PrintWriter writer=new PrintWriter(cmapIndex);
          writer.println(aux);
          writer.close();
          htmlIndex=cmapIndex.toByteArray();
          
      }catch(Exception xc){
          xc.printStackTrace();
          htmlIndex=null;
      }
  return htmlIndex;
      
  }
    
  
  /**
   * genAutHTML exports the html page as bytes.
   * 
   * @param jsJob HTMLJobAut
   * @param cmap ConceptMap
   * @param dstServerId ObjectId
   * 
   * @return htmlText byte[]
   */
  public static byte[] genAutHTML(HTMLJobAut jsJob,ConceptMap cmap, ObjectId dstServerId) {
      byte[] htmlText = null;

      // The meta text and the image map must be stored on the job before writeHTMLAut reads them.
      getHtmlMetaTagsAut(jsJob,cmap);
      getImageMapAut(jsJob,cmap, dstServerId); 
      htmlText=writeHTMLAut(jsJob);
      
      return htmlText;
  }
  
  /**
   * genAutHTMLjpeg exports the map image as a JPEG file.
   * 
   * @param jsJob HTMLJobAut
   * @param cmap ConceptMap
   * @param cmapComp CMapComponent
   * 
   * @return the JPEG file, or null
   */
  public static File genAutHTMLjpeg(HTMLJobAut jsJob,ConceptMap cmap, CMapComponent cmapComp) {
      // A separate component is redrawn for this export and cleaned up afterwards; the JPEG itself
      // is written from cmapComp.
      SimpleCMapComp smc = new SimpleCMapComp((GraphicalConceptMap)cmap.getSelectedGraphicalRepRef());
      smc.redrawMap();
      File jpegFile;
      jpegFile = writeJPEGAut(jsJob,cmapComp);
      // The computed data is released even when writing failed, since writeJPEGAut returns null
      // rather than throwing.
      smc.cleanUpComputedData();
      return jpegFile;
  }

    /**
     * getImageMapAut: builds the image map and popup divs with links to the
     * resources on the destination server.
     * @param jsJob HTMLJobAut
     * 
     */
  public static void getImageMapAut(HTMLJobAut jsJob, ConceptMap cmap,
          ObjectId dstServerId) {
    String methodName = "HTMLExportMod::getImageMapAut: ";

    String imageMap = "";
    String divList = "";
    String table = "";
    GraphicalConceptMap gCMap = (GraphicalConceptMap) cmap
            .getSelectedGraphicalRepRef();
    // This variant uses its own component and converts bounds from map to component space, instead
    // of adding a drawing context translation.
    SimpleCMapComp scmc = new SimpleCMapComp(gCMap);
    CMapComponent myCMapComp = jsJob.cMapCompA;
    scmc.redrawMap();
    // Missing job data ends the program rather than producing a partial page.
    if (jsJob.gCMapA == null) {
      Exiting.exitWithMessage(methodName
              + "\n>**** EHA :: Didn't expect jobA.gCMap to be NULL.\n");
    }
    if (jsJob.cMapCompA == null) {
      Exiting
              .exitWithMessage(methodName
                      + "\n>**** EHA :: Didn't expect jobA.cmapCompA to be null.\n");
    } else {
      System.out.println("\n>**** EHA :: The mapNameA is: " + jsJob.mapNameA
              + " The mapId is: "
              + cmap.getResourceInfoRef().getResourceId().toString()
              + "\n\n");
    }
    ResourceInfo cmapRi = cmap.getResourceInfoRef();

    ObjectId cmapDST = cmapRi.getCachedServerId();
    ObjectId bDir = cmapRi.getCachedProjectId();

    String posFile = "";
    String phrase = "";

    String divFormat;
    Rectangle r = null;
    jsJob.imageMapNameA = jsJob.mapNameA;
    // The map name is escaped here and in the matching USEMAP of writeHTMLAut, so the two stay
    // equal.
    imageMap += "<map name=\"" + escapeHtml(jsJob.mapNameA) + "\">" + _endl;

    // Get linking phrases

    Enumeration allLinkingPhraseRefsEnum = cmap.getLinkingPhraseRefs();
    while (allLinkingPhraseRefsEnum.hasMoreElements()) {

      LinkingPhrase linkingPhrase = (LinkingPhrase) allLinkingPhraseRefsEnum
              .nextElement();

      String linkingPhraseId = prepString(linkingPhrase.getId().toString());

      Enumeration allResourceGroupRefsEnum = linkingPhrase
              .getResourceGroupRefs();

      while (allResourceGroupRefsEnum.hasMoreElements()) {

        ResourceGroup resourceGroup = (ResourceGroup) allResourceGroupRefsEnum
                .nextElement();

        Enumeration allGraphicalRepRefsEnum = resourceGroup
                .getGraphicalRepRefs();

        while (allGraphicalRepRefsEnum.hasMoreElements()) {

          GraphicalResourceGroup gResourceGroup = (GraphicalResourceGroup) allGraphicalRepRefsEnum
                  .nextElement();

          // Converted bounds already lie in image space, so x1 and y1 are used directly.
          r = scmc.convertFromMapToComponentSpace(gResourceGroup
                  .getBounds(scmc.getDrawingContext()));
          int x1 = r.x;
          int y1 = r.y;
          int x2 = x1 + r.width;
          int y2 = y1 + r.height;
          phrase = gResourceGroup.getIconName();
          String phrase2 = linkingPhraseId + "I"
                  + phrase.substring(3);

          posFile = phrase2;

          // the first slash is replaced by "I"
          int slashPosition = phrase2.indexOf("/");
          if (slashPosition != -1) {
            String s1 = phrase2.substring(0, slashPosition);
            String s2 = phrase2.substring(slashPosition + 1);

            posFile = s1 + "I" + s2;
          }
          String linkName = posFile;
          imageMap += "  <area shape=\"rect\"" + _endl;
          imageMap += "        href=\"" + linkName + "\"" + _endl;
          imageMap += "        onClick=\"popUpEvt(event,'" + linkName
                  + "'); return false;\"" + _endl;
          imageMap += "        coords=\"" + x1 + "," + y1 + "," + x2 + ","
                  + y2 + "\">" + _endl;

          divFormat = "<div id=\"%s\" "
                  + "style=\"POSITION: absolute; Z-INDEX: 20; VISIBILITY: hidden; left: 0; top: 0;\">%s";

          divList += String.format(divFormat, linkName, _endl);

          table = "  <table border=1 cellpadding=1 cellspacing=0 bgcolor=\"#dddddd\">"
                  + _endl;

          Enumeration allResourceGroupLinksRefsEnum = gResourceGroup
                  .getResourceGroupRef().getResourceLinkRefs();
          while (allResourceGroupLinksRefsEnum.hasMoreElements()) {
            ResourceLink rLink = (ResourceLink) allResourceGroupLinksRefsEnum
                    .nextElement();

            ResourceReference rRef = rLink.getResourceReferenceRef();
            ObjectId serverId = rRef.getServerId();
            ObjectId resourceId = rRef.getResourceId();

            // Links point to resources on the destination server through generated URLs; nothing
            // is copied.
            String resourceName = URLFormatter
                    .getResourceNameFromResourceLink(rLink);
            String filename = URLFormatter
                    .getResourceFilenameFromResourceLink(rLink);
            String labelVar = rLink.getResourceDescription();
            String url = URLFormatter.generateURL(dstServerId, rLink);

            table += "    <tr>" + _endl;
            table += "      <td nowrap><font face=\"Geneva, Arial\" size=2>"
                    + _endl;
            table += "      <a href=\"" + url + "\" TITLE=\"" + escapeHtml(labelVar) + "\">"
                    + _endl;
            table += "      " + escapeHtml(resourceName) + _endl;
            table += "      </a>" + _endl;
            table += "      </td>" + _endl;
            table += "    </tr>" + _endl;
          } // while (allResourceLinksRefs...)
          table += "  </table>" + _endl;
          divList += table + "</div>" + _endl;
        }// while (allGraphicalrResourceGroup..)
      }// while (allResources...)
    }//while (allLinkingPhrases...)

    Enumeration allConceptRefsEnum = cmap.getConceptRefs();
    Concept concept;
    while (allConceptRefsEnum.hasMoreElements()) {
      concept = (Concept) allConceptRefsEnum.nextElement();

      String conceptId = prepString(concept.getId().toString());

      if (concept.hasShortCut()) {
        try {

          // A concept shortcut gets an area but no popup div.
          ResourceLink rLink = concept.getShortcut();

          GraphicalConcept gConcept = (GraphicalConcept) concept
                  .getGraphicalRepRef(gCMap.getId());

          DrawingContext dc = scmc.getDrawingContext();
          r = scmc.convertFromMapToComponentSpace(gConcept.getShortcutBounds(dc));

          ResourceReference rRef = rLink.getResourceReferenceRef();
          ObjectId serverId = rRef.getServerId();
          ObjectId resourceId = rRef.getResourceId();

          String filename = URLFormatter
                  .getResourceFilenameFromResourceLink(rLink);
          // The shortcut's href and its popUpEvt argument are both the generated destination URL.
          String linkName = URLFormatter.generateURL(dstServerId, rLink);

          int x1 = r.x;
          int y1 = r.y;
          int x2 = x1 + r.width;
          int y2 = y1 + r.height;

          // The escaped description gets a trailing space for the area's TITLE.
          String linkLabel = escapeHtml(rLink.getResourceDescription()) + " ";

          imageMap += "  <area shape=\"rect\"" + _endl;
          imageMap += "        href=\"" + linkName + "\" TITLE=\""
                  + linkLabel + "\"" + _endl;
          imageMap += "        onClick=\"popUpEvt(event,'" + linkName
                  + "'); return false;\"" + _endl;
          imageMap += "        coords=\"" + x1 + "," + y1 + "," + x2 + ","
                  + y2 + "\">" + _endl;

        } catch (ItemNotFoundXcp nf) {
          nf.printStackTrace();
        }
      }

      Enumeration allConceptResourceGroupRefsEnum = concept
              .getResourceGroupRefs();

      while (allConceptResourceGroupRefsEnum.hasMoreElements()) {
        ResourceGroup rsrcGroup = (ResourceGroup) allConceptResourceGroupRefsEnum
                .nextElement();

        Enumeration allGraphicalResourceGroups = rsrcGroup
                .getGraphicalRepRefs();

        while (allGraphicalResourceGroups.hasMoreElements()) {
          GraphicalResourceGroup graphicalRsrcGroup = (GraphicalResourceGroup) allGraphicalResourceGroups
                  .nextElement();

          // Concept resource groups are handled like those of linking phrases: one area, one
          // hidden div and one table of destination URLs each.
          r = scmc.convertFromMapToComponentSpace(graphicalRsrcGroup
                  .getBounds(scmc.getDrawingContext()));
          int x1 = r.x;
          int y1 = r.y;
          int x2 = x1 + r.width;
          int y2 = y1 + r.height;

          // <area shape="rect" coords="16,34,56,66"

          phrase = graphicalRsrcGroup.getIconName();
          String phrase2 = conceptId + "I"
                  + phrase.substring(3);

          posFile = phrase2;

          // the first slash is replaced by "I"
          int slashPosition = phrase2.indexOf("/");
          if (slashPosition != -1) {
            String s1 = phrase2.substring(0, slashPosition);
            String s2 = phrase2.substring(slashPosition + 1);

            posFile = s1 + "I" + s2;
          }

          String linkName = posFile;

          imageMap += "  <area shape=\"rect\"" + _endl;
          imageMap += "        href=\"" + linkName + "\"" + _endl;
          imageMap += "        onClick=\"popUpEvt(event,'" + linkName
                  + "'); return false;\"" + _endl;
          imageMap += "        coords=\"" + x1 + "," + y1 + "," + x2 + ","
                  + y2 + "\">" + _endl;

          
          divFormat = "<div id=\"%s\" "
              + "style=\"POSITION: absolute; Z-INDEX: 20; VISIBILITY: hidden; left: 0; top: 0;\">%s";
          
          divList += String.format(divFormat, linkName, _endl);

          table = "  <table border=1 cellpadding=1 cellspacing=0 bgcolor=\"#dddddd\">"
                  + _endl;

          Enumeration allCReslinksFilesEnum = graphicalRsrcGroup
                  .getResourceGroupRef().getResourceLinkRefs();
          
          while (allCReslinksFilesEnum.hasMoreElements()) {

            ResourceLink rLink = (ResourceLink) allCReslinksFilesEnum.nextElement();

            ResourceReference rRef = rLink.getResourceReferenceRef();
            ObjectId serverId = rRef.getServerId();
            ObjectId resourceId = rRef.getResourceId();

            String filename = URLFormatter
                    .getResourceFilenameFromResourceLink(rLink);
            String labelVar = rLink.getResourceDescription();
            String url = URLFormatter.generateURL(dstServerId, rLink);

            table += "    <tr>" + _endl;
            table += "      <td nowrap><font face=\"Geneva, Arial\" size=2>"
                    + _endl;
            table += "      <a href=\"" + url + "\" TITLE=\"" + escapeHtml(labelVar) + "\">"
                    + _endl;
            table += "      " + escapeHtml(rLink.getResourceName()) + _endl;
            table += "      </a>" + _endl;
            table += "      </td>" + _endl;
            table += "    </tr>" + _endl;
          }
          table += "  </table>" + _endl;
          divList += table + "</div>" + _endl;
        } // second loop.
      }//first loop.

    }

    // The closing tag completes the map; the divs are stored apart and written after the page
    // body.
    jsJob.imageMapA = imageMap + "</map>" + _endl;
    jsJob.divListA = divList;

  }

  /**
   * writeHTMLAut exports the html page as bytes, reading the data gathered
   * in the HTMLJobAut.
   * 
   * @param htmlJob
   * @return the html bytes, or null
   */
  public static byte[] writeHTMLAut(HTMLJobAut htmlJob) {
      byte[] htmlFile;
    try {
        ByteArrayOutputStream html = new ByteArrayOutputStream(10240);
        PrintWriter wr = new PrintWriter(new BufferedWriter(
                new OutputStreamWriter(html, "UTF8")));

        // The image is referenced through the servlet using the map's resource id, and the URL is
        // stored back on the job.
        String serverArgs = "../servlet/SBReadResourceServlet?rid="
                + htmlJob.cmaprId;
        String urlJPEG=serverArgs+"&partName="+"htmljpeg";
        htmlJob.jpegNameHtmlA=urlJPEG;

        String baseCmapName = htmlJob.mapNameA;

        // cmapFQ is added to the title after " - " unless the name already ends with it, and its
        // line breaks become spaces. Example: "Plants" and "Biology" give "Plants - Biology".
        String authorEmail = htmlJob.cmapFQ;
        if (authorEmail != null && authorEmail.length() > 0) {
            String fq = authorEmail.replaceAll("\r\n", " ").replaceAll("\n", " ");
            if (!baseCmapName.endsWith(fq)) {
                baseCmapName += " - " + fq;
            }
        }

        wr.println("<HTML>");
        wr.println("<HEAD>");
        // The title is escaped because it can contain the map name and the added text.
        wr.println("  <TITLE>" + escapeHtml(baseCmapName) + " </TITLE>");
        wr
                .println("  <meta NAME = \"GENERATOR\"          CONTENT = \"IHMC CmapTools vr. 5.0\">");
        wr.println("  <meta NAME = \"KEYWORDS\"           CONTENT = \""
                + htmlJob.listConceptsA + "\">");
        wr.println("  <meta NAME = \"DESCRIPTION\"        CONTENT = \""
                + htmlJob.listPropositionsA + "\">");
        wr.println("  <meta NAME = \"AUTHOR\"             CONTENT = \"IHMC CmapTools\">");
        wr.println("  <meta HTTP-EQUIV = \"Content-Type\" CONTENT = \"text/html; charset = UTF-8\">");
        wr.println("  <script LANGUAGE=\"JavaScript1.2\">");
        wr.println("  <!--");
        /* output the JavaScript code */

        wr.println(ImageLoader
                .returnStringData(thisClass.getResource("resources/viewer.js")));

        // The script is inlined between comment markers, as in writeHTML.
        wr.println("  //-->");
        wr.println("  </script>");

        wr.println("</HEAD>");
        wr.println("<BODY bgcolor=\"#FFFFFF\" leftmargin=\"0\" topmargin=\"0\">");

        /* output the <noscript> tags */
        wr.println(ImageLoader
                .returnStringData(thisClass.getResource("resources/noscript.html")));

        // put the propositions in the <noscript> section
        wr.println(htmlJob.listPropositionsA);

        // The bundled noscript fragment opens the element that this closes, after the proposition
        // text.
        wr.println();
        wr.println("</noscript>");
        wr.println();

        wr.println(htmlJob.imageMapA);
        wr.println("  <center>");
        wr.println("    <table width=* height=* cellpadding=0 cellspacing=0 border=0>");
        wr.println("      <tr>");
        wr.println("        <td valign=center align=center>");

        wr.println("          <img USEMAP=\"#" + escapeHtml(htmlJob.mapNameA) + "\"");
        wr.println("               SRC=\"" + urlJPEG + "\"");
        wr.println("               ALIGN=middle");
        wr.println("               BORDER=0");
        wr.println("               onClick=popDown();>");
        wr.println("        </td>");
        wr.println("      </tr>");

        wr.println("      <tr>");
        wr.println("        <td valign=top align=right>");
        wr.println("          <table cellpadding=0 cellspacing=0 border=0>");
        wr.println("            <tr>");
        wr.println("              <td align=right valign=middle>");
        // A second image map makes the whole logo a link; its area is the size of the 210 by 50
        // logo image.
        wr
                .println("                <map name=\"CMapToolsTrademark\">");
        wr.println("                  <area shape=\"rect\"");
        wr.println("                        href=\"http://maptools.example/\"");
        wr
                .println("                        onClick=\"openResource(event,'http://maptools.example/', 0, 2); return false;\"");
        wr.println("                        coords=\"1,1,210,50\">");
        wr.println("                </map>");
        wr.println("              </td>");
        wr.println("            </tr>");
        wr.println("            <tr>");
        wr.println("              <td ALIGN=right VALIGN=middle>");
        wr
                .println("                <img USEMAP=\"#CMapToolsTrademark\"");
        // The logo is served by the servlet rather than copied next to the page.
        wr.println("                     SRC=\"../servlet/SBReadResourceServlet?getLogo\"");
        wr.println("                     ALT=\"IHMC CmapTools Trademark\" "
                + "width=\"210\" height=\"50\"");
        wr.println("                     ALIGN=middle");
        wr.println("                     BORDER=0>");
        wr.println("              </td>");
        wr.println("              <td valign=middle>");
        wr.println("              </td>");
        wr.println("            </tr>");
        wr.println("          </table>");
        wr.println("        </td>");
        wr.println("      </tr>");
        wr.println("    </table>");
        wr.println("  </center>");
        wr.println("</BODY>");
        wr.println("</HTML>");

        // The popup divs are written after the closing HTML tag.
        wr.println(htmlJob.divListA);
        wr.close();
        htmlFile=html.toByteArray();

    } catch (Exception xc) {
        xc.printStackTrace();
        return null;
    }
    return htmlFile;

  }

  /**
   * Encodes the HTML special characters of a plain text value.
   * @param s
   * @return the encoded text, or null if s is null
   */
  private static String escapeHtml(String s) {
    // Null passes through as null. Example: a<b & "c" becomes a&lt;b &amp; &quot;c&quot;.
    if (s == null) {
      return null;
    }
    StringBuilder buff = new StringBuilder(s.length());
    for (int i = 0; i < s.length(); ++i) {
      char c = s.charAt(i);
      switch (c) {
        case '&': buff.append("&amp;"); break;
        case '<': buff.append("&lt;"); break;
        case '>': buff.append("&gt;"); break;
        case '"': buff.append("&quot;"); break;
        case '\'': buff.append("&#39;"); break;
        default: buff.append(c);
      }
    }
    return buff.toString();
  }

  /**
   *  prepString gets a String and changes every character that isn't an ASCII letter or digit to I.
   * @param s
   * @return a not illegal string
   */
  private static String prepString(String s) {
    StringBuffer buff = new StringBuffer(s);

    for (int i = 0; i < buff.length(); ++i) {
      // The ranges 97–122, 65–90 and 48–57 are a–z, A–Z and 0–9; every other value becomes "I".
      // Example: "12-ab:c" becomes "12IabIc".
      byte b = (byte) buff.charAt(i);
      if (!(((b >= 97) && (b <= 122)) || ((b >= 65) && (b <= 90))
              || ((b >= 49) && (b <= 57)) || (b == 48))) {
        buff.setCharAt(i, 'I');
      }
    }
    return buff.toString();
  }

 
}//class HTMLExportMod
