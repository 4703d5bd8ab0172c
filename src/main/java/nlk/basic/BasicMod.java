package nlk.basic;

import core.base.Core;
import core.base.CoreWnd;
import core.base.MenuItemParams;
import core.base.MenuParams;
import core.base.MenuSeparatorParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.WndActivatedEvt;
import core.event.WndClosingEvt;
import core.event.WndEvt;
import core.event.WndHiddenEvt;
import core.event.WndOpenedEvt;
import core.event.WndShownEvt;
import core.event.WndTitleChangedEvt;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.CoreStarter;
import core.util.EventSynchronizer;
import core.util.I18N;
import core.util.Splash;
import core.util.SysUtils;
import core.util.os.OSFileHandler;
import core.util.os.OSFileListener;

import java.awt.GridBagConstraints;
import java.awt.Insets;
import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.net.URL;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.net.ssl.HttpsURLConnection;
import javax.swing.ImageIcon;
import javax.swing.JFrame;
import javax.swing.JOptionPane;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

import nlk.acl.xml.XmlProfileHelper;
import nlk.base.AccountPassword;
import nlk.base.LocaleList;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.event.cmap.CMapMapSavedEvt;
import nlk.event.folderBrowser.ViewNodeSelectedEvt;
import nlk.event.profile.AddProfilePanelEvt;
import nlk.event.profile.AddProfilePanelRepEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_URL_ResInfoEvt;
import nlk.exception.resio.ResioXcp;
import nlk.placeManager.gui.SettingsProfilePanel;
import nlk.resio.PrivServer;
import nlk.resio.RequestHandler;
import nlk.resio.ResourceService;
import nlk.serverManager.ServerManager;
import nlk.util.ACLXcpHelper;
import nlk.util.CMapCreationHelper;
import nlk.util.CMapSettings;
import nlk.util.FolderFetcher;
import nlk.util.IconMapper;
import nlk.util.JarMappingsLoader;
import nlk.util.MIMETypeFileInfoMapper;
import nlk.util.ServerList;
import nlk.util.UserInfo;

import us.quadenia.net.ssl.AuthenticatedSocketFactory;
import us.quadenia.net.ssl.CustomHostnameVerifier;
import us.quadenia.net.ssl.CustomSSLSocketFactory;
import us.quadenia.net.ssl.PKIParams;
import us.quadenia.util.crypto.AES128;

/********************************************************************
****
****                             Basic Module
****
****        This module handles the basic gui functions.
****
********************************************************************/
public class BasicMod implements Module, OSFileHandler {
    /********************************
    ****             Fields
    ********************************/
    
    //  Information strings
    public static final String DEFAULT_USER_ID = "BasicMod.defaultUserId";
    public static final String DEFAULT_USER_PASSWORD = "BasicMod.defaultUserPassword";
    public static final String ROOT_MAP_REF_KEY = "rootMapRef";
    public static final String ROOT_MAP_KM_REF_KEY = "rootMapKMRef";
    public static final String MOM_KEY = "mapOfMapsRef";
    public static final String MOM_FOLDER_KEY = "momFolderRef";
    public static String USER_INFO_PROFILE_TAB;
    public static String DIRECTORY_USER_PROFILE_TAB;
    
    //  PKI config problem
    private static boolean _pkiConfigProblem = false;
    
    /********************************
    ****         Methods:  Module
    ********************************/
    
    //  Constructor
    public BasicMod() {
        //  Save the module instance
        _thisModule = (Module)this;
        
        //  Set the language
        setLanguage();
        
        try {
            ImageIcon ii = IconMapper.getCMapHeadIcon();
            if (ii != null)
                CoreWnd.setDefaultFrameIcon(ii.getImage());
        }
        catch (Exception ex) {
            //  We can ignore this.
            ex.printStackTrace();
        }
    }
//  End BasicMod()
    
    //-----
    //-----
    public void initialize(Core core) throws Exception {
        //  Initialize our user selections
        CMapSettings cmapSettings = CMapSettings.getCMapSettings();
        
        //  Start the file open listener
        String filePath = cmapSettings.getWorkingDirectory() + System.getProperty("file.separator");
        String fileName = ".cmaptools.lock";
        String lockFileName = filePath + fileName;
        
        try {
            _fileOpenListener = new OSFileListener(lockFileName, (OSFileHandler)this);
        }
        catch (Throwable t) {
            t.printStackTrace();
        }
        
        initI18N();
        
        _core = core;
        
        //  Load file mappings
        JarMappingsLoader jml = new JarMappingsLoader("mappings.txt");
        
        IconMapper.load(jml, false);
        MIMETypeFileInfoMapper.load(jml, false);
    }
//  End initialize()
    
    //-----
    //-----
    private void showFonts() {
        Enumeration e = UIManager.getLookAndFeelDefaults().keys();
        while (e.hasMoreElements()) {
            String key = (String)e.nextElement();
            Object value = UIManager.get(key);
            if (value instanceof javax.swing.plaf.FontUIResource)
                System.out.println("key = " + key + ", " + ((javax.swing.plaf.FontUIResource)UIManager.get(key)).getName());
        }
    }
//  End showFonts()
    
    //-----
    //-----
    public void fixWin2kFonts(String name, int size) {
        fixFont("CheckBox.font", name, size);
        fixFont("Tree.font", name, size);
        fixFont("Viewport.font", name, size);
        fixFont("ProgressBar.font", name, size);
        fixFont("ToggleButton.font", name, size);
        fixFont("Panel.font", name, size);
        fixFont("TableHeader.font", name, size);
        fixFont("TextField.font", name, size);
        fixFont("Button.font", name, size);
        fixFont("Label.font", name, size);
        fixFont("ScrollPane.font", name, size);
        fixFont("List.font", name, size);
        fixFont("EditorPane.font", name, size);
        fixFont("Table.font", name, size);
        fixFont("TabbedPane.font", name, size);
        fixFont("RadioButton.font", name, size);
        fixFont("TextPane.font", name, size);
        fixFont("TitledBorder.font", name, size);
        fixFont("ComboBox.font", name, size);
        fixFont("TextArea.font", name, size);
    }
//  End fixWin2kFonts()
    
    //-----
    //-----
    public void fixFont(String key, String name, int size) {
        Object value = UIManager.get(key);
        if (value instanceof FontUIResource) {
            FontUIResource fui = (FontUIResource)value;
            UIManager.put(key, new FontUIResource(name, fui.getStyle(), size));
        }
    }
//  End fixFont()

    //-----
    //-----
    public void setLanguage()
    {
        String language = (String) CMapSettings.getCMapSettings().get("language");
        I18N.setLocale(language);
        
        if (_i18N == null) {
            _i18N = new I18N("nlk.basic.encodings.Resources");
        }
        
        javax.swing.JComponent.setDefaultLocale(_i18N.getDefaultLocale());
    }
    
    //-----
    //  Methods of Module
    //-----
    public static void initI18N() {
        if (_i18N == null) {
            _i18N = new I18N("nlk.basic.encodings.Resources");
        }
    }
    
    public String getName()
        { initI18N(); return "BasicMod"; }
        
