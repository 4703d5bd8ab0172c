package nlk.history;

import core.base.Core;
import core.base.CoreWnd;
import core.base.Module;
import core.event.WndActivatedEvt;
import core.event.WndClosedEvt;
import core.event.WndCreatedEvt;
import core.util.I18N;

import java.util.Hashtable;
import java.util.Vector;

import nlk.base.ResourceInfo;
import nlk.event.resourceViewerFactory.ResourceWndShownEvt;
import nlk.resourceViewers.ResourceWnd;

/**
 * Overview of Context Modules.
 *
 * Manages Context releated source - the Context and its members 
 * and the GoMenu and NavigationBar.
 */

public class HistoryMod implements Module {

	/**
	 * The HistoryMod manages all modules
	 * that use context information including
	 * the Context, NavigationBar and GoMenu.
	 */
	public HistoryMod() {
		// trivial, do almost nothing here. _Core's not avail. yet.
		_moduleInfo = "Resource Toolbar";
		_version = "$" + "Revision: 1.16 $";
		_description = "Allows each media window to have a toolbar.";
		_authorEmailAddress = "maintainer@mail.example";

		_thisModule = this;
	}
 
	/**
	 * Collections are created here, not in the constructor, because Core is unavailable until this
	 * call.
	 */
	public void initialize(Core _core) throws Exception {
		if (_core == null){ throw new NullPointerException("core"); }
 
		// save the _core reference:
		this._core = _core;
		_i18n = new I18N(this);
 
		// Initialize globals
		_coreWnd2contextObject = new Hashtable(25, 0.5f);
		// _goMenuIds, _goMenuItems and _goMenuWindows are parallel lists. The same index refers to
		// one resource in all three.
		_goMenuIds = new Vector(25, 10);
		_goMenuItems = new Vector(25, 10);
		_goMenuWindows = new Vector(25, 10);
		_windowOpener = new WindowOpener(_thisModule);
	}
 
	public String getName() {
		return _moduleInfo;
	}

	public String getVersion() {
		return _version;
	}

	public String getDescription() {
		return _description;
	}

	public void registerDSTypes() throws Exception {
		// Context strictly temp
	}

	public void registerPopupTypes() throws Exception {
		// No Popup Types for this module
	}

	public void addMenus() throws Exception {
		//No Menus
	}

	public void addEvtHandlers() throws Exception {
		_core.registerForWndEvt(_thisModule, "CMapWnd", new WndCreatedEvt(), _thisModule, "addToolBarToWindow", 17);
		_core.registerForWndEvt(_thisModule, "ResWnd", new WndCreatedEvt(), _thisModule, "addToolBarToWindow", 17);
		_core.registerForWndEvt(_thisModule, "GenericResWnd", new WndCreatedEvt(), _thisModule, "addToolBarToWindow", 17);

		_core.registerForModuleEvt(_thisModule, new ResourceWndShownEvt(), _thisModule, "addWindowIntoContext", 17);



		_core.registerForWndEvt(_thisModule, "CMapWnd", new WndActivatedEvt(), _thisModule, "moveInContext", 17);
		_core.registerForWndEvt(_thisModule, "ResWnd", new WndActivatedEvt(), _thisModule, "moveInContext", 17);
		_core.registerForWndEvt(_thisModule, "GenericResWnd", new WndActivatedEvt(), _thisModule, "moveInContext", 17);

		_core.registerForWndEvt(_thisModule, "CMapWnd", new WndClosedEvt(), _thisModule,
								"windowClosed", 17);
		_core.registerForWndEvt(_thisModule, "ResWnd", new WndClosedEvt(), _thisModule,
								"windowClosed", 17);
		_core.registerForWndEvt(_thisModule, "GenericResWnd", new WndClosedEvt(), _thisModule,
								"windowClosed", 17);

	}

	public void addDSInstances() throws Exception {
		// No DS Instances
	}

	public void getFromCore() throws Exception {
		// don't need anything from core
	}

	public void initCompleted() {
		// nothing to do
	}

	public boolean okToTerminate() {
		return true;
	}

	public void preliminaryCleanup() throws Exception {
		// context is left untouched here
	}

	public void finalCleanup() {
		// Worker module has nothing to do.
	}

	public String getAuthorAddress() {
		return _authorEmailAddress;
	}
    
	public void addToolBarToWindow(WndCreatedEvt e){
		CoreWnd coreWnd = e._coreWnd;
		// Only ResourceWnd windows get a navigation bar. Others are ignored.
		if (!(coreWnd instanceof ResourceWnd)) return;

		NavigationBar navBar = new NavigationBar(this, coreWnd);

		_wndToNavBarHt.put(coreWnd, navBar);		
	}
    
