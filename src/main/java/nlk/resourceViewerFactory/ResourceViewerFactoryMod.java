/*
 * Lets other modules register a viewer for a MIME type and ask for a resource to be shown, either
 * embedded in a component or in its own window. Each request arrives as a Core event. The handler
 * works out which concrete event subtype it is, passes that subtype's fields to the shared
 * ResourceViewerFactory, and replies with a shown event that carries the result or the exception.
 * initialize must run before addEvtHandlers, because registration goes through the stored Core.
 * Folder browser activations are also recorded on the factory, so it knows the last active window
 * and its bounds.
 */
package nlk.resourceViewerFactory;

import core.base.Core;
import core.base.Module;
import core.event.WndActivatedEvt;
import core.event.WndEvt;

import javax.swing.JComponent;

import nlk.event.resourceViewerFactory.RegisterResourceViewerEvt;
import nlk.event.resourceViewerFactory.ResourceCompShownEvt;
import nlk.event.resourceViewerFactory.ResourceWndShownEvt;
import nlk.event.resourceViewerFactory.ShowResourceInComponentEvt;
import nlk.event.resourceViewerFactory.ShowResourceInComponent_ResReaderEvt;
import nlk.event.resourceViewerFactory.ShowResourceInComponent_Res_ResInfoEvt;
import nlk.event.resourceViewerFactory.ShowResourceInComponent_SID_PID_ResInfoEvt;
import nlk.event.resourceViewerFactory.ShowResourceInComponent_URL_MIMETypeEvt;
import nlk.event.resourceViewerFactory.ShowResourceInComponent_URL_ResInfoEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWindowEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_ResReaderEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_Res_ResInfoEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_SID_PID_ResInfoEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_URL_MIMETypeEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_URL_ResInfoEvt;
import nlk.exception.InvalidParameterXcp;
import nlk.resourceViewers.ResourceWnd;

/** This module maintains a list of viewers for particular MIME types and
 *  allows other modules to ask the factory to display a View for a particular resource. 
 *  The other modules post ShowResourceInWindowEvt to have the Factory make a view and show it in a Window.
 *  or ShowResourceInComponentEvt to have the Factory return a Component with a View of the resource.
 */
public class ResourceViewerFactoryMod      implements Module, RVFListener
{

  /** Set up this module for deployment in the application. */
  public void initialize(Core theCore) throws Exception
  { 
    // Stored here for addEvtHandlers, which calls through _core and would fail with a
    // NullPointerException if it ran before this method.
    _core = theCore; 
    // Publishes this instance through a static field; if more than one instance is initialized,
    // the last one overwrites the earlier ones.
    _this = this;
  }

  /** return this module */
  public static ResourceViewerFactoryMod getResourceViewerFactoryMod()
  {
    // Returns null until initialize has run on some instance.
    return _this;
  }

  /** Returns this module's name. */
  @Override
  public String getName()
  {
    return "Resource Viewer Factory Module";
  }

  public String getVersion()
  {
    return new String("$Revision: 1.34 $");
  }
  
  
  public String getDescription()
  {
    return "Allows viewers to register to display resouces with a specific MIMEType " +
           "and allows other modules to post events to have specific resources shown.";
  }
  
  public void registerDSTypes() throws Exception
  {
  }

  public void registerPopupTypes() throws Exception
  {
  }

  public void addMenus() throws Exception 
  { 
  }

  public void addEvtHandlers() throws Exception
  { 
    // All four registrations below use the same priority value.
    int pri = 18;
    // The handler names are passed as strings and match the public methods below exactly, so
    // renaming either side without the other breaks the link.
    _core.registerForModuleEvt(this,new RegisterResourceViewerEvt(),this,"HandleRegisterResourceViewer",pri);
    _core.registerForModuleEvt(this,new ShowResourceInComponentEvt(),this,"HandleShowResourceInComponent",pri);
    _core.registerForModuleEvt(this,new ShowResourceInWindowEvt(),this,"HandleShowResourceInWindow",pri);
    // Only WndActivatedEvt from windows registered as "FolderBrowserWnd" reach hndlWndEvts, so the
    // factory's last-window fields track folder browsers alone.
    _core.registerForWndEvt(this,"FolderBrowserWnd",new WndActivatedEvt(),this,"hndlWndEvts",pri);
  }

  public void addDSInstances() throws Exception {}
  public void getFromCore() throws Exception {}
  public void initCompleted() {} 
  public boolean okToTerminate() { return true; }
  public void preliminaryCleanup() throws Exception {}
  public void finalCleanup() {}
  public String getAuthorAddress() { return "devlist@project.example"; }

  /*-------------------------------------------------------*/
  protected Core  _core = null;
  /**
   * Built at construction time with this module passed in, so the factory exists before initialize
   * and before any handler runs.
   */
  public ResourceViewerFactory _RVF = new ResourceViewerFactory(this);
/**
 * Static handle set by initialize; stays null until then.
 */
public static ResourceViewerFactoryMod _this;
  
