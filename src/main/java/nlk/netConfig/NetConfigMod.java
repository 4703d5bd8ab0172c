/*
 * Module that sets up proxy handling and contributes a proxy settings panel to the profile panels.
 * The Core's call order matters. initialize stores the Core, getFromCore reads the application
 * settings and builds the ProxyManager from them, and initCompleted then posts the panel event
 * using those settings. initCompleted also fetches the ServerManager singleton. refreshAll and
 * proxyManager expose the two static managers, so they are only usable after those steps have run.
 */
package nlk.netConfig;

import core.base.Core;
import core.base.Module;
import core.util.EventSynchronizer;
import core.util.I18N;

import edu.uwf.net.proxy.ProxyManager;

import nlk.serverManager.ServerManager;
import nlk.util.CMapSettings;

public class NetConfigMod implements Module {
    
    private Core _core;
    private Module _thisModule = this;
    
    private String _authorAddress;
    private String _description;
    private String _version;
    private String _name = "Network Configuration Module";
    
    private CMapSettings _cmapSettings;
    private I18N _i18N;
    
    /**
     * Static, so every instance shares the same managers; proxyManager() returns null until
     * getFromCore has run.
     */
    private static ProxyManager _proxyManager;
    private static ServerManager _serverListManager;
    
    public NetConfigMod() {
        _authorAddress = "netconfig-dev@mapping.example";
        _description = "This module manages the advanced network settings for CmapTools.";
        _version = "1.0";
        _i18N = new I18N("nlk.netConfig.encodings.NetConfigMod");
    }
    
    
    public void addDSInstances() throws Exception {
    }
    
    public void addEvtHandlers() throws Exception {
    }
    
    public void addMenus() throws Exception {
    }
    
   
    public void finalCleanup() {
    }
    
    
    public String getAuthorAddress() {
        return _authorAddress;
    }
    
    
    public String getDescription() {
        return _description;
    }
    
    
    public void getFromCore() throws Exception {
        // The Core's settings must be CMapSettings; a null value stops startup with an exception,
        // before any ProxyManager is created.
        _cmapSettings = (CMapSettings)_core.getAppSettings();
        if(_cmapSettings==null) {
            throw new NullPointerException("CMapSettings");
        }
        
        _proxyManager = ProxyManager.init(_cmapSettings);
    }
    
    
    public String getName() {
        return _name;
    }
    
    
    public String getVersion() {
        return _version;
    }
    
    
    public void initCompleted() {
    	
    	// Add the proxy settings panel to the profile panels
    	nlk.event.profile.AddProfilePanelEvt addProfilePanelEvt = new nlk.event.profile.AddProfilePanelEvt(_thisModule,new ProxyPanel(_thisModule,_cmapSettings),_i18N.getString("proxyTabTtl"),0);
    	
    	try {
	    	// Posts the panel event and waits for exactly one AddProfilePanelRepEvt, using the
	    	// timeout and go arguments given here.
	    	EventSynchronizer evtSync = new EventSynchronizer(_core,_thisModule);
	    	evtSync.addEventToPost(addProfilePanelEvt);
	    	evtSync.addExpectedReplyEvent(new nlk.event.profile.AddProfilePanelRepEvt());
	    	evtSync.setNrExpectedReplies(1);
	    	evtSync.setTimeout(10);
	    	evtSync.go(0L,17);
	    	
	    	nlk.event.profile.AddProfilePanelRepEvt reply = (nlk.event.profile.AddProfilePanelRepEvt)evtSync.getReplyEvent();
	    	// A null reply is turned into an exception that the catch below prints, so startup
	    	// continues without the panel. An exception carried inside the reply is printed the
	    	// same way.
	    	if(reply==null) {
	    		throw new NullPointerException("AddProfilePanelRepEvt:ProxyPanel");
	    	}
	    	else if(reply._xcp!=null) {
	    		reply._xcp.printStackTrace();
	    	}
	    	
    	}
    	catch(Exception ex) {
    		ex.printStackTrace();
    	}
    	
    	// Obtain the ServerManager instance
    	try {
    		// A failure here is only printed and leaves the server manager unset, and refreshAll
    		// depends on this call having succeeded.
    		_serverListManager = ServerManager.getInstance();
    	}
    	catch(Exception ex) {
    		ex.printStackTrace();
    	}
    	
    }
    

    public void initialize(Core core) throws Exception {
        _core = core;
    }
    
    
    public boolean okToTerminate() {
        return true;
    }
    
    
    public void preliminaryCleanup() throws Exception {
    }
    
    
    public void registerDSTypes() throws Exception {
    }
    
    
    public void registerPopupTypes() throws Exception {
    }
    
    
    public void refreshAll() {
        // Forwards to the ServerManager singleton obtained in initCompleted.
        _serverListManager.refreshAll();
    }
    
    
    public ProxyManager proxyManager() {
        return _proxyManager;
    }
}
