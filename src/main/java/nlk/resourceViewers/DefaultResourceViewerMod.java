/*
 * Registers image, external-file and alias viewers with the viewer factory once the Core finishes
 * initializing, and adds Close and Find In Views items to generic resource windows. The Core is
 * expected to call initialize first, because it stores the Core and the I18N bundle that every
 * later step reads without null checks. Menu choices arrive in handleMenuItemChosenEvents. Close
 * destroys the window directly, while Find In Views and the toolbar button each start a daemon
 * thread running OpenContainingViewRunnable. That runnable posts two request events in turn: the
 * first asks for the resource's path to learn its project, and the second asks to show the
 * containing folder. It can report a failure with a dialog and a beep.
 */
package nlk.resourceViewers;

import core.base.Core;
import core.base.CoreFrame;
import core.base.CoreWnd;
import core.base.MenuItemParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import core.event.WndCreatedEvt;
import core.exception.InvalidParameterXcp;
import core.exception.NoReplyEvtXcp;
import core.util.CoreOptionPane;
import core.util.EventSynchronizer;
import core.util.I18N;
import core.util.SysUtils;

import java.awt.Container;
import java.awt.Dimension;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JToolBar;

import nlk.base.MIMEType;
import nlk.base.ResourceInfo;
import nlk.event.folderBrowser.ShowContainingFolderEvt;
import nlk.event.folderBrowser.ShowContainingFolderRepEvt;
import nlk.event.resourceManager.GetResourceInfoPathToResourceEvt;
import nlk.event.resourceManager.GetResourceInfoPathToResourceRepEvt;
import nlk.event.resourceViewerFactory.RegisterResourceViewerEvt;
import nlk.resourceViewers.aliasViewer.AliasViewer;
import nlk.resourceViewers.externalViewer.ExternalViewer;
import nlk.resourceViewers.imageViewer.ImageViewer;

/**
 * A module whose lifecycle methods the Core calls, plus two inner helpers, a runnable and a
 * toolbar button, that share the outer _core, _i18N and _thisMod.
 */