    public String getVersion() {
        String cvsVersion = "$Revision: 1.134 $";
        
        //  Strip away the cvs prefix and postfix.
        return cvsVersion.substring(11, cvsVersion.length() - 2);
    }
    
    public String getDescription()
        { initI18N();  return _i18N.getString("Module_Description"); }

    public void registerDSTypes() throws Exception {}
    public void registerPopupTypes() throws Exception {}

    public void addMenus() throws Exception {
        initI18N();
        
        MenuParams menuParams = null;
        MenuItemParams menuItemParams = null;
        MenuSeparatorParams menuSeparatorParams = null;

        //  Add the File menu
        menuParams =
            new MenuParams(
                _i18N.getString("File_Menu_Text"),
                Integer.parseInt(_i18N.getString("File_Menu_Order")),
                SysUtils.getKeyCode(_i18N.getString("File_Menu_Mnemonic")));
        _core.addApplicationMenu(this, "File", menuParams);

        //  Add the Exit item (not on OS type 4)
        if (SysUtils.currentOS() != SysUtils.OS_MAC) {
            menuSeparatorParams =
                new MenuSeparatorParams(
                    Integer.parseInt(_i18N.getString("File_Exit_Separator_Order")));
            _core.addApplicationMenuItem(
                this,
                "File/--Exit--",
                menuSeparatorParams);

            menuItemParams =
                new MenuItemParams(
                    _i18N.getString("File_Exit_MenuItem_Text"),
                    Integer.parseInt(
                        _i18N.getString("File_Exit_MenuItem_Order")),
                    SysUtils.getKeyCode(_i18N.getString("File_Exit_MenuItem_Mnemonic")),
                    SysUtils.getKeyStroke(_i18N.getString("File_Exit_MenuItem_ShortCutKey")));
            _core.addApplicationMenuItem(this, "File/Exit", menuItemParams);
        }

        //  Add the Edit menu
        menuParams =
            new MenuParams(
                _i18N.getString("Edit_Menu_Text"),
                Integer.parseInt(_i18N.getString("Edit_Menu_Order")),
                SysUtils.getKeyCode(_i18N.getString("Edit_Menu_Mnemonic")));
        _core.addApplicationMenu(this, "Edit", menuParams);

        
        //  Add the Window menu
        menuParams =
            new MenuParams(
                _i18N.getString("Window_Menu_Text"),
                Integer.parseInt(_i18N.getString("Window_Menu_Order")),
                SysUtils.getKeyCode(_i18N.getString("Window_Menu_Mnemonic")));
        _core.addApplicationMenu(this, "Window", menuParams);

        menuSeparatorParams =
            new MenuSeparatorParams(
                Integer.parseInt(_i18N.getString("Window_1_Separator_Order")));
        _core.addApplicationMenuItem(this, "Window/--1--", menuSeparatorParams);
        
        
        //  Add the Help menu
        menuParams =
            new MenuParams(
                _i18N.getString("Help_Menu_Text"),
                Integer.parseInt(_i18N.getString("Help_Menu_Order")),
                SysUtils.getKeyCode(_i18N.getString("Help_Menu_Mnemonic")));
        _core.addApplicationMenu(this, "Help", menuParams);

        menuItemParams =
            new MenuItemParams(
                _i18N.getString("Help_CMapWebSite_MenuItem_Text"),
                Integer.parseInt(
                    _i18N.getString("Help_CMapWebSite_MenuItem_Order")),
                SysUtils.getKeyCode(_i18N.getString("Help_CMapWebSite_MenuItem_Mnemonic")));
        _core.addApplicationMenuItem(this, "Help/CMapWebSite", menuItemParams);

        menuItemParams =
            new MenuItemParams(
                _i18N.getString("Help_CMapSupportWebSite_MenuItem_Text"),
                Integer.parseInt(
                    _i18N.getString("Help_CMapSupportWebSite_MenuItem_Order")),
               SysUtils.getKeyCode(_i18N.getString("Help_CMapSupportWebSite_MenuItem_Mnemonic")));
        _core.addApplicationMenuItem(this, "Help/CMapSupportWebSite", menuItemParams);

        menuItemParams =
            new MenuItemParams(
                _i18N.getString("Help_CMapLearnWebSite_MenuItem_Text"),
                Integer.parseInt(
                    _i18N.getString("Help_CMapLearnWebSite_MenuItem_Order")),
                SysUtils.getKeyCode(_i18N.getString("Help_CMapLearnWebSite_MenuItem_Mnemonic")));
        _core.addApplicationMenuItem(this, "Help/CMapLearnWebSite", menuItemParams);

        menuSeparatorParams =
            new MenuSeparatorParams(
                Integer.parseInt(_i18N.getString("Help_1_Separator_Order")));
        _core.addApplicationMenuItem(this, "Help/--1--", menuSeparatorParams);

        menuItemParams =
            new MenuItemParams(
                _i18N.getString("Help_About_MenuItem_Text"),
                Integer.parseInt(
                    _i18N.getString("Help_About_MenuItem_Order")),
                SysUtils.getKeyCode(_i18N.getString("Help_About_MenuItem_Mnemonic")));
        _core.addApplicationMenuItem(this, "Help/About", menuItemParams);
     }
//  End addMenus()

    public void addEvtHandlers() throws Exception {
        //  Constants
        final int FILE_EXIT_METHOD_PRIORITY = 18;
        final int HELP_ABOUT_METHOD_PRIORITY = 18;
        int WEB_SITE_METHOD_PRIORITY = 18;

        //  Add the event handler for the File/Exit menu.
        if (SysUtils.currentOS() != SysUtils.OS_MAC) {
            _core.registerForApplicationMenuItemEvt(
                (Module)this,
                "File/Exit",
                new MenuItemChosenEvt(),
                (Module)this,
                "myHandleExit",
                FILE_EXIT_METHOD_PRIORITY);
        }

        //  Add the handler for the Help/About menu.
        _core.registerForApplicationMenuItemEvt(
            (Module)this,
            "Help/About",
            new MenuItemChosenEvt(),
            (Module)this,
            "myHandleAbout",
            HELP_ABOUT_METHOD_PRIORITY);

        //  Add the event handler for the Help/CMapWebSite menu.
        _core.registerForApplicationMenuItemEvt(
            (Module)this,
            "Help/CMapWebSite",
            new MenuItemChosenEvt(),
            (Module)this,
            "handleCMapWebSite",
            WEB_SITE_METHOD_PRIORITY);

        //  Add the event handler for the Help/CMapSupportWebSite menu.
        _core.registerForApplicationMenuItemEvt(
            (Module)this,
            "Help/CMapSupportWebSite",
            new MenuItemChosenEvt(),
            (Module)this,
            "handleCMapSupportWebSite",
            WEB_SITE_METHOD_PRIORITY);

        //  Add the event handler for the Help/CMapLearnWebSite menu.
        _core.registerForApplicationMenuItemEvt(
            (Module)this,
            "Help/CMapLearnWebSite",
            new MenuItemChosenEvt(),
            (Module)this,
            "handleCMapLearnWebSite",
            WEB_SITE_METHOD_PRIORITY);
        
        _core.registerForAllWndEvts(
            (Module)this,
            (Module)this,
            "hndlWndEvts",
            5);
    }
//  End addEvtHandlers()