  public void HandleRegisterResourceViewer(RegisterResourceViewerEvt megaphone_)
  {
    // If either the MIME type or the viewer is null, a message is printed and the registration is
    // dropped; no reply or exception reaches the sender.
    if(null == megaphone_.mt || null == megaphone_.resViewer)
    {
      System.out.println(" A viewer tried to register with the RVF, but null parameters were passed");
    }
    else
    {
      _RVF.registerViewer(megaphone_.mt, megaphone_.resViewer);
    }
  }
  /**
   * Sends a reply whatever happens. If the event matches none of the five subtypes below, no
   * factory method is called and the reply carries a null component and no exception.
   */
  public void HandleShowResourceInComponent(ShowResourceInComponentEvt megaphone_)
  {
    // The reply is created up front so the branches and the catch block can all fill it in.
    ResourceCompShownEvt shownEvt = new ResourceCompShownEvt(this);
    JComponent comp = null;
    try
    {
      // dispatch on the concrete event subtype
      if(megaphone_ instanceof ShowResourceInComponent_Res_ResInfoEvt)
      {
        ShowResourceInComponent_Res_ResInfoEvt specificEvt =
          (ShowResourceInComponent_Res_ResInfoEvt)megaphone_;
        // resInfo is copied before the factory call, so the reply still identifies the resource if
        // that call throws.
        shownEvt.resInfo = specificEvt.resInfo;
        comp = _RVF.showResourceInComponent(specificEvt.resource, 
                                            specificEvt.resInfo, 
                                            specificEvt.viewHints, 
                                            specificEvt.progressReporter, 
                                            specificEvt.viewObjects);
      }
      else if(megaphone_ instanceof ShowResourceInComponent_SID_PID_ResInfoEvt)
      {
        ShowResourceInComponent_SID_PID_ResInfoEvt specificEvt =
          (ShowResourceInComponent_SID_PID_ResInfoEvt)megaphone_;
        shownEvt.resInfo = specificEvt.resInfo;
        // The server and project ids are handed to the factory, which takes care of locating the
        // resource from them.
        comp = _RVF.showResourceInComponent(specificEvt.serverId, 
                                            specificEvt.projectId,
                                            specificEvt.resInfo, 
                                            specificEvt.viewHints, 
                                            specificEvt.progressReporter, 
                                            specificEvt.viewObjects);
      }
      else if(megaphone_ instanceof ShowResourceInComponent_URL_MIMETypeEvt)
      {
        ShowResourceInComponent_URL_MIMETypeEvt specificEvt =
          (ShowResourceInComponent_URL_MIMETypeEvt)megaphone_;
        // This variant carries a URL and a MIME type but no resource info, so the reply's resInfo
        // stays unset.
        comp = _RVF.showResourceInComponent(specificEvt.url,
                                            specificEvt.mt,
                                            specificEvt.viewHints,
                                            specificEvt.progressReporter,
                                            specificEvt.viewObjects);
      }
      else if(megaphone_ instanceof ShowResourceInComponent_URL_ResInfoEvt)
      {
        ShowResourceInComponent_URL_ResInfoEvt specificEvt =
          (ShowResourceInComponent_URL_ResInfoEvt)megaphone_;
        shownEvt.resInfo = specificEvt.resInfo;
        comp = _RVF.showResourceInComponent(specificEvt.url,
                                            specificEvt.resInfo,
                                            specificEvt.viewHints,
                                            specificEvt.progressReporter,
                                            specificEvt.viewObjects);
      }
      else if(megaphone_ instanceof ShowResourceInComponent_ResReaderEvt)
      {
        ShowResourceInComponent_ResReaderEvt specificEvt =
          (ShowResourceInComponent_ResReaderEvt)megaphone_;
        // A null reader is reported through the reply's exception field rather than thrown, and
        // the component stays null.
        if(specificEvt.resReader == null)
          shownEvt._xcp = new InvalidParameterXcp("ResourceReader = null");
        else
        {
          // The reader is asked for its resource info before the factory call, which is why the
          // null check must come first.
          shownEvt.resInfo = specificEvt.resReader.getResourceInfo();
          comp = _RVF.showResourceInComponent(specificEvt.resReader, 
                                              specificEvt.viewHints, 
                                              specificEvt.progressReporter, 
                                              specificEvt.viewObjects);
        }
      }
    } 
    catch(Exception e)
    {
      // Any exception from the factory is printed and then put into the reply, so the sender finds
      // out about the failure from the reply instead of having it thrown.
      e.printStackTrace();
      shownEvt._xcp = e;
    }
    // Assigned after the try block, so the reply holds null whenever a branch failed or nothing
    // matched.
    shownEvt.component = comp;
    System.out.println("ResourceViewerFactoryMod sending reply event.");
    // This is the single reply point for every path through the method.
    megaphone_.reply(shownEvt);
  }
  