public class DefaultResourceViewerMod
implements Module
{
	/***********************************************************************
	* We save a pointer to the Core in this field in Initialize().
	***********************************************************************/
	protected Core _core;

	/***********************************************************************
	* For internationalization, we use an I18N object.
	***********************************************************************/
	protected I18N _i18N;

	/**********************************************************************
	* Save the pointer to the Core in _core.
	***********************************************************************/
	public void initialize(Core core)
	throws Exception
	{
		_core = core;
		// Every menu label, tooltip and dialog string below is read from this bundle, so it must
		// be loaded before addMenus or any button or dialog code runs.
		_i18N = new I18N("nlk.resourceViewers.encodings.ResourceViewers");
	}

	public String getName()
	{
		return "Default Resource Viewer Module";
	}

	public String getVersion()
	{
		return "$Revision: 1.27 $";
	}

	/***********************************************************************
	* Describes what this Module does.
	***********************************************************************/
	public String getDescription()
	{
		return "This Module is responsible for registering the " +
		"Default Resource Viewers with the Resource Viewer Factory.";
	}

	/**********************************************************************
	* We register no data structure types.
	***********************************************************************/
	public void registerDSTypes()
	throws Exception	{	}

	/***********************************************************************
	* We register no popup types.
	***********************************************************************/
	public void registerPopupTypes()
	throws Exception	{	}

	/**********************************************************************
	* We add two menu items to generic viewer windows
	**********************************************************************/
	public void addMenus()
	throws Exception
	{
		MenuItemParams miParams;

		//Close.
		miParams = new MenuItemParams(
			_i18N.getString("File_Close_MenuItem_Text"),
			Integer.parseInt(_i18N.getString("File_Close_MenuItem_Order")),
			SysUtils.getKeyCode(_i18N.getString("File_Close_MenuItem_Mnemonic")),
			SysUtils.getKeyStroke(_i18N.getString("File_Close_MenuItem_ShortCutKey"))
			);
		// The path "File/Close" must match the one given to registerForWndMenuItemEvt in
		// addEvtHandlers and the menuSpec compared in handleMenuItemChosenEvents, or the choice
		// never reaches the handler.
		_core.addWndMenuItem(this, "GenericResWnd", "File/Close", miParams);

		//Find In Views.
		miParams = new MenuItemParams(
			_i18N.getString("Edit_FindInViews_MenuItem_Text"),
			Integer.parseInt(_i18N.getString("Edit_FindInViews_MenuItem_Order")),
			SysUtils.getKeyCode(_i18N.getString("File_FindInViews_MenuItem_Mnemonic"))
			);
		_core.addWndMenuItem(this, "GenericResWnd", "Edit/FindInViews", miParams);
	}

	/**********************************************************************
	* Registers handleMenuItemChosenEvents for both menu items, to be
	* called on thread 17.
	***********************************************************************/
	public void addEvtHandlers()
	throws Exception
	{
		// Both registrations share this worker thread value and the same handler method, which
		// tells the two items apart by their menuSpec.
		int workerThread = 17;

		//Close.
		_core.registerForWndMenuItemEvt(
		this, "GenericResWnd", "File/Close",
		new MenuItemChosenEvt(),
		this, "handleMenuItemChosenEvents", workerThread
		);

		//Find In Views.
		_core.registerForWndMenuItemEvt(
		this, "GenericResWnd", "Edit/FindInViews",
		new MenuItemChosenEvt(),
		this, "handleMenuItemChosenEvents", workerThread
		);
	}

	/**********************************************************************
	* We add no ds instances.
	***********************************************************************/
	public void addDSInstances()
	throws Exception	{	}

	/**********************************************************************
	* We don't have any optional Interfaces of interest.
	***********************************************************************/
	public void getFromCore()
	throws Exception	{	}

	/**********************************************************************
	* Registers the default Resource Viewers for the MIME types they
	* handle.
	***********************************************************************/
	public void initCompleted()
	{
		//Images.
		ImageViewer imgViewer = new ImageViewer(this, _core);
		// One ImageViewer instance serves all six image types, and each call posts its own
		// registration event.
		registerViewerForMIMEType(imgViewer, new MIMEType("image","jpeg"));
		registerViewerForMIMEType(imgViewer, new MIMEType("image","gif"));
		registerViewerForMIMEType(imgViewer, new MIMEType("image","x-png"));
		registerViewerForMIMEType(imgViewer, new MIMEType("image","x-bmp"));
		registerViewerForMIMEType(imgViewer, new MIMEType("image","tiff"));
		registerViewerForMIMEType(imgViewer, new MIMEType("image","pict"));

		//All External Files.
		ExternalViewer extViewer = new ExternalViewer(_core);
		// images that can't be shown in a window go to the external viewer
		imgViewer.setExternalViewer(extViewer);
		//text.
		registerViewerForMIMEType(extViewer, new MIMEType("text","html"));
		// These types, and every unknown, video and audio type below, go to the single
		// ExternalViewer created above. Each spelling of a subtype is registered as a separate
		// MIMEType.
		registerViewerForMIMEType(extViewer, new MIMEType("text","x-url"));
		registerViewerForMIMEType(extViewer, new MIMEType("text","plain"));
		//unknown.
		registerViewerForMIMEType(extViewer, new MIMEType("x-unknown","x-unknown"));
		//video.
		registerViewerForMIMEType(extViewer, new MIMEType("video","quicktime"));
		// Three spellings of the same video subtype each get their own registration, so a resource
		// labelled with any of them reaches the external viewer.
		registerViewerForMIMEType(extViewer, new MIMEType("video","x-msvideo"));
		registerViewerForMIMEType(extViewer, new MIMEType("video","msvideo"));
		registerViewerForMIMEType(extViewer, new MIMEType("video","avi"));
		registerViewerForMIMEType(extViewer, new MIMEType("video","x-ms-asf"));
		registerViewerForMIMEType(extViewer, new MIMEType("video","x-ms-wmv"));
		registerViewerForMIMEType(extViewer, new MIMEType("video","flc"));
		registerViewerForMIMEType(extViewer, new MIMEType("video","x-mpeg"));
		registerViewerForMIMEType(extViewer, new MIMEType("video","mpeg"));
		registerViewerForMIMEType(extViewer, new MIMEType("video","mp4"));
		registerViewerForMIMEType(extViewer, new MIMEType("video","x-m4v"));
		registerViewerForMIMEType(extViewer, new MIMEType("video","x-dv"));
		//audio.
		registerViewerForMIMEType(extViewer, new MIMEType("audio","x-wav"));
		registerViewerForMIMEType(extViewer, new MIMEType("audio","wav"));
		registerViewerForMIMEType(extViewer, new MIMEType("audio","x-aiff"));
		registerViewerForMIMEType(extViewer, new MIMEType("audio","aiff"));
		registerViewerForMIMEType(extViewer, new MIMEType("audio","basic"));
		registerViewerForMIMEType(extViewer, new MIMEType("audio","mid"));
		registerViewerForMIMEType(extViewer, new MIMEType("audio","x-midi"));
		registerViewerForMIMEType(extViewer, new MIMEType("audio","midi"));
		registerViewerForMIMEType(extViewer, new MIMEType("audio","x-sd2"));
		registerViewerForMIMEType(extViewer, new MIMEType("audio","x-gsm"));
		registerViewerForMIMEType(extViewer, new MIMEType("audio","x-mpeg"));
		registerViewerForMIMEType(extViewer, new MIMEType("audio","mpeg"));
		registerViewerForMIMEType(extViewer, new MIMEType("audio","mp4"));
		registerViewerForMIMEType(extViewer, new MIMEType("audio","mp3"));
		registerViewerForMIMEType(extViewer, new MIMEType("audio","x-mp3"));
		registerViewerForMIMEType(extViewer, new MIMEType("audio","mpeg3"));
		registerViewerForMIMEType(extViewer, new MIMEType("audio","x-mpeg3"));
		registerViewerForMIMEType(extViewer, new MIMEType("audio","mpegurl"));
		registerViewerForMIMEType(extViewer, new MIMEType("audio","x-mpegurl"));

		//Aliases.
		AliasViewer aliasViewer = new AliasViewer(this, _core);
		// Alias resources get their own viewer, which, like ImageViewer, is given this module as
		// well as the Core.
		registerViewerForMIMEType(aliasViewer, new MIMEType("x-nlk-alias","x-storable"));
	}
	/**********************************************************************
	* Register a Viewer for a particular MIMEType, by posting an Event
	* to the ResourceViewerFactory.
	***********************************************************************/
	private void registerViewerForMIMEType(ResourceViewer resViewer, MIMEType mt)
	{
		// The event is only posted and no reply is awaited here. A failed post is printed, and
		// initCompleted then goes on with the remaining types.
		RegisterResourceViewerEvt evt = new RegisterResourceViewerEvt(this);
		evt.mt = mt;
		evt.resViewer = resViewer;
		try
		{
			_core.postModuleEvt(evt);
		}
		catch(Exception e)
		{
			System.out.println("Exception while trying to register " +
			"the " + mt.toString() + " Viewer with the " +
			"ResourceViewerFactory.");
			e.printStackTrace();
		}
	}

	/**********************************************************************
	* We do not initiate any long operations. So, we can return true.
	***********************************************************************/
	public boolean okToTerminate()
	{
		return true;
	}

	/**********************************************************************
	* We don't have anything to clean up either.
	***********************************************************************/
	public void preliminaryCleanup()
	throws Exception	{	}

	/**********************************************************************
	* Once again, nothing to do with lingering Threads etc.
	***********************************************************************/
	public void finalCleanup()	{	}

	/**
	*	What is the Module author's address.
	*/
	public String getAuthorAddress()
	{
		return "module.author@mail.example";
	}

	//To make reference to DefaultResourceViewerMod.this easier.
	protected Module _thisMod = this;

	//The Open Folder icon that we paint on generic resource viewers.
	protected static ImageIcon openFolderIcon = null;

	//The menu Chosen events handler.
	public void handleMenuItemChosenEvents(MenuItemChosenEvt menuEvt){
		// Compares menuSpec case-insensitively against the two paths registered in addEvtHandlers.
		// Any other spec does nothing.
		if(menuEvt.menuSpec.equalsIgnoreCase("File/Close")) {
			// Close casts the container only to CoreWnd, so it works for any window that carries
			// the item.
			CoreWnd resWnd = (CoreWnd)menuEvt.menuContainer;
			try
			{
				_core.destroyWnd(resWnd);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}
		else if(menuEvt.menuSpec.equalsIgnoreCase("Edit/FindInViews")) {
			// The container is cast to ResourceWnd because the handler reads the window's
			// ResourceInfo, so this item relies on being attached to ResourceWnd instances.
			ResourceWnd resWnd = (ResourceWnd)menuEvt.menuContainer;
			ResourceInfo ri = resWnd.getResourceInfo();

			// The runnable posts events and waits for their replies, so it runs on its own thread.
			// As a daemon, that thread does not keep the JVM alive at exit.
			Thread showFolderBrowser= new Thread(
				new OpenContainingViewRunnable(ri, resWnd)
			);
			showFolderBrowser.setDaemon(true);
			showFolderBrowser.start();
		}
	}

	//Runnable implementation to open Storage Explorer
	//to show view containing ri.
	public class OpenContainingViewRunnable implements Runnable {
		/**
		 * Captures the resource and its window so the worker thread can look up the folder and
		 * parent any error dialog on that window.
		 */
		public OpenContainingViewRunnable(ResourceInfo ri, ResourceWnd resWnd) {
			_ri = ri;
			_resWnd = resWnd;
		}

		public void run() {
			// A window with no ResourceInfo makes the thread end without any message.
			if(_ri == null)
				return;
			System.out.println("***>>> Need to show the folder " +
				"containing " + _ri.getResourceName());

			//sanity check.
			if(_ri.getCachedServerId() == null) {
				// Without a cached server id neither request can be addressed, so the user only
				// hears a beep and sees no dialog.
				System.out.println("***>>> unable to open FolderBrowerWnd for " +
				_ri.getResourceName());
				if(_ri.getCachedServerId() == null)
					System.out.println("***>>> ServerId is null.");
				Toolkit.getDefaultToolkit().beep();
				return;
			}

			//We need to obtain the path through the Views
			//Hierarchy to get to the Project that this res
			//is in.
			GetResourceInfoPathToResourceEvt pathToRes =
			new GetResourceInfoPathToResourceEvt(
			_thisMod, _ri.getCachedServerId(),
			null, _ri.getResourceId(),
			"guest", "guest"
			);

			// Stays null if either caught exception is thrown, which sends control to the error
			// dialog at the end.
			GetResourceInfoPathToResourceRepEvt repEvt = null;
			try {
				// The synchronizer posts pathToRes and collects one reply of the expected type.
				// The values given to setTimeout and go are passed through unchanged.
				EventSynchronizer syncher =
				new EventSynchronizer(_core, _thisMod);
				syncher.addEventToPost(pathToRes);
				syncher.addExpectedReplyEvent(
				new GetResourceInfoPathToResourceRepEvt());
				syncher.setNrExpectedReplies(1);
				syncher.setTimeout(-1);
				syncher.go(0, 17);
				repEvt = (GetResourceInfoPathToResourceRepEvt)
				syncher.getReplyEvent();
			}
			catch(NoReplyEvtXcp nre) {
				nre.printStackTrace();
			}
			catch(InvalidParameterXcp ipx) {
				ipx.printStackTrace();
			}

			//Now, we know which Project this res is in so
			//that we can ask the FolderBrowser to
			//show that folder.
			if(repEvt != null &&
			repEvt._exception == null &&
			repEvt._folderPath != null &&
			repEvt._folderPath.size() >= 2) {
				//cache it.
				_ri.cacheProjectId(
				((ResourceInfo)repEvt._folderPath.elementAt(1)).
				getResourceId()
				);

				// The element at index 1 of the path has just been cached as the project id, and
				// getCachedProjectId returns it for this request. A two-element path qualifies; a
				// one-element path instead falls through to the error branch below.
				ShowContainingFolderEvt showInFE =
				new ShowContainingFolderEvt(_thisMod,
				_ri.getCachedServerId(),
				_ri.getCachedProjectId(),
				_ri.getResourceId()
				);

				//Post it.
				ShowContainingFolderRepEvt showRepEvt = null;
				// Uses the same synchronizer pattern as the path lookup, with a fresh instance for
				// this second request.
				try {
					EventSynchronizer syncher =
					new EventSynchronizer(_core, _thisMod);
					syncher.addEventToPost(showInFE);
					syncher.addExpectedReplyEvent(
					new ShowContainingFolderRepEvt());
					syncher.setNrExpectedReplies(1);
					syncher.setTimeout(-1);
					syncher.go(0, 17);
					showRepEvt = (ShowContainingFolderRepEvt)
					syncher.getReplyEvent();
				}
				catch(NoReplyEvtXcp nre) {
					nre.printStackTrace();
				}
				catch(InvalidParameterXcp ipx) {
					ipx.printStackTrace();
				}

				//check for error reply Event.
				if(showRepEvt == null ||
				showRepEvt._xcp == null)
					return;
				
				//inform user.
				String[] args = {_ri.getResourceName()};
				// Reached only when a reply came back carrying _xcp. No reply at all, or a reply
				// without _xcp, has already returned without a dialog.
				String[] buttons = {_i18N.getString("Error_Dialog_Ok_Text")};
				CoreOptionPane.showMessage(
				_resWnd,
				_i18N.getString("Unable_To_Open_Error_Dialog_Title", args),
				_i18N.getString("Unable_To_Open_Error_Dialog_Message"),
				buttons,
				buttons[0]);

				System.out.println("***>>> unable to open FolderBrowerWnd for " +
				_ri.getResourceName());
				//beep.
				Toolkit.getDefaultToolkit().beep();
				// Prints the reply's exception after the user has been told, so the trace follows
				// the console message.
				showRepEvt._xcp.printStackTrace();
				return;
			}

			//inform user.
			String[] args = {_ri.getResourceName()};
			// Reached when the path lookup gave no usable result: no reply, a reply exception, a
			// null path or a path of fewer than two elements. The OK text here comes from a
			// different bundle key than in the branch above.
			String[] buttons = {_i18N.getString("Unable_To_Open_Error_Dialog_Ok_Text")};
			CoreOptionPane.showMessage(
			_resWnd,
			_i18N.getString("Unable_To_Open_Error_Dialog_Title", args),
			_i18N.getString("Unable_To_Open_Error_Dialog_Message"),
			buttons,
			buttons[0]);

			System.out.println("***>>> unable to open FolderBrowerWnd for " +
			_ri.getResourceName());
			//beep.
			Toolkit.getDefaultToolkit().beep();
			// Only a reply carrying an exception has a trace to print. A short or null path prints
			// nothing more, and the catch blocks above have already printed their own traces.
			if(repEvt != null && repEvt._exception != null)
				repEvt._exception.printStackTrace();
		}

		/**
		 * Set once in the constructor and only read by run.
		 */
		protected ResourceInfo _ri = null;
		protected ResourceWnd _resWnd = null;
	}

	//implement wndCreated handler.
	public void handleWndCreatedEvt(WndCreatedEvt evt) {
		//Add the open containing folder button.
		MyOpenContainingFolderBtn viewBtn = new MyOpenContainingFolderBtn();

		// Each call builds a fresh component, so every new window gets its own spacer, separator
		// and button, since a Swing component can have only one parent.
		evt._coreWnd.addToolBarItem(Box.createHorizontalStrut(13),
		2000, -1, 0, "ZOOM");

		evt._coreWnd.addToolBarItem(new JToolBar.Separator(),
		2001, -1, 0, "ZOOM");

		evt._coreWnd.addToolBarItem(Box.createHorizontalStrut(10),
		2002, -1, 0, "ZOOM");

		evt._coreWnd.addToolBarItem(viewBtn, 2010, -1, 0, "OPEN_VIEW");
	}

	/**
	* A JButton that Opens the Storage Explorer
	* and shows the View Containing URI
	*/
	public class MyOpenContainingFolderBtn extends JButton
	implements ActionListener {
		public MyOpenContainingFolderBtn() {
			// Reads the static openFolderIcon, which must be set before any button is built
			// because its width and height are read unconditionally below.
			setIcon(openFolderIcon);
			setBorderPainted(false);
			setFocusPainted(false);
			setRolloverEnabled(false);
			setContentAreaFilled(false);
			setText(null);
			setIconTextGap(0);

			setToolTipText(_i18N.getString("OpenContainingView"));

			Dimension size = new Dimension();
			size.width = 0;
			size.height = 0;

			// The size is the icon plus 4 pixels in each direction, so a 16x16 icon gives a 20x20
			// button.
			size.width += openFolderIcon.getIconWidth() + 4;
			size.height += openFolderIcon.getIconHeight() + 4;

			setMinimumSize(size);
			// Separate Dimension copies are passed, so the minimum, maximum and preferred sizes do
			// not share one mutable object and layouts keep the button at a fixed size.
			setMaximumSize(new Dimension(size));
			setPreferredSize(new Dimension(size));

			addActionListener(this);
		}

		public void actionPerformed(ActionEvent evt) {
			// The button finds its window by walking up to the top-level container. Clicks are
			// ignored unless that container is a CoreFrame whose parent CoreWnd is a ResourceWnd.
			Container container = getTopLevelAncestor();
			if(!(container instanceof CoreFrame))
				return;
			CoreWnd coreWnd = (
				(CoreFrame)container).getParentCoreWnd();
			if(!(coreWnd instanceof ResourceWnd))
				return;
			ResourceWnd resWnd = (ResourceWnd)coreWnd;
			ResourceInfo ri = resWnd.getResourceInfo();

			// Uses the same daemon worker as the Find In Views menu item, so a click never waits
			// on the replies.
			Thread showFolderBrowser= new Thread(
				new OpenContainingViewRunnable(ri,
				(ResourceWnd)coreWnd)
				);
			showFolderBrowser.setDaemon(true);
			showFolderBrowser.start();
		}
	}
}
