package nlk.cmapSidePanel;

import core.base.Core;
import core.base.Module;
import core.event.WndActivatedEvt;
import core.event.WndClosingEvt;

import java.awt.Dimension;

import javax.swing.JComponent;
import javax.swing.JSplitPane;

import nlk.cmap.CMapWnd;
import nlk.event.cmapSidePanel.CMapSidePanelCreatedEvt;
import nlk.event.cmapSidePanel.CMapSidePanelDestroyedEvt;
import nlk.event.cmapSidePanel.CMapSidePanelEvt;

/**
 * WHAT: This Module initializes CMapSidePanel instances into every CMapWnd instance. <p>
 * It also manages some of the panel's Events. <p>
 * 
 * PROVIDES TO CMAPTOOLS: <p>
 * - The CMapSidePanelMod itself.
 * - CMAP SidePanelCreatedEvt <p>
 * - CMAP SidePanelDestroyedEvt <p>
 * 
 * REGISTERS WITH CMAPTOOLS TO RECEIVE: <p>
 * - WndActivatedEvt and WndClosingEvt of CMapWnd
 * 
 * OTHER MODULES: <p>
 * None
 */

public class CMapSidePanelMod implements Module
{

    /**
	 * Method part of interface <b>Module</b> which
	 * is invoked to initialize the module.
	 */
    public void initialize (Core core) throws Exception
    {
        // A null core is rejected here so the handlers fail at initialization rather than later
        // when posting events.
        if( core == null )
            throw new NullPointerException("core");
        _core = core;       
    }

    /**
	 * Method part of interface <b>Module</b> which
	 * is invoked to register Data Structure types. <p>
	 * For the time being there are no Data Structure's provided by this Module.
	 */
    public void registerDSTypes () throws Exception
    {
    }


    /**
	 * Method part of interface <b>Module</b> which
	 * is invoked to register new PopupItem types.
	 */
    public void registerPopupTypes () throws Exception
    {
    }


    /**
	 * Method part of interface <b>Module</b> which
	 * is invoked to add menus to the menu bar.
	 */
    public void addMenus () throws Exception
    {
    }


    /**
	 * Method part of interface <b>Module</b> which
	 * is invoked to add Event Handlers.
	 */
    public void addEvtHandlers () throws Exception
    {
        // The last argument of each registration is a number passed to the core along with the
        // handler; how the core uses it is decided there.
        _core.registerForWndEvt(this,"CMapWnd",new WndActivatedEvt(),this,"handleWndActivatedEvt",18);
        _core.registerForWndEvt(this,"CMapWnd",new WndClosingEvt(),this,"handleWndClosingEvt",5);
    }

    /**
	 * Method part of interface <b>Module</b> which
	 * is invoked to add Data Structure instances.
	 */
    public void addDSInstances () throws Exception
    {
    }


    /**
	 * Method part of interface <b>Module</b> which
	 * is invoked to allow the Module to get instances 
	 * from the Core before initCompleted is invoked.
	 */
    public void getFromCore () throws Exception
    {
    }

    /**
	 * Method part of interface <b>Module</b> which
	 * is invoked when initialization has been completed and
	 * all modules have received their data structure instances.
	 */
    public void initCompleted()
    {
    }


    /**
	 * Returns the name of the Module.
	 */
    public String getName ()
    {
        return "CMapSidePanelMod";
    }


    /**
	 * Returns the version of the Module.
	 */
    public String getVersion ()
    {
        return "1.0";
    }


    /**
	 * Returns a description of the Module.
	 */
    public String getDescription ()
    {
        return "This module controls the CMapSidePanel that was added to the CMapWnd";
    }


    /**
	 * Returns whether the Module is willing to be unloaded at this time.
	 */
    public boolean okToTerminate ()
    {
        return true;
    }


    /**
	 * Executed before termination of Module.
	 */
    public void preliminaryCleanup( )  throws Exception 
    {
    }


    /**
	 * Executed before termination of Module.
	 */
    public void finalCleanup ()
    {
    }


    /**
	 * Returns the e-mail address of the author of this module.
	 */
    public java.lang.String getAuthorAddress () { return "author@mail.example"; }


    /**
	 * Handler for WndActivatedEvt that sets up CMapSidePanel's
     * belonging to the window. <p>
	 */
    public void handleWndActivatedEvt (WndActivatedEvt evt)
    {
        // The handler was registered only for "CMapWnd" windows, which is why this cast holds.
        CMapWnd ownerWnd = (CMapWnd)evt._coreWnd; // Originating window.
            
        // A window that is already closing must not get a new side panel or a created event.
        if (ownerWnd.isClosed())
            return;

        // Activation happens many times for the same window, so the panel is created only on the
        // first activation and later ones do nothing.
        if(ownerWnd.getSidePanel() == null)
        {
            CMapSidePanel sidePanel = new CMapSidePanel(ownerWnd, this);
            ownerWnd.setSidePanel(sidePanel);

            JSplitPane chpCMapSplitPane = ownerWnd.getSplitPane();

            ((JComponent)chpCMapSplitPane.getLeftComponent()).setMinimumSize(new Dimension((int) (ownerWnd.getSize().width * 0.35),
                                                           ownerWnd.getSize().height));
            ((JComponent)chpCMapSplitPane.getLeftComponent()).setPreferredSize(new Dimension((int) (ownerWnd.getSize().width * 0.35),
                                                           ownerWnd.getSize().height));
            // A resize weight of 1 gives all extra space to the left component, so the side panel
            // keeps its width when the window grows.
            chpCMapSplitPane.setResizeWeight(1);
            chpCMapSplitPane.setContinuousLayout(true);
            

            try
            {
                // A failure to post the event is only printed; the panel stays attached to the
                // window either way.
                _core.postModuleEvt(new CMapSidePanelCreatedEvt(this,ownerWnd,sidePanel));
            } 
            catch(Exception e) { System.out.println("CMapSidePanelMod :: Exception while posting CMapSidePanelCreatedEvt.");}
            
        }
    }

	/**
	 * Handler for <b>WndClosingEvt</b> that handles an imminent
	 * window closing and posts a <b>CMapSidePanelDestroyedEvt</b> to the Modules.
	 */
	public void handleWndClosingEvt( WndClosingEvt evt )	
	{
  		CMapWnd ownerWnd = (CMapWnd)evt._coreWnd; // Originating Wnd
  		
  		// The destroyed event is posted only for windows that actually received a panel, which
  		// happens on their first activation.
  		if ((ownerWnd != null) && (ownerWnd.getSidePanel() != null))
    	{
        	try
          {
              _core.postModuleEvt(new CMapSidePanelDestroyedEvt(this,ownerWnd,(ownerWnd.getSidePanel())));
          } 
        	catch(Exception e) { System.out.println("CMapSidePanelMod :: Exception while posting CMapSidePanelDestroyedEvt.");}
  	  }
	}

    /**
	 * Posts an event to a particular module <b>only</b>,
	 * or to all modules when no module is given. <p>
	 */
	protected void postEventToModule( CMapSidePanelEvt evt, Module module )
	{
		try
		{
			// A null module means the event is broadcast to all modules instead of being sent to
			// just one.
			if( module != null )
				_core.postModuleEvtToModule( module, evt );
			else
				_core.postModuleEvt( evt );
		}
		catch (Exception e) { System.out.println("CMapSidePanelMod :: Exception while posting CMapSidePanelEvt to module."); }
	}

	private Core _core;

}