  /**
   * Follows the same pattern as HandleShowResourceInComponent, but it returns a ResourceWnd and
   * passes each event's _bSetVisible flag on to the factory. An unmatched subtype gets a reply
   * with a null window and no exception.
   */
  public void HandleShowResourceInWindow(ShowResourceInWindowEvt megaphone_)
  {
    ResourceWndShownEvt shownEvt = new ResourceWndShownEvt(this);
    ResourceWnd resWnd = null;
    try
    {
      // dispatch on the concrete event subtype
      if(megaphone_ instanceof ShowResourceInWnd_Res_ResInfoEvt)
      {
        ShowResourceInWnd_Res_ResInfoEvt specificEvt =
          (ShowResourceInWnd_Res_ResInfoEvt)megaphone_;
        shownEvt.resInfo = specificEvt.resInfo;
        // _bSetVisible is forwarded unchanged; whether the window is shown depends on what the
        // factory does with that flag.
        resWnd = _RVF.showResourceInWindow(specificEvt.resource, 
                                           specificEvt.resInfo, 
                                           specificEvt.viewHints, 
                                           specificEvt._bSetVisible, 
                                           specificEvt.progressReporter, 
                                           specificEvt.viewObjects);
      }
      else if(megaphone_ instanceof ShowResourceInWnd_SID_PID_ResInfoEvt)
      {
        ShowResourceInWnd_SID_PID_ResInfoEvt specificEvt =
          (ShowResourceInWnd_SID_PID_ResInfoEvt)megaphone_;
        shownEvt.resInfo = specificEvt.resInfo;
        resWnd = _RVF.showResourceInWindow(specificEvt.serverId, 
                                           specificEvt.projectId,
                                           specificEvt.resInfo, 
                                           specificEvt.viewHints, 
                                           specificEvt._bSetVisible, 
                                           specificEvt.progressReporter, 
                                           specificEvt.viewObjects);
      }
      else if(megaphone_ instanceof ShowResourceInWnd_URL_ResInfoEvt)
      {
        ShowResourceInWnd_URL_ResInfoEvt specificEvt =
          (ShowResourceInWnd_URL_ResInfoEvt)megaphone_;
        shownEvt.resInfo = specificEvt.resInfo;
        resWnd = _RVF.showResourceInWindow(specificEvt.url,
                                           specificEvt.resInfo,
                                           specificEvt.viewHints,
                                           specificEvt._bSetVisible, 
                                           specificEvt.progressReporter,
                                           specificEvt.viewObjects);
      }
      else if(megaphone_ instanceof ShowResourceInWnd_URL_MIMETypeEvt)
      {
        ShowResourceInWnd_URL_MIMETypeEvt specificEvt =
          (ShowResourceInWnd_URL_MIMETypeEvt)megaphone_;
        resWnd = _RVF.showResourceInWindow(specificEvt.url,
                                           specificEvt.mt,
                                           specificEvt.viewHints,
                                           specificEvt._bSetVisible, 
                                           specificEvt.progressReporter,
                                           specificEvt.viewObjects);
      }
      else if(megaphone_ instanceof ShowResourceInWnd_ResReaderEvt)
      {
        ShowResourceInWnd_ResReaderEvt specificEvt =
          (ShowResourceInWnd_ResReaderEvt)megaphone_;
        // A null reader becomes an InvalidParameterXcp in the reply, the same as in the component
        // handler.
        if(specificEvt.resReader == null)
          shownEvt._xcp = new InvalidParameterXcp("ResourceReader = null");
        else
        {
          // Resource info comes from the reader before the window is built, so the reply has it
          // even if building fails.
          shownEvt.resInfo = specificEvt.resReader.getResourceInfo();
          resWnd = _RVF.showResourceInWindow(specificEvt.resReader, 
                                             specificEvt.viewHints, 
                                             specificEvt._bSetVisible, 
                                             specificEvt.progressReporter, 
                                             specificEvt.viewObjects);
        }
      }
    } 
    catch(Exception e)
    {
      // Unlike the component handler, this one does not print the stack trace; the exception
      // reaches the sender only through the reply.
      shownEvt._xcp = e;
    }
    // Null if any branch failed or no subtype matched.
    shownEvt.resWnd = resWnd;
megaphone_.reply(shownEvt);
  }
  // remembers the last activated folder browser window and its bounds
public void hndlWndEvts(WndEvt megaphone_)
{
   // Each activation overwrites the previous value, so the factory only ever knows the most
   // recently activated folder browser.
   _RVF._lastActiveWnd = megaphone_._coreWnd;
// The bounds are read at the moment of activation; if the window is moved or resized afterwards,
// this field is not updated until the next activation event.
_RVF._lastActiveWndBounds = megaphone_._coreWnd.getBounds();
}
}