    public void addDSInstances() throws Exception {
        //  Store a reference to our global CMapSettings.
        CMapSettings cmapSettings = CMapSettings.getCMapSettings();
        
        //  Add an ObjectId to identify this client (to the servers).
        ObjectId clientId = new ObjectId();
        cmapSettings.putTransient("client.id", clientId);
        
        _core.setAppSettings(cmapSettings);
    }
//  End addDSInstances()

    public void getFromCore() throws Exception {}

    //-----
    public void initCompleted() {
        final String fName = "BasicMod::initCompleted: ";
        
        //  Get the tab names.
        USER_INFO_PROFILE_TAB = _i18N.getString("userInfoTab");
        DIRECTORY_USER_PROFILE_TAB = _i18N.getString("directoryUserTab");
        
        //  Get the profile settings.
        _cmapSettings = (CMapSettings)_core.getAppSettings();
        
        //  Build the gridbag constraints to specify how the UserInfoProfilePanel is laid out.
        //  We put it at the top of the profile window.
        GridBagConstraints gbc = new GridBagConstraints();
        gbc.anchor = GridBagConstraints.NORTHWEST;
        gbc.fill = GridBagConstraints.HORIZONTAL;
        gbc.weightx = 1.0;
        gbc.gridy = 0;
        gbc.insets = new Insets(13, 0, 13, 0);
        
        //  Create the AddProfilePanelEvt.
        AddProfilePanelEvt evt =
            new AddProfilePanelEvt(
                _thisModule,
                new UserInfoProfilePanel(_thisModule, _cmapSettings),
                USER_INFO_PROFILE_TAB,
                gbc);

        //  Our submit event is synchronous, so find out when we're done.
        try {
            EventSynchronizer evtSynch = new EventSynchronizer(_core, _thisModule);
            evtSynch.addEventToPost(evt);
            evtSynch.addExpectedReplyEvent(new AddProfilePanelRepEvt());
            evtSynch.setNrExpectedReplies(1);
            evtSynch.setTimeout(10);
            evtSynch.go(0, 17);
            AddProfilePanelRepEvt finEvt = (AddProfilePanelRepEvt)evtSynch.getReplyEvent();

            //  Check the response.
            if (finEvt == null)
                throw(new NullPointerException("AddProfilePanelRepEvt"));
            if (finEvt._xcp != null)
                finEvt._xcp.printStackTrace();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        
        
        //  Create the AddProfilePanelEvt.
        evt = new AddProfilePanelEvt(
            _thisModule,
            new DirectoryUserProfilePanel(_core, _thisModule, _cmapSettings),
            DIRECTORY_USER_PROFILE_TAB,
            gbc);

        //  Our submit event is synchronous, so find out when we're done.
        try {
            EventSynchronizer evtSynch = new EventSynchronizer(_core, _thisModule);
            evtSynch.addEventToPost(evt);
            evtSynch.addExpectedReplyEvent(new AddProfilePanelRepEvt());
            evtSynch.setNrExpectedReplies(1);
            evtSynch.setTimeout(10);
            evtSynch.go(0, 17);
            AddProfilePanelRepEvt finEvt = (AddProfilePanelRepEvt)evtSynch.getReplyEvent();

            //  Check the response.
            if (finEvt == null)
                throw(new NullPointerException("AddProfilePanelRepEvt"));
            if (finEvt._xcp != null)
                finEvt._xcp.printStackTrace();
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }
        
        //  Check the profile to see if we should forget any userids/passwords that may be found in it.
        String deletionFlag = (String)_cmapSettings.get("delete.passwords.on.exit");
        if (deletionFlag != null && deletionFlag.equalsIgnoreCase("true")) {
            System.out.println(fName + "The flag " + "delete.passwords.on.exit" + " was found in either the config file or in the user's profile. " +
                               " So we will delete the accounts profile in " + PrivServer.getWorkingDirectory() +
                               " thereby starting with an empty account/password list.");
            
            XmlProfileHelper.resetAccountsProfile(PrivServer.getWorkingDirectory());
        }
        
        //  Since we are done with the startup, lets turn off the splash screen.
        JFrame rootFrame = CoreStarter.getStartupFrame();
        if (Splash.CURRENT_SPLASH != null)
            Splash.CURRENT_SPLASH.goAway();
        
        //  Check to see if this is the first time the user has been here.
        //  If so, then welcome them, get their user info.
        UserInfo ui = UserInfo.getUserInfo(_cmapSettings);
        if (ui == null || ui.getAccount().length() == 0 || ui.getPassword().length() == 0) {
            //  There was no userinfo in the profile, so we can welcome the user to cmap!
            WelcomeDialog welcomeDialog = new WelcomeDialog(rootFrame);
            SysUtils.centerDialog(welcomeDialog);
            if (welcomeDialog.showDlg() == 1) {
                //  Store the userinfo in the global profile.
                UserInfo.setUserInfo(
                    new UserInfo(
                        welcomeDialog.getName(),
                        welcomeDialog.getOrganization(),
                        welcomeDialog.getEmail(),
                        welcomeDialog.getAccount(),
                        welcomeDialog.getPassword()),
                    _cmapSettings);
            }
        }
        
        //  Make sure we add the UserInfo userid/password to our password cache.
        if (ui != null && ui.getAccount() != null && ui.getPassword() != null) {
            String userid = ui.getAccount();
            String password = ui.getPassword();
            
            System.out.println(fName + "Adding UserInfo userid/password to each serverId in the password cache.");
            
            try {
                //  Get the password cache and add UserInfo for each server there.
                XmlProfileHelper xmlProfileHelper =
                    XmlProfileHelper.getXmlProfileHelper(
                        PrivServer.getWorkingDirectory());
                Vector serverIds = xmlProfileHelper.getServerIds();
                int nrServerIds = serverIds.size();
                for (int t1 = 0; t1 < nrServerIds; t1++) {
                    xmlProfileHelper.addPrincipal(userid, password, (ObjectId)serverIds.elementAt(t1));
                }
            }
            catch (Exception ex) {
                System.out.println(fName + "Couldn't add UserInfo userid/password to the password cache.");
                ex.printStackTrace();
            }
        }
        
        //  Check to see if PKI is properly configured.  If not, prompt the user to fix it.
        if (_pkiConfigProblem) {
            //  Find out if CmapTools is in secure mode.
            boolean secureMode = false;
            try {
                secureMode = ServerManager.getInstance().getSecureMode();
            }
            catch (Exception ex) {
                ex.printStackTrace();
            }
            
            //  Open the PKI properties dialog.
            SettingsProfilePanel.SecuritySettingsDialog dialog =
                new SettingsProfilePanel.SecuritySettingsDialog(
                    secureMode,
                    PKIParams.getPKIParams(_cmapSettings),
                    _cmapSettings,
                    rootFrame);
            SysUtils.centerDialog(dialog);
            dialog.doOKSelected();
            int result = dialog.showDlg();
            if (result == 1) {
                //  Get the new PKI params from the dialog.
                PKIParams newPKIParams = dialog.getPKIParams();
                
                //  Update the PKI params in the gloabl profile.
                PKIParams.putPKIParams(newPKIParams, _cmapSettings);
                
                //  Reset the default socket factory.
                if (newPKIParams != null) {
                    try {
                        javax.net.ssl.SSLSocketFactory socketFactory = (javax.net.ssl.SSLSocketFactory)new AuthenticatedSocketFactory(newPKIParams);
                        HttpsURLConnection.setDefaultSSLSocketFactory(socketFactory);
                    }
                    catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            else {
                JOptionPane.showMessageDialog(
                    rootFrame,
                    _i18N.getString("cancelPKIConfigText"),
                    _i18N.getString("cancelPKIConfigTitle"),
                    JOptionPane.WARNING_MESSAGE);
            }
        }
        
        //  If we have never saved a map, then we should open an empty map.
        if (_cmapSettings.get(SAVED_ONE_MAP) == null) {
            int PRIORITY = 17;
            _core.registerForModuleEvt(
                (Module)this,
                new ViewNodeSelectedEvt(),
                (Module)this,
                "hndlViewNodeSelectedEvt",
                PRIORITY);

            //  Register for saved map
            _core.registerForModuleEvt(
                (Module)this,
                new CMapMapSavedEvt(),
                (Module)this,
                "hndlCMapSavedEvt",
                PRIORITY);
        }
        
        //  Set the default socket factory.
        RequestHandler.setDefaultSocketFactory();
    }
//  End initCompleted()

    public boolean okToTerminate() 
        { return true; }

    public void preliminaryCleanup() throws Exception {}

    public void finalCleanup() {
        final String fName = "BasicMod::finalCleanup: ";

        if (_fileOpenListener != null)
            _fileOpenListener.stopListening();
        
        //  Check to see if we were asked to delete any userids/passwords from the profile.
        String deletionFlag = (String)_cmapSettings.get("delete.passwords.on.exit");
        if (deletionFlag != null && deletionFlag.equalsIgnoreCase("true")) {
            System.out.println(fName + "The flag " + "delete.passwords.on.exit" + " was found in either the config file or in the user's profile. " +
                               " So we will delete the accounts profile in " + PrivServer.getWorkingDirectory() +
                               " thereby starting with an empty account/password list.");
            
            //  Remove the accounts file altogether.
            XmlProfileHelper.resetAccountsProfile(PrivServer.getWorkingDirectory());
            
            //  Also remove the global profile.
            _cmapSettings.deleteXmlProfile();
        }
    }
//  End finalCleanup()

    public String getAuthorAddress() 
        { return "author@mail.example"; }

    //-----
    //  Implementation en detail event handlers
    //-----
    public void myHandleExit(MenuItemChosenEvt evt) {
        handleExit();
    }

    public boolean handleExit() 
    {
        //  Exit the program
        try
        {
            if( !(_core.terminate()))
                return false;
            if(_fileOpenListener != null)
                _fileOpenListener.stopListening();
            
        } catch( Exception e ) {
            System.out.println( "stack trace in BasicMod::handleExit" );
            e.printStackTrace();
        }

        return true;
    }
//  End handleExit()

    protected Splash aboutWnd = null ;

    public void myHandleAbout(MenuItemChosenEvt evt) {
        handleAbout();
    }
//  End myHandleAbout

    public void handleAbout() 
    {
        //  Only open a new about window if none is showing.
        if ( this.aboutWnd == null || ! this.aboutWnd.isVisible() )
        {
            this.aboutWnd = new Splash(this.getClass().getResource( "images/About.gif" ) );
        }
    }
//  End handleAbout()

    private static boolean openedOneCmap = false;
    public static final String SAVED_ONE_MAP = "saved_one_map";
    private static boolean bOpenedEmptyMapAlready = false;
    protected static Core _core;

    //-----
    //-----
    private static Vector getQueryValues(
        String uri,
        String key) {
        //  Constants
        final String KEY_VALUE_DELIMITER = "=";
        final String KV_PAIR_DELIMITER = "&";
        
        //  The return vector.
        Vector qVs = new Vector();
        
        //  Start by getting everything after the ? in the file URI.
        int firstQ = uri.indexOf("?");
        if (firstQ < 0)
            return qVs;
        String qStr = uri.substring(firstQ + 1, uri.length());
        
        //  Get an array of Strings of the form key-KEY_VALUE_DELIMITER-value.
        String[] kV = qStr.split(KV_PAIR_DELIMITER);
        
        //  Look for any key/value pairs that match our passed key.
        for (int t1 = 0; t1 < kV.length; t1++) {
            String kVPair = kV[t1];
            if (kVPair.startsWith(key + KEY_VALUE_DELIMITER)) {
                int valueStart = kVPair.indexOf(KEY_VALUE_DELIMITER) + 1;
                String qValue = kVPair.substring(valueStart, kVPair.length());
                qVs.add(qValue);
            }
        }
        
        return qVs;
    } //  End getQueryValues()
    
    //-----
    //-----
    private static class FileOpenThread extends Thread {
        //  Fields
        private String fileURI = null;
        private BasicMod mod = null;
            
        //  Constructor
        public FileOpenThread(BasicMod mod, String fileURI) {
            super("BasicMod - FileOpenHandler");
            this.mod = mod;
            this.fileURI = fileURI;
        } //  End FileOpenHandler()
        
        //-----
        //-----
        public void run() {            
            final String fName = "BasicMod:FileOpenHandler::run() ";
            
            //  The URI without its query, so that uid/pwd values are not logged.
            int queryStart = fileURI.indexOf('?');
            String loggedURI = queryStart < 0 ? fileURI : fileURI.substring(0, queryStart);
            
            System.out.println(fName + "fileURI == " + loggedURI);
            if (!BasicMod.openedOneCmap) {
                BasicMod.openedOneCmap = true;
            }
            
            FolderFetcher ff = new FolderFetcher(BasicMod._core, BasicMod._thisModule);
            
            Exception lastXcp = null;
            
            //  If there are any uid or pwd query values, then they need to be decrypted and stored
            //  in the AccountPassword table.
            Vector uids = BasicMod.getQueryValues(fileURI, "uid");
            Vector pwds = BasicMod.getQueryValues(fileURI, "pwd");
            int nrGuys = Math.min(uids.size(), pwds.size());
            System.out.println(fName + "The number of pairs of encrypted uid/pwd found was " +
                               nrGuys + " uids.size() == " + uids.size() + "; pwds.size() == " + pwds.size());
            
            String uid = null;
            String pwd = null;
            for (int t1 = 0; t1 < nrGuys; t1++) {
                uid = (String)uids.elementAt(t1);
                pwd = (String)pwds.elementAt(t1);
                
                try {
                    if (uid != null && pwd != null) {
                        String clearUID = AES128.decryptHexString(uid);
                        String clearPWD = AES128.decryptHexString(pwd);
                        AccountPassword ap = new AccountPassword(clearUID, clearPWD, true);
                        BasicMod.addStaticAccountPassword(ap);
                    }
                }
                catch (Exception ex) {
                    if (lastXcp == null)
                        lastXcp = ex;
                }
            }
            
            //  If there are any uid or pwd clear text query values, then they are added to the
            //  AccountPassword table as well.
            uids = BasicMod.getQueryValues(fileURI, "clearuid");
            pwds = BasicMod.getQueryValues(fileURI, "clearpwd");
            nrGuys = Math.min(uids.size(), pwds.size());
            System.out.println(fName + "The number of pairs of clear text uid/pwd found was " +
                               nrGuys + " uids.size() == " + uids.size() + "; pwds.size() == " + pwds.size());
            
            for (int t1 = 0; t1 < nrGuys; t1++) {
                uid = (String)uids.elementAt(t1);
                pwd = (String)pwds.elementAt(t1);
                
                try {
                    if (uid != null && pwd != null) {
                        System.out.println(fName + "Found a clear text uid/pwd in the file URI; adding them to StaticAccountPassword table.");
                        AccountPassword ap = new AccountPassword(uid, pwd, true);
                        BasicMod.addStaticAccountPassword(ap);
                    }
                }
                catch (Exception ex) {
                    if (lastXcp == null)
                        lastXcp = ex;
                }
            }
            
            if (lastXcp != null)
                lastXcp.printStackTrace();
            
            //  Decide what kind of request the file URI is.
            if (fileURI.indexOf("cmd=new-cmap") >= 0 || fileURI.indexOf("cmd=new-map") >= 0) {
                //  This is a request to open a new cmap.
                try {
                    System.out.println(fName + "This URI " + loggedURI + " looks like a request to open a new Cmap for editing on a server.");
                    
                    ObjectId fid = null;
                    int uriFIDKey = fileURI.indexOf("fid=");
                    if (uriFIDKey < 0)
                        uriFIDKey = fileURI.indexOf("rid=");
                    if (uriFIDKey >= 0) {
                        int fidStart = uriFIDKey + "fid=".length();
                        int fidEnd = fileURI.indexOf("&", fidStart);
                        if (fidEnd < 0)
                            fidEnd = fileURI.length();
                        String fidStr = fileURI.substring(fidStart, fidEnd);
                        fid = new ObjectId(fidStr);
                        
                        //  Determine the serverId for the fileURI.
                        ObjectId serverId = ff.getServerId(fileURI);
                        
                        //  If the fileURI includes a rid then the file that will be saved already
                        //  has a resource id, so we should make sure a resource with that id does
                        //  not already exist.
                        ObjectId rid = null;
                        int uriRIDKey = fileURI.indexOf("rid=");
                        if (uriRIDKey < 0)
                            uriRIDKey = fileURI.indexOf("rid=");
                        if (uriRIDKey >= 0) {
                            try {
                                int ridStart = uriRIDKey + "rid=".length();
                                int ridEnd = fileURI.indexOf("&", ridStart);
                                if (ridEnd < 0)
                                    ridEnd = fileURI.length();
                                String ridStr = fileURI.substring(ridStart, ridEnd);
                                rid = new ObjectId(ridStr);

                                //  See if the resource already exists.  If it does not exist an
                                //  exception will be thrown.  If the resource already exists, there
                                //  is a problem.
                                ff.getFolderPath(serverId, fid, rid, true);
                                ResioXcp xcp = new ResioXcp(62, "A resource with this ID already exists: " + rid);

                                //  For lack of anything better to do, we hand the exception to the
                                //  module.
                                mod.handleException(xcp);
                                return;
                            }
                            catch (Exception ex) {
                                //  The resource does not yet exist, so we're cool.
                            }
                        }

                        CMapCreationHelper.createAndShowNewCMap(null, BasicMod._core, serverId, fid, rid);
                    }
                } //  End try block
                catch (Exception ex) {
                    mod.handleException(ex);
                }
            } //  End if this is a request to open a new cmap
            else if (fileURI.indexOf("rid=") >= 0 || fileURI.indexOf("/viewer/cmap/") >= 0) {
                //  This is probably a request to open an existing Cmap for edit on a CmapServer.
                try {
                    System.out.println(fName + "This URI " + loggedURI + " looks like a request to open an existing Cmap for edit on a CmapServer.");
                    ff.openResource(fileURI);
                    System.out.println(fName + "Call to ff.openResource(" + loggedURI + ") apparently succeeded.");
                }
                catch (Exception ex) {
                    mod.handleException(ex);
                }
            }
            else {
                //  Treat the URI literally as a file.
                System.out.println(fName + "This URI " + loggedURI + " looks like a file URL");

                String filename = null;
                int fSlash = fileURI.lastIndexOf((int)'/');
                if (fSlash <= 0)
                    filename = fileURI;
                else
                    filename = fileURI.substring(fSlash + 1);

                ObjectId fid = new ObjectId("");
                ObjectId serverId = null;
                ObjectId rid = null;

                if (fileURI.startsWith("cmap://")) {
                    //
                    // If this is a cmap URL file reference then we pull it
                    // out as needed.
                    //
                    int prefixLen = "cmap://".length();
                    int slash = fileURI.indexOf( '/', prefixLen);
                    //
                    //  The serverId for this kind of reference is taken
                    //  from the URL itself.
                    //
                    serverId = new ObjectId(fileURI.substring(prefixLen, slash));
                    rid = new ObjectId(fileURI.substring( slash + 1 ));
                }
                else {
                    rid = new ObjectId(fileURI);
                    fid = ResourceService.EXTERNAL_FOLDER_ID;
                    try {
                        serverId = ServerList.getServerList().getLocalServerId();
                    } catch( Exception ex ) { ex.printStackTrace(); }
                }
                try {
                    ff.openResource(filename, serverId, fid, rid, (CoreWnd)null);
                } catch (Exception ex) {
                    mod.handleException(ex);
                }
            }
            //  End of handling an open file request
        } //  End run()
    } //  End FileOpenHandler class
    
    //-----
    //  OS notification of a file open
    public void handleOpenFile(String path) {
        BasicMod._handledOpenFile = true;
        System.out.println("Just received a cmap: request.  So setting _handledOpenFile to true.");
        
        //  Start the thread to handle the file.
        FileOpenThread foh = new FileOpenThread(this, path);
        foh.start();
    }
//  End OSFileHandler methods---

    //-----
    //  OSFileListener notification of a file open
    public void handlePrintFile(String path) {
        handleOpenFile(path);
    }
    //---- End OSFileHandler methods ----

    public void handleException(Exception ex) {
        new FolderFetcher(_core, BasicMod._thisModule);

        try {
            FolderFetcher.showException("Error", "Unable to open resource.", ex, false, true, null);
        } catch (Exception ex1) {
            ex1.printStackTrace();
        }
    }
//  handleException()

    //-----
    //-----
    public void handleCMapWebSite(MenuItemChosenEvt evt) {
        String url = null;
        try {
            url = _i18N.getString("Help_CMapWebSite_URL");
        } catch (Exception e) {}

        //  Fall back to the default web site URL.
        if (url == null) {
            System.out.println("***>>> CMapWebSite URL in resource file is invalid using default.");
            url = "http://site.example/";
        }

        System.out.println("***>>> Show CMapWebSite URL: " + url);
        try {
            //  Post an event to show the web site in a window.
            ShowResourceInWnd_URL_ResInfoEvt dsEvt = new ShowResourceInWnd_URL_ResInfoEvt(this);
            dsEvt.url = new URL(url);
            dsEvt.resInfo = new ResourceInfo(
                    "CMapWebSite", //  Resource Name
                    "CMapTools Web Site",  //  Resource Description
                    "ExampleOrg", //  Resource Maker
                    "ExampleOrg", //  Resource Creator
                    new MIMEType("x-unknown", "x-unknown")  //  Resource MIMEType
                );

            _core.postModuleEvt(dsEvt);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
//  End handleCMapWebSite()

    //-----
    //-----
    public void handleCMapSupportWebSite(MenuItemChosenEvt evt) {
        String url = null;
        try {
            url = _i18N.getString("Help_CMapSupportWebSite_URL");
        } catch (Exception e) {}

        if (url == null) {
            System.out.println("***>>> CMapSuppportWebSite URL not found.");
            return;
        }

        System.out.println("***>>> Show CMapSupportWebSite URL: " + url);
        try {
            //  Post an event to show the web site in a window.
            ShowResourceInWnd_URL_ResInfoEvt dsEvt = new ShowResourceInWnd_URL_ResInfoEvt(this);
            dsEvt.url = new URL(url);
            dsEvt.resInfo = new ResourceInfo(
                    "CMapWebSite", //  Resource Name
                    "CMapTools Web Site",  //  Resource Description
                    "ExampleOrg", //  Resource Maker
                    "ExampleOrg", //  Resource Creator
                    new MIMEType("x-unknown", "x-unknown")  //  Resource MIMEType
                );

            _core.postModuleEvt(dsEvt);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
//  End handleCMapSupportWebSite()

    //-----
    //-----
    public void handleCMapLearnWebSite(MenuItemChosenEvt evt) {
        String url = null;
        try {
            url = _i18N.getString("Help_CMapLearnWebSite_URL");
        } catch (Exception e) {}

        if (url == null) {
            System.out.println("***>>> CMapLearnWebSite URL not found.");
            return;
        }

        System.out.println("***>>> Show CMapLearnWebSite URL: " + url);
        try {
            //  Post an event to show the web site in a window.
            ShowResourceInWnd_URL_ResInfoEvt dsEvt = new ShowResourceInWnd_URL_ResInfoEvt(this);
            dsEvt.url = new URL(url);
            dsEvt.resInfo = new ResourceInfo(
                    "CMapWebSite", //  Resource Name
                    "CMapTools Web Site",  //  Resource Description
                    "ExampleOrg", //  Resource Maker
                    "ExampleOrg", //  Resource Creator
                    new MIMEType("x-unknown", "x-unknown")  //  Resource MIMEType
                );

            _core.postModuleEvt(dsEvt);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
    }
//  End handleCMapLearnWebSite()

    public void HideWindow(MenuItemChosenEvt evt) {
        if (evt.menuContainer instanceof CoreWnd)
            ((CoreWnd)evt.menuContainer).setVisible(false);
    }

    /********************************
    ****         Members
    ********************************/
    protected Hashtable _openWnds = new Hashtable(11);
    protected int _numWndsOpened = 0;
    protected WndEvt _lastEvt = null;
    protected static CoreWnd _activeWnd;

    
    //-----
    //  Listens for file open requests.
    protected OSFileListener _fileOpenListener = null;
    
    //  Internationalization
    private static I18N _i18N;  // Our resources for internationalization
    private static CMapSettings _cmapSettings;
    private static Module _thisModule;
    
    //-----
    //  Keep the Window menu in sync with the open windows.
    public synchronized void hndlWndEvts(WndEvt evt) 
    {
        final String fName = "BasicMod::hndlWndEvts: ";
        
        //  Filter duplicate events
        if (_lastEvt != null && _lastEvt == evt) {
            return;
        }
        else
            _lastEvt = evt;

        if (evt instanceof WndClosingEvt || evt instanceof WndHiddenEvt) 
        {
            _lastEvt = null;
            
            //  If we did not put this window in our list
            //  then we will do nothing.
            String wndName = (String)_openWnds.get(evt._coreWnd);
            
            if (wndName == null)
                return;
            else
                _openWnds.remove(evt._coreWnd);
            
            try {
                _core.unregisterForApplicationMenuItemEvt(
                    this, 
                    "Window/" + wndName, 
                    new MenuItemChosenEvt(),
                    this,
                    "hndlWndMenuItemEvt");
            } catch (Exception e) {
                System.out.println("stack trace in BasicMod::hndlWndEvts");
                e.printStackTrace();
            }
            
            try {
                _core.removeApplicationMenuItem(this, "Window/" + wndName);
            } catch (Exception e) {
                System.out.println("stack trace in BasicMod::hndlWndEvts");
                e.printStackTrace();
            }
            
            //  If only help or search windows are still open, then
            //  we will terminate as if all were closed.
            boolean bTerminate = checkOpenedWindows();
            if (bTerminate) {
                try {
                    _core.terminate();
                } catch (Exception e) {
                    System.out.println("stack trace in BasicMod::hndlWndEvts");
                    e.printStackTrace();
                }
            }
            else {
                System.out.println(fName + "Not exiting because there are still apparently windows opened.");
                System.out.println(fName + "Here is what we have in our table of opened windows.");
                System.out.println(fName + "==================================");
                Enumeration accEnumeration = _openWnds.keys();
                while (accEnumeration.hasMoreElements()) {
                    Object ent = accEnumeration.nextElement();
                    System.out.println("    " + ent.getClass().getName());
                }
                System.out.println(fName + "==================================");
            }
        } 
        else if (evt instanceof WndTitleChangedEvt) 
        {
            //  Check if we have a window we are listening too and remove the
            //  old title menuItem and reset the new one or place the new one on the menu.
            String oldTitle = (String)_openWnds.get(evt._coreWnd);
            if (oldTitle != null) 
            {
                //  Remove the old wnd.
                _openWnds.remove(evt._coreWnd);
                //  Remove the name from the window list.
                try {
                    _core.unregisterForApplicationMenuItemEvt(
                        this,
                        "Window/" + oldTitle,
                        new MenuItemChosenEvt(),
                        this,
                        "hndlWndMenuItemEvt");
                } catch (Exception e) {
                    System.out.println("stack trace in BasicMod::hndlWndEvts");
                    e.printStackTrace();
                }
                //  Remove the menuItem.
                try {
                    _core.removeApplicationMenuItem(this, "Window/" + oldTitle);
                } catch (Exception e) {
                    System.out.println("stack trace in BasicMod::hndlWndEvts");
                    e.printStackTrace();
                }
            }
            
            String title = evt._coreWnd.getTitle();
            if (title != null && title.length() > 0) 
            {
                //  Replace illegal characters
                if (title.indexOf('/') != -1)
                    title = title.replace('/', ' ');
                
                //  Come up with unique window menu item name
                int id = 2;
                while (_openWnds.contains(title)) {
                    title = evt._coreWnd.getTitle() + " (" + id + ")";
                    id++;
                }
                
                _numWndsOpened++;
                _openWnds.put(evt._coreWnd, title);
                
                //  Build the Window menu item parameters.
                MenuItemParams menuItemParams = 
                    new MenuItemParams(
                        title,
                        Integer.parseInt(
                            _i18N.getString("Window_1_Separator_Order")) +_numWndsOpened);
                try {
                    _core.addApplicationMenuItem(this, "Window/" + title, menuItemParams);
                    _core.registerForApplicationMenuItemEvt(
                        this,
                        "Window/" + title,
                        new MenuItemChosenEvt(),
                        this,
                        "hndlWndMenuItemEvt",
                        17);
                    
                } catch (Exception e) {
                    System.out.println("stack trace in BasicMod::hndlWndEvts");
                    e.printStackTrace();
                }
            }
        } 
        else if (evt instanceof WndOpenedEvt || evt instanceof WndShownEvt) 
        {
            //  If the file open listener has not been started yet then
            //  start it once a window has opened.
            if (_fileOpenListener != null && evt instanceof WndOpenedEvt &&
                !_fileOpenListener.isListening() && !_fileOpenListener.isAlive()) {
                System.out.println("++++ BasicMod: Starting file open listener. ++++");
                _fileOpenListener.start();
            }
            
            //  If we are already listening to this window then do nothing,
            //  since a window may send both wndshown and wndopened events.
            if (_openWnds.containsKey(evt._coreWnd)) 
                return;
            
            //  Get the title of this window so we can
            //  add it to our open window cache - and
            //  put it on the menu.

            String title = evt._coreWnd.getTitle();
            if (title != null && title.length() > 0) 
            {
                //  Replace illegal characters
                if (title.indexOf('/') != -1)
                    title = title.replace('/', ' ');
                
                //  Come up with unique window menu item name
                int id = 2;
                while (_openWnds.contains(title)) {
                    title = evt._coreWnd.getTitle() + " (" + id + ")";
                id++;
                }
                
                _numWndsOpened++;
                _openWnds.put(evt._coreWnd, title);
                
                //  Build the Window menu item parameters.
                MenuItemParams menuItemParams = 
                    new MenuItemParams(
                        title,
                        Integer.parseInt(
                            _i18N.getString("Window_1_Separator_Order")) +
                        _numWndsOpened);
                try {
                    _core.addApplicationMenuItem(this, "Window/" + title, menuItemParams);
                    _core.registerForApplicationMenuItemEvt(
                        this,
                        "Window/" + title,
                        new MenuItemChosenEvt(),
                        this,
                        "hndlWndMenuItemEvt",
                        17);
                    
                } catch (Exception e) {
                    System.out.println("stack trace in BasicMod::hndlWndEvts");
                    e.printStackTrace();
                }
            }
        } else if (evt instanceof WndActivatedEvt)
            _activeWnd = evt._coreWnd;
    }
//  End hndlWndEvts()

    //-----
    //  Bring the window chosen from the Window menu to the front.
    public void hndlWndMenuItemEvt(MenuItemChosenEvt evt) {
        if (evt.menuContainer instanceof CoreWnd) {
            //  Compare the chosen menu item with the menu names of the
            //  open windows.  If we find a match then that is the window
            //  we need to show.
            
            Enumeration openWndEnum = _openWnds.keys();
            CoreWnd wnd;
            String projName;
            while (openWndEnum.hasMoreElements()) {
                wnd = (CoreWnd)openWndEnum.nextElement();
                projName = (String)_openWnds.get(wnd);
                if (evt.menuSpec.endsWith(projName)) {
                    ((CoreWnd)wnd).toFront();
                    break;
                }
            }
        }
    }
//  End hndlWndMenuItemEvt()

    //-----
    //  Added so that we can tell whether we should open a new empty map or not.
    public void hndlCMapSavedEvt(CMapMapSavedEvt evt) {
        if (evt._xcp == null) {
            _cmapSettings = (CMapSettings)_core.getAppSettings();
            _cmapSettings.put(SAVED_ONE_MAP, "Yes");
        }
    }
//  End hndlCMapSavedEvt()

    //-----
    //  Open a new empty map
    public synchronized void hndlViewNodeSelectedEvt(ViewNodeSelectedEvt evt) {
        if (bOpenedEmptyMapAlready)
            return;

        bOpenedEmptyMapAlready = true;
        
        try {
            _core.unregisterForModuleEvt(
                new ViewNodeSelectedEvt(),
                (Module)this,
                "hndlViewNodeSelectedEvt");
        } catch (Exception e) {
            e.printStackTrace();
        }

        //  Pause briefly here to allow the create file open listener to be executed
        //  if necessary.
        try {
            Thread.sleep(2000);
        } catch (Exception e) {}

        //  If we handled an open file request, then there is no need to open a
        //  New Map.
        if (_handledOpenFile)
            return;

        MenuItemChosenEvt menuEvt =
            new MenuItemChosenEvt("File/NewMap", (Object)evt._folderBrowserWnd);
        try {
            _core.postWndMenuItemEvt(
                evt._folderBrowserWnd,
                "File/NewMap",
                menuEvt);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
//  End hndlViewNodeSelectedEvt()

    //-----
    //  Static access to the account/password table and dialog.
    //-----
    private static Vector _staticAccountPasswordTable = new Vector();

    public static void addStaticAccountPassword(AccountPassword ap) {
        final String fName = "BasicMod::addStaticAccountPassword: ";

        if (ap == null)
            throw new java.lang.NullPointerException("ap");
        if (ap._account == null)
            throw new java.lang.NullPointerException("ap._account");
        if (ap._password == null)
            throw new java.lang.NullPointerException("ap._password");

        if (!_staticAccountPasswordTable.contains(ap)) {
            _staticAccountPasswordTable.addElement(ap);
        }
    }
//  End addAccountPassword()

    //-----
    //-----
    public static Vector getStaticAccountPasswordTable() {
        return _staticAccountPasswordTable;
    }
//  End getStaticAccountPasswordTable()

    //-----
    //-----
    public static AccountPassword promptForAccountPassword() {
        return promptForAccountPassword(null, null, null, null, false);
    } //  End promptForAccountPassword() that takes no parameters.

    //-----
    //-----
    public static AccountPassword promptForAccountPassword(
        ACLXcpHelper aclXcpHelper, 
        ObjectId rid, 
        ObjectId fid, 
        String serverName, 
        boolean retryAP) {
        String userMsg = null;
        
        //  If this is a retry, then we should put up a warning box offering a
        //  retry or cancel option.
        if (retryAP) {
            initI18N();
            
            String tryAgainStr = _i18N.getString("tryAgain");
            String cancelStr = _i18N.getString("cancel");
            String choices[] = {tryAgainStr, cancelStr};
            
            //  Bring up the warning message dialog.
            CoreProgressDialog.setEnableDelayedDialogs(false);
            int result = CoreOptionPane.showMessage(
                _activeWnd,
                _i18N.getString("accessDeniedTitle"),
                _i18N.getString("accessDeniedText"),
                choices,
                choices[0],
                JOptionPane.ERROR_MESSAGE);
            CoreProgressDialog.setEnableDelayedDialogs(true);
            
            //  If the result of the dialog is that they canceled, then we
            //  return null.
            if (result != JOptionPane.OK_OPTION)
                return null;
        }
        
        //  There are times when we may not want to prompt the user for an ap.
        if (aclXcpHelper != null) {
            if (!aclXcpHelper._promptUser)
                return null;
            userMsg = aclXcpHelper.getUserMessage(rid, fid, serverName);
        }
        
        //  Bring up the ap dialog so we can get the account and password from
        //  the user.  We'll use the active wnd as the parent.
        CoreWnd parent = _activeWnd;
        
        AccountPasswordDialog apd =
            new AccountPasswordDialog(
                userMsg,
                parent,
                _core,
                _thisModule,
                UserInfo.getUserInfo(_cmapSettings),
                rid,
                fid);
        if (aclXcpHelper != null) {
            String account = aclXcpHelper.getDefaultAccount();
            if (account != null)
                apd.setAccount(account);
        }
        
        //  If the Forgot Password button needs to be visible, then we will make it so.
        if (rid != null &&
            _cmapSettings.get("cloud.server.id") != null &&
            rid.equals(new ObjectId((String)_cmapSettings.get("cloud.server.id"))))
            apd.setForgotPasswordButtonVisible(true);
        
        apd.centerOnScreen();
        CoreProgressDialog.setEnableDelayedDialogs(false);
        APDRunnable b1 = new APDRunnable(apd);
        try { javax.swing.SwingUtilities.invokeAndWait(b1); }
        catch (Exception ex) { ex.printStackTrace(); }
        CoreProgressDialog.setEnableDelayedDialogs(true);
        return b1._ap;
    }
//  promptForAccountPassword()

    //-----
    //  This method checks the table of open windows to see if any are still open.
    //  The only ones that can be open are:  Help or Search
    private boolean checkOpenedWindows() {
        //  If we only have one window in the table, and it is the Help Window
        //  then we return true.
        if (_openWnds.size() == 1) {
            Enumeration openEnumeration = _openWnds.keys();
            CoreWnd coreWnd = (CoreWnd)((CoreWnd)openEnumeration.nextElement());
            
            String wndType = coreWnd.getContainerType();
            if (wndType.equals("HelpWnd"))
                return true;
        }
        
        //  Okay at this point, we should go through the windows and make
        //  sure they are all either search windows or help windows.
        //  If we find any that aren't then return false.
        Enumeration openEnumeration = _openWnds.keys();
        CoreWnd coreWnd = null;
        while (openEnumeration.hasMoreElements()) {
            coreWnd = (CoreWnd)openEnumeration.nextElement();
            
            String wndType = coreWnd.getContainerType();
            if (!wndType.equals("SearchWnd") && !wndType.equals("HelpWnd"))
                return false;
        }
        
        //  If we made it here, then all the windows are either Help or Search windows.
        return true;
    }
//  End checkOpenedWindows()

    //-----
    //-----
    private static class APDRunnable implements Runnable {
        //  Fields
        private AccountPasswordDialog _apd;
        public AccountPassword _ap;
        
        //  Constructor
        public APDRunnable(AccountPasswordDialog apd) {
            _apd = apd;
        }
        
        //-----
        //-----
        public void run() {
            //  Show the dialog.
            int result = _apd.showDlg();
            AccountPasswordDialog apd = _apd;
            
            //  If they selected the okay button then there will be account/password values,
            //  otherwise we will return null.
            if (result == 1)
                _ap = _apd.getAccountPassword();
            else
                _ap = null;
        } //  End of run()
    } //  End of APDRunnable class
    
    //-----
    //-----
    public static void setActiveCoreWnd(CoreWnd wnd) {
        _activeWnd = wnd;
    }
//  End setActiveCoreWnd
    
    //-----
    //-----
    public static CoreWnd getActiveCoreWnd() {
        return _activeWnd;
    }
//  End getActiveCoreWnd()

    //-----
    //-----
    static {
        //-----
        //  Use the look and feel of the operating system, falling back to the
        //  cross platform one.
        try {
            UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
        }
        catch (Exception ex) {
            try {
                UIManager.setLookAndFeel(UIManager.getCrossPlatformLookAndFeelClassName());
            }
            catch (Exception e1) {
                e1.printStackTrace();
            }
        }
        
        //-----
        //  Set the default ssl socketfactory and hostname verifier prior to contacting any https:
        //  servers.
        CMapSettings cmapSettings = CMapSettings.getCMapSettings();
        
        javax.net.ssl.SSLSocketFactory socketFactory = (javax.net.ssl.SSLSocketFactory)new CustomSSLSocketFactory();
        
        //  If the PKIParams are valid, then attempt to create an authentication socket factory.
        PKIParams pkiParams = PKIParams.getPKIParams(cmapSettings);
        if (pkiParams != null) {
            try {
                socketFactory = (javax.net.ssl.SSLSocketFactory)new AuthenticatedSocketFactory(pkiParams);
            }
            catch (Exception ex) {
                //  Set a flag so that the user will be prompted to set the PKI params
                //  once initialization has completed.
                _pkiConfigProblem = true;
                ex.printStackTrace();
            }
        }
        
        try {
            HttpsURLConnection.setDefaultSSLSocketFactory(socketFactory);
            HttpsURLConnection.setDefaultHostnameVerifier(new CustomHostnameVerifier());
        }
        catch (Exception ex) {
            ex.printStackTrace();
        }

        //-----
        LocaleList.init( cmapSettings.getWorkingDirectory() );

        //-----
        //  Cache the local server id in the working directory so that every
        //  CmapTools launched from it uses the same server.id, unless
        //  -DdisableLocalServerIdCaching=true is given.
        boolean r = !Boolean.getBoolean( "disableLocalServerIdCaching" );
        if( r ) {
            File localServerIdCacheFile = new File( cmapSettings.getWorkingDirectory() + File.separator + "localserverid.cache" );
            String localServerId = null;

            if( localServerIdCacheFile.exists() ) {
                BufferedReader r2 = null;
                try {
                    r2 = new BufferedReader( new FileReader( localServerIdCacheFile ) );
                    localServerId = r2.readLine();
                }
                catch( Exception ex ) { ex.printStackTrace(); }
                finally {
                    try { if( r2 != null ) r2.close(); }
                    catch( IOException ioExc ) { ioExc.printStackTrace(); }
                }
            }

            if( localServerId == null ) {
                localServerId = new ObjectId( (String)cmapSettings.get( "server.id" ) ).toString();
                BufferedWriter w = null;
                try {
                    w = new BufferedWriter( new FileWriter( localServerIdCacheFile ) );
                    w.write( localServerId );
                    w.write( '\n' );
                    w.flush();
                }
                catch( Exception ex ) { ex.printStackTrace(); }
                finally {
                    try { if( w != null ) w.close(); }
                    catch( IOException ioExc ) { }
                }
            }

            if(
                (cmapSettings.get( "server.id" ) == null) ||
                (!((String)cmapSettings.get( "server.id" )).equals( localServerId )) ) {
                cmapSettings.put( "server.id", localServerId );
            }
        }
    }
//  End static initializer

    //-----
    //  Set once a file open request has been received.
    public static boolean _handledOpenFile = false;
}
//  End BasicMod.java