	public void addWindowIntoContext(ResourceWndShownEvt e) {
		ResourceWnd resWnd = e.resWnd;
        
		ResourceInfo resInfo = e.resInfo;
		if (resInfo == null || resWnd == null) return;
		resInfo.getTrans("SAVED_ONCE");

		// Resources without a cached server id never enter the context or the Go lists.
		if (resInfo.getCachedServerId() == null) {
		 /* resources without a cached server id are kept out of the context */
		 return;
		}

		ContextObject contextObject = new ContextObject(resInfo);
		if (resWnd != null)_coreWnd2contextObject.put(resWnd, contextObject);
		// One Go entry is kept per resource id. A repeat refreshes the info and the window at the
		// existing index.
		if (!_goMenuIds.contains(resInfo.getResourceId())) {
			_goMenuIds.addElement(resInfo.getResourceId());
		    _goMenuItems.addElement(resInfo);
			_goMenuWindows.addElement(resWnd);		
		} else {
			int ind = _goMenuIds.indexOf(resInfo.getResourceId());
			_goMenuItems.setElementAt(resInfo, ind);
			_goMenuWindows.setElementAt(resWnd, ind);
	  	}		

		// Context.forwardIn handles matches against the current, previous or next entries itself.
		_context.forwardIn(contextObject);
	}

	public void moveInContext(WndActivatedEvt e) {
		CoreWnd coreWnd = e._coreWnd;

		ContextObject contextObject = (ContextObject)_coreWnd2contextObject.get(coreWnd);
		if (_context == null || contextObject == null) return;

		ResourceInfo resInfo = contextObject.getResourceInfo();

		// refresh the Go menu entry
		if (_goMenuIds.contains(resInfo.getResourceId())) {
			int ind = _goMenuIds.indexOf(resInfo.getResourceId());
			// The entry is updated only when this window differs from the one already recorded for
			// the id.
			if (_goMenuWindows.elementAt(ind) != coreWnd) {
				_goMenuItems.setElementAt(resInfo, ind);
				_goMenuWindows.setElementAt(coreWnd, ind);
			}
		}

		// Jump only when the activated window isn't already current, to avoid a redundant touch.
		if (!((ContextObject)_context.current()).getId().equals(resInfo.getResourceId())) {
			// lastIndexOf compares with equals, which for this class is identity. A -1 result is
			// rejected by jumpIn.
			_context.jumpIn(_context.lastIndexOf(contextObject));
		}
	}

  
	public void windowClosed(WndClosedEvt e) {
		CoreWnd coreWnd = e._coreWnd;
		if (coreWnd == null) {
			System.out.println("|||||||||||||||");
			System.out.println("||||||||||||||| NULL coreWnd in HistoryMod.windowClosed()");
			System.out.println("|||||||||||||||");
			return;
		}
		
		// dispose of the window's navigation bar
		NavigationBar navBar = (NavigationBar)_wndToNavBarHt.get(coreWnd);
		if (navBar != null) {
			_wndToNavBarHt.remove(coreWnd);
			navBar.dispose();
		}		

		System.out.println("***> HistoryMod handling Window Closed Event: " + coreWnd);

		// remove entries from the context and Go menu and rearrange
		ContextObject contextObject = (ContextObject)_coreWnd2contextObject.get(coreWnd);
		if (contextObject == null) return;
		ResourceInfo resInfo = contextObject.getResourceInfo();
		Object trans = resInfo.getTrans("SAVED_ONCE");

		_coreWnd2contextObject.remove(coreWnd);

		// A missing or non-Integer value counts as never saved.
		int saved_once = 0;
		if (trans != null && trans instanceof Integer) {
			saved_once = ((Integer)trans).intValue();
		}

		int ind = _goMenuIds.indexOf(resInfo.getResourceId());

		// Unsaved resources are removed from all three parallel lists and from the context. The
		// bounds checks tolerate the lists being shorter, for example after "clear Go".
		if (saved_once == 0) {
			 if (ind >= 0 && ind < _goMenuItems.size()) _goMenuItems.removeElementAt(ind);
			 if (ind >= 0 && ind < _goMenuWindows.size()) _goMenuWindows.removeElementAt(ind);
			 if (ind >= 0 && ind < _goMenuIds.size()) _goMenuIds.removeElementAt(ind);

			_context.forget(contextObject);
		} else if (ind >= 0 && ind < _goMenuWindows.size()) {
			// Saved resources keep their Go entry. Only the window slot is replaced by 0 to mark
			// it as closed.
			_goMenuWindows.setElementAt(new Integer(0), ind);
		}
	}

	
	/**
	 * Obtains context information from clone().
	 * And protects integrity of context.
	 * @return	A copy of the context
	 */
	public static Object getCurrentContextClone () {
		return _context.getContext();
	}

  // Private Members

	// Module Information
  private String  _moduleInfo;
  private String  _version;
  private String  _description;
  private String  _authorEmailAddress;
  private HistoryMod _thisModule;
	private Hashtable/*<CoreWnd,NavigationBar>*/ _wndToNavBarHt = new Hashtable();
  // Reference back into core
  protected Core _core;

	// Context
	protected static Context _context = new Context(25);
  	protected static Hashtable /*<Window, ContextObject>*/ _coreWnd2contextObject;
  	protected static Vector _goMenuIds;
  	protected static Vector _goMenuItems;
  	protected static Vector _goMenuWindows;
	protected WindowOpener _windowOpener;
	protected I18N _i18n;

  
}
