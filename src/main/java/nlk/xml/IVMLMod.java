/*
 * Adds an IVML import item to the folder browser window and an IVML export item to the concept map
 * window, and converts concept maps to and from IVML files. Export asks for a file through a save
 * chooser that confirms overwrites. It then collects part data from four optional sibling modules
 * and hands everything to IVMLHelper.toIVML while a progress dialog is shown. Import turns the
 * file into a ResourceReader with IVMLHelper.toCXL and reads a ConceptMap. It gives the map fresh
 * resource info and opens it through a synchronous show-resource event. It then either requests
 * auto layout or shifts the map toward the origin, and centers the view on a root concept. Both
 * handlers rely on the core from initialize and the sibling module references from getFromCore,
 * and they share one static last-used directory.
 */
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
import core.exception.NoReplyEvtXcp;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.EventSynchronizer;
import core.util.I18N;
import core.util.SysUtils;

import edu.uwf.ds.graph.AutolayoutParameters;

import java.awt.Point;
import java.awt.Rectangle;
import java.io.File;
import java.io.IOException;
import java.util.Enumeration;
import java.util.Vector;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.filechooser.FileFilter;
import javax.xml.stream.FactoryConfigurationError;
import javax.xml.stream.XMLStreamException;
import javax.xml.transform.TransformerException;
import javax.xml.transform.TransformerFactoryConfigurationError;

import nlk.annotate.AnnotateEntity;
import nlk.annotate.AnnotateGraphicalEntity;
import nlk.annotate.AnnotateMod;
import nlk.annotate.Annotations;
import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.DrawingContext;
import nlk.base.ExtPoint;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.LinkingPhrase;
import nlk.base.MIMEType;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.base.PartReaderInfo;
import nlk.base.PartWriterData;
import nlk.base.ResourceInfo;
import nlk.base.ResourceReader;
import nlk.cmap.CMapWnd;
import nlk.dtclient.DTClientMod;
import nlk.dtclient.DTLinksPart;
import nlk.event.autolayout.AutolayoutReqEvt;
import nlk.event.cmap.CMapCenterViewPortEvt;
import nlk.event.folderBrowser.ViewNodeDeselectedEvt;
import nlk.event.folderBrowser.ViewNodeSelectedEvt;
import nlk.event.resourceManager.GetLocalInfoEvt;
import nlk.event.resourceManager.GetLocalInfoRepEvt;
import nlk.event.resourceViewerFactory.ResourceWndShownEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_ResReaderEvt;
import nlk.exception.DuplicateElementXcp;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.VersionMismatchXcp;
import nlk.exception.resio.ResioXcp;
import nlk.mapHistory.MapHistory;
import nlk.presentation.PresentationList;
import nlk.presentation.PresentationMod;
import nlk.soup.client.SoupClient;
import nlk.soup.client.SoupClientMod;
import nlk.util.CMapComponent;
import nlk.util.CMapComponentWndInterface;
import nlk.util.JFileChooserPlus;
import nlk.util.resourceChoosers.EditLinkDialog;

/**
 *  This module saves/loads CMaps in IVML format. 
 *  During save, most of the logic is delegated to
 *  the module's helper - {@link nlk.xml.IVMLHelper IVMLHelper}
 *
 */

public class IVMLMod implements Module
{
	/**
	 * Set in initialize and used without a null check by addMenus, addEvtHandlers and both
	 * handlers, so initialize must run before any of them.
	 */
	protected Core _core;
	protected IVMLMod _thisModule;
	/**
	 * Bundle for this module's menu labels, dialog titles and messages; the overwrite and
	 * invalid-name messages inside the export chooser come from a separate bundle created there.
	 */
	private I18N _i18N;

	/**
	 * Static, so the directory last chosen in either the import or the export dialog is shared
	 * across calls and instances; while it is still null, JFileChooser.setCurrentDirectory falls
	 * back to the user's default directory.
	 */
	protected static File _lastSaveDirectory = null;
	
	public IVMLMod ()
	{
		_thisModule = this;
		// Every _i18N.getString key used below, such as importMenu or exportDone, is looked up in
		// this bundle.
		_i18N = new I18N("nlk.xml.encodings.IVMLMod");
	}
	
	/**
	 * Initializes this module.
	 *
	 * @param core A reference to the Core object is passed so that we can 
	 * 		reference core in the rest of this module.
	 */
	public void initialize (Core core) throws Exception
    {
		// Only stores the core; menus and handlers are set up in the later Module phases.
		_core = core;
    }

	/**
	 * No data structure types are registered by this module.
	 */
    public void registerDSTypes () throws Exception
    {
	}

	public void registerPopupTypes () throws Exception
	{
	}

	/**
	 * Adds the menu items to the system.
	 */
	public void addMenus () throws Exception
	{
		MenuParams menuParams = null;
		MenuItemParams menuItemParams = null;
		
		// Creates a File/Import submenu in the folder browser window; the numeric arguments go
		// unchanged to MenuParams and MenuItemParams.
		menuParams = new MenuParams(_i18N.getString("importMenu"), 
				8000, 'M');
		// The submenu has to exist before the item under the path File/Import/ImportIVML is added
		// to it.
		_core.addWndMenu(this, "FolderBrowserWnd", "File/Import", menuParams);
	
		menuItemParams = new MenuItemParams(_i18N.getString("ivmlImportMenuItem"), 
				501, 'I');
		_core.addWndMenuItem(this, "FolderBrowserWnd", "File/Import/ImportIVML", menuItemParams);
		// Registers this module for enable voting on the import item, so the two selection
		// handlers can later cast this module's vote through setMenuItemEnableVote.
		_core.registerForWndMenuItemEnableVoting(this, "FolderBrowserWnd", "File/Import/ImportIVML", true);
		
		menuItemParams = new MenuItemParams(_i18N.getString("ivmlExportMenuItem"), 
				1201, 'I');
		// Export goes into the concept map window's File/Export menu; no submenu is created for it
		// here and it takes no part in enable voting.
		_core.addWndMenuItem(this, "CMapWnd", "File/Export/ExportIVML", menuItemParams);
	}

	/**
	 * This function enables the importIVML_menu item when a resource
	 * (like cmap/pres/..) is selected in FolderBrowserWnd.
	 */
	public synchronized void handleViewNodeSelectedEvt (ViewNodeSelectedEvt evt)  throws Exception
	{
		// Votes to enable the import item when a node is selected in the folder browser; the
		// deselect handler below withdraws the vote.
		evt._folderBrowserWnd.setMenuItemEnableVote(this, "File/Import/ImportIVML", true);
	}


	public synchronized void handleViewNodeDeselectedEvt (ViewNodeDeselectedEvt evt) throws Exception
	{
		// Votes false on deselection, so this module's vote follows the folder browser's selection
		// state.
		evt._folderBrowserWnd.setMenuItemEnableVote(this, "File/Import/ImportIVML", false);
	}


	/**
	 * Adds the event handlers so that this module and the system can talk
	 * to each other.
	 */
	public void addEvtHandlers () throws Exception
	{
		// Add MenuItemEvt handlers for importing and exporing IVML files
		_core.registerForWndMenuItemEvt
			(this, "CMapWnd", "File/Export/ExportIVML",
			 new MenuItemChosenEvt(), this, "hndlExportIVML", 18);

		// The handler is named by a string, so renaming hndlExportIVML or hndlImportIVML means
		// changing these registrations too.
		_core.registerForWndMenuItemEvt
			(this, "FolderBrowserWnd", "File/Import/ImportIVML",
			 new MenuItemChosenEvt(), this, "hndlImportIVML", 18);

		// The selection events are bound to the two vote handlers by method name, in the same way
		// as the menu items.
		_core.registerForModuleEvt(this, new ViewNodeDeselectedEvt(), this, 
				"handleViewNodeDeselectedEvt", 17);
		_core.registerForModuleEvt(this, new ViewNodeSelectedEvt(), this, 
				"handleViewNodeSelectedEvt", 17);

	}

	/**
	 *  Returns "ivml" for names ending in .ivml, otherwise null.
	 */
	public String typeOfFile (String fileName)
	{
		// The check is case-sensitive: "map.ivml" gives "ivml" but "Map.IVML" gives null. The
		// approveSelection check lowercases the path first; the export code further down passes
		// the name as it is.
		if ( fileName.endsWith(".ivml"))
			return "ivml";
		else
			return null;
	}

	 /**
		   * Exports the concept map in focus to an IVML file.
		   */
		  public void hndlExportIVML (MenuItemEvt evt)
		  {
		          // The same menu container is also cast to CMapComponentWndInterface further
		          // down, so export works only from a window that is both a CoreWnd and that
		          // interface.
		          CoreWnd wnd = (CoreWnd) evt.menuContainer;

		          SysUtils.HandlePossibleJFileChooserBug();
		          
		          // Overriding approveSelection keeps the dialog open unless
		          // super.approveSelection is reached at the end of these checks.
		          JFileChooser jfc = new JFileChooser(){
		         // Overridden to check for file name conflicts while saving
		         public void approveSelection(){
		      
		                  // Starting at YES lets a new, valid name pass without any prompt.
		                  int result = JOptionPane.YES_OPTION;
		                  I18N i18n = new I18N("nlk.util.resourceChoosers.encodings.SaveCMapDialog");
//		                  Check to see if the user has selected a name that already exists
		                  File f = getSelectedFile();
		                  // If the exact selected file exists, the user must confirm; any answer
		                  // other than yes returns early and leaves the chooser open.
		                  if ( f.exists( ) ) {
		                          result = CoreOptionPane.showConfirmDialog( null, i18n.getString("OverWriteMsg"));
		                          if ( result != JOptionPane.YES_OPTION )
		                                  return;
		                  }
		                  
		                  //If the file did not exist or the user chose override
		                  else {
		                	  
		                	  //First check if the user has given an extension if not
		                	  File solePath = new File (f.getAbsolutePath()+".ivml");
		                	  // Applies only when the name lacks ".ivml". The file will be saved
		                	  // with that extension appended, so the existence check uses the
		                	  // extended path; choosing "trip" checks for "trip.ivml".
		                	  if (typeOfFile(f.getAbsolutePath().toLowerCase()) == null)
		                	  {
			                	  if (solePath.exists()) {
			                		  result = CoreOptionPane.showConfirmDialog( null, i18n.getString("OverWriteMsg"));
			                          if ( result != JOptionPane.YES_OPTION )
			                                  return;
			                	  }
			                  }
		                  }
		                  
		                  // Also, verify that the directory exists and that the name doesn't contain invalid characters
		                  if ( !getSelectedFile().getParentFile().exists()
		                		  || !EditLinkDialog.isResourceNameValid( getSelectedFile().getName( ) ) )
		                  {
		                          // A missing parent directory or invalid characters show an error
		                          // and force result to CANCEL, which keeps the chooser open even
		                          // after an overwrite was confirmed.
		                          CoreOptionPane.showMessageDialog( null, i18n.getString("ErrMsgNameContainsInvalidChar", new String[] 
		                                 {EditLinkDialog.getInvalidCharacterStringForDisplay()} ), i18n.getString("ErrMsgInvalidName"), 
		                                 JOptionPane.ERROR_MESSAGE);
		                          result = JOptionPane.CANCEL_OPTION;
		                  }

		                  // Closes the dialog only when no check changed result away from YES.
		                  if ( result == JOptionPane.YES_OPTION )
		                          super.approveSelection();
		          }
		          };
		          
		          //Following is being done so that user does not need to always got to same dir
		          jfc.setCurrentDirectory(_lastSaveDirectory);
		          // The filter accepts directories and names ending in .ivml or .xml;
		          // EXPORT_STRING is the description shown for it.
		          IVMLFileFilter ff = new IVMLFileFilter(EXPORT_STRING);
		          jfc.addChoosableFileFilter(ff);
		          jfc.setDialogTitle(_i18N.getString("exportDlgTitle"));
		          jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);
		          // With the accept-all filter disabled and the IVML filter selected, that filter
		          // is the only one offered.
		          jfc.setAcceptAllFileFilterUsed(false);
		          jfc.setMultiSelectionEnabled(false);
		          jfc.setFileView(new XMLFileView());
		          jfc.setFileFilter(ff);
		          CMapComponentWndInterface wndInterface = (CMapComponentWndInterface) evt.menuContainer;
		          CMapComponent cmapComp = wndInterface.getCMapComponentInFocus();
		          // Takes the model ConceptMap behind the focused component; this is the map
		          // written to the file, and its resource name appears in the progress message.
		          ConceptMap cMap = (ConceptMap)cmapComp.getGraphicalConceptMapRef().getConceptMapRef();

		          // Proposes the window title as the file name, with any invalid resource-name
		          // characters cleaned out first.
		          jfc.setSelectedFile( new File(EditLinkDialog.cleanupInvalidResourceName(wnd.getTitle())));

		          // Opens the save dialog through JFileChooserPlus, parented to the focused map
		          // component.
		          int ret = JFileChooserPlus.showSaveDialog_onSwingThread(jfc, cmapComp );
		          File file = null;

		          if ( ret == JFileChooser.APPROVE_OPTION )
		          {
		                  file = jfc.getSelectedFile( );
		          }

		          // A cancelled or closed dialog leaves file null, so nothing is written and no
		          // dialog is shown.
		          if ( file == null || file.getPath( ) == null )
		          {
		                  System.out.println("IVMLMod: File selected was null.");
		                  return;
		          }
		                  
		          
		          // Else, the user has selected a legitimate file name...
		          _lastSaveDirectory = file.getParentFile();
		          
		          // Appends the extension when the name lacks it, giving the same path that
		          // approveSelection checked. Because .xml is also accepted by the filter,
		          // "map.xml" becomes "map.xml.ivml".
		          if (this.typeOfFile(file.getName()) == null)
		          	file = new File(file.getPath() + ".ivml");
		         
		          System.out.println ("IVMLMod::hndlExportIVML: Saving in IVML format to file " + file.getPath());

		          // Each part stays null unless its module is present and supplies matching data;
		          // toIVML receives null for any part that is missing.
		          SoupClient soupClient = null;
		          DTLinksPart dtLinksPart = null;
		          PresentationList presentationList = null;
		          Annotations annotations = null;
		          MapHistory mapHistory = null;

		          /*
		           * Get all the generated data
		           */
		          if (_annotateMod != null) {
		                  // Each of the four blocks uses only the first element of the module's
		                  // getData vector. It keeps that element's generated data only if it has
		                  // the expected type: Annotations, PresentationList, DTLinksPart or
		                  // SoupClient.
		                  Vector v = _annotateMod.getData(cMap, null);

		                  if (v != null && !v.isEmpty()) {
		                          Object o = v.firstElement();

		                          if (o instanceof PartWriterData) {
		                                  Object obj = ((PartWriterData)o).getGeneratedData();
		                                  if (obj != null && obj instanceof Annotations)
		                                          annotations = (Annotations) obj;
		                          }
		                  }
		          } // if _annotateMod != null

		          if (_presMod != null) {
		                  Vector v = _presMod.getData(cMap, null);

		                  if (v != null && !v.isEmpty()) {
		                          Object o = v.firstElement();

		                          if (o instanceof PartWriterData) {
		                                  Object obj = ((PartWriterData)o).getGeneratedData();
		                                  if (obj != null && obj instanceof PresentationList)
		                                          presentationList = (PresentationList) obj;
		                          }
		                  }
		          } // if _presMod != null

		          if (_dtMod != null) {
		                  Vector v = _dtMod.getData(cMap, null);
		                  if (v != null && !v.isEmpty()) {
		                          Object o = v.firstElement();

		                          if (o instanceof PartWriterData) {
		                                  Object obj = ((PartWriterData)o).getGeneratedData();
		                                  if (obj != null && obj instanceof DTLinksPart)
		                                          dtLinksPart = (DTLinksPart) obj;
		                          }
		                  }
		          } // if _dtMod != null

		          if (_soupMod != null) {
		                  Vector v = _soupMod.getData(cMap, null);
		                  if (v != null && !v.isEmpty()) {
		                          Object o = v.firstElement();

		                          if (o instanceof PartWriterData) {
		                                  Object obj = ((PartWriterData)o).getGeneratedData();
		                                  if (obj != null && obj instanceof SoupClient)
		                                          soupClient = (SoupClient) obj;
		                          }
		                  }
		          } 

		          // The message names the map's resource name, so this line expects the map to
		          // have resource info.
		          String message = _i18N.getString("exportingIVMLCmap", new String[] {cMap.getResourceInfoRef().getResourceName()});
		          boolean ivmlSuccess = false;
		          // The dialog is shown before the export starts and is passed to toIVML, so its
		          // abort state can be checked afterwards.
		          CoreProgressDialog progdlg = createAndShowProgressDialog(_i18N.getString("exportingIVML"),message, wnd);
		          try {
		                  // Any Throwable from the helper is only printed. ivmlSuccess then stays
		                  // false and the error dialog below reports the failure.
		                  IVMLHelper.toIVML(file, cMap, annotations, presentationList, dtLinksPart, soupClient, mapHistory, progdlg);
		                  ivmlSuccess = true;
		          }
		          catch(Throwable t)
		          {
		                  t.printStackTrace();
		          }
		          // After an abort, neither dispose nor any result message runs here.
		          if(progdlg.checkAbort() == true)
		          {
		                  //do nothing
		          }
		          else
		          {
		                  // Disposes the progress dialog before showing either the success or the
		                  // failure message.
		                  progdlg.dispose();
		                  if (ivmlSuccess)
		                  {
		                          String msg = null, title = null;
		                          // The success message names the window title, not the path of
		                          // the written file.
		                          String[] param = new String[] {wnd.getTitle()};

		                          msg = _i18N.getString("exportDone", param);
		                          title = _i18N.getString("exportSuccessDlgTitle");
		                          CoreOptionPane.showMessageDialog( wnd.getDialogParentFrame(),
		                                          msg, title, JOptionPane.INFORMATION_MESSAGE);
		                  }
		                  else // Necessary to tell the user there was a problem during save
		                  {
		                          CoreOptionPane.showMessageDialog( wnd.getDialogParentFrame(),
		                                  _i18N.getString("exportTransformError"),
		                                  _i18N.getString("exportErrorShort"),
		                                  JOptionPane.ERROR_MESSAGE);
		                  }
		          }
		  }
		
		 	private CoreProgressDialog createAndShowProgressDialog  (String title, String msg, CoreWnd parentWnd)
		    {
		    	// Other constructor arguments are passed unchanged. The dialog is shown at once
		    	// and returned, so callers can hand it to IVMLHelper and later poll checkAbort.
		    	CoreProgressDialog dlg = new CoreProgressDialog (title, msg, "", 1,parentWnd,true);
		    	dlg.showDialog(1,true);
		    	return dlg;
		    }
	
		 
	/**
	 * Imports an IVML file and opens it as a new concept map.
	 */
	public void hndlImportIVML (MenuItemEvt evt)
	{
		SysUtils.HandlePossibleJFileChooserBug();
		
		// A plain chooser: opening needs none of the overwrite or name checks that the export
		// chooser makes.
		JFileChooser jfc = new JFileChooser();
		jfc.setDialogType(JFileChooser.OPEN_DIALOG);
		jfc.setFileSelectionMode(JFileChooser.FILES_ONLY);

		jfc.setAcceptAllFileFilterUsed(false);
		
		// Starts in the same shared directory that export uses.
		jfc.setCurrentDirectory(_lastSaveDirectory);
		IVMLFileFilter ff = new IVMLFileFilter(IMPORT_STRING);
		jfc.addChoosableFileFilter(ff);
		jfc.setFileFilter(ff);
		// Puts the pattern "*.ivml" in the name field as the initial selection.
		jfc.setSelectedFile( new File( "*.ivml" ) );
		jfc.setFileView(new XMLFileView());
		File file = null;
		CoreWnd wnd = null;
		
		try {
			// Uses the first folder browser window as the parent for dialogs. If looking up that
			// window type throws InvalidWndTypeXcp, a new CoreWnd is created just to serve as the
			// parent.
			wnd = (CoreWnd)_core.getAllWndInstances("FolderBrowserWnd").nextElement();
		}
		catch (InvalidWndTypeXcp xcp) {
			wnd = new CoreWnd(_core);
		}
		
		jfc.setDialogTitle(_i18N.getString("importDlgTitle"));
		// Shows an open dialog with an approve button label taken from the bundle.
		int ret = JFileChooserPlus.showDialog_onSwingThread (jfc, wnd.getContentPane(), _i18N.getString("importButtonLabel"));
		
		ResourceReader resReader = null;
		
		if ( ret == JFileChooser.APPROVE_OPTION )
		{
			
			file = jfc.getSelectedFile();
			System.out.println ("IVMLMod: File selected to import: " + file.getPath());
			
			// Guard against an empty selection
			if( file.getPath() == null)
			{
				System.out.println ("File name or directory is null");
				return;
			}
			
			// The directory is remembered as soon as a file is chosen, even if the import later
			// fails.
			_lastSaveDirectory = file.getParentFile();
			
			boolean ivmlSuccess = false;
			
			// Only an existing regular file is imported; any other choice shows the not-found
			// error in the else branch.
			if(file.exists() && file.isFile())  
			{
				String nameOnly = file.getName();
			 // Strips the last extension to make the map title. "trip.map.ivml" becomes
			 // "trip.map", while ".ivml" stays whole because its only dot is at index 0.
			 if (nameOnly.lastIndexOf('.') > 0)
			 nameOnly = nameOnly.substring(0, nameOnly.lastIndexOf('.')); 
			 
			String message = _i18N.getString("importingIVMLFile", new String[] {nameOnly});	
			
			CoreProgressDialog progdlg = createAndShowProgressDialog(_i18N.getString("importingIVML"),message, wnd);
			
			try 
			{
			
				// Converts the IVML file into a ResourceReader; the progress dialog is passed in
				// so the helper can work with its abort state.
				resReader = IVMLHelper.toCXL(file, progdlg);
				
				Object resalt = null;
				// When conversion returned no reader or the user aborted, reading is skipped.
				// ivmlSuccess stays false, and an abort also suppresses the error message below.
				if (resReader != null && progdlg.checkAbort() == false)
				{
					try 
					{
						// Only a ConceptMap result is handled. A null result or any other object
						// leaves ivmlSuccess false, which leads to the import error message.
						resalt = resReader.readObject();
	
						if (resalt != null) 
						{
							if (resalt instanceof ConceptMap) 
							{
								ConceptMap cMap = (ConceptMap)resalt;
								
								// Gives the map resource info titled with the stripped file name
								// before the map is shown.
								cleanUpCmap(cMap, nameOnly);
								
								// Decided from model positions before display. If every node has
								// no graphical rep, or all its reps sit at (0,0) or (10,10), auto
								// layout is requested later.
								boolean needsAutoLayout = !anyNodeHasPosition(cMap);
								
								// We set the PartReaderInfo so that the parts 
								// will be read properly.
							        Vector partInfos = new Vector();
							        // Adds one PartReaderInfo per sibling module, in the same
							        // order export collects them (annotations, presentations, DT
							        // links, soup client). A module reference that is null still
							        // gets an entry. The list is stored in the reader under
							        // "part.Reader.Infos".
							        partInfos.add(new PartReaderInfo(_annotateMod, 
							                        null, null, 0));

							        partInfos.add(new PartReaderInfo(_presMod, 
					                        null, null, 0));
					        		partInfos.add(new PartReaderInfo(_dtMod, 
				                        null, null, 0));
					        		partInfos.add(new PartReaderInfo(_soupMod, 
			                        null, null, 0));

							        //
							        // Put the ''partInfos'' list into the ResReader so that
							        // all the cmapparts can get initialized properly.
							        //
							        resReader.put("part.Reader.Infos",
							                        partInfos);		        
								
								// Shows the map by posting this event and blocking until exactly
								// one ResourceWndShownEvt arrives. The reply's window is the
								// target for layout and centering; the timeout and go arguments
								// are passed unchanged.
								ShowResourceInWnd_ResReaderEvt showResEvt = 
									new ShowResourceInWnd_ResReaderEvt (this);
								showResEvt.resReader = resReader; //pass wrapper
								showResEvt.viewHints = "CMap";
								EventSynchronizer	syncer = null;
								
								syncer = new EventSynchronizer (_core, this);
								syncer.addEventToPost(showResEvt); //1.to post
								syncer.addExpectedReplyEvent (new ResourceWndShownEvt());
								syncer.setNrExpectedReplies(1);
								syncer.setTimeout (-1);
								syncer.go(0L, 9);
								try 
								{
									ResourceWndShownEvt rwsEvt =
											 (ResourceWndShownEvt) syncer.getReplyEvent();
									// The reply's window is cast to CMapWnd, and its focused
									// component is the one laid out and centered.
									CMapComponent cmc = ((CMapWnd) rwsEvt.resWnd).getCMapComponentInFocus();
									
									// Auto Layout
									if (needsAutoLayout && progdlg.checkAbort() == false) 
									{
										// Layout is not run here; it is requested by posting an
										// AutolayoutReqEvt with the hierarchical method, 25 as
										// minimum spacing on both axes, the selection-on-top
										// option off, and line shape 1 passed as given.
										System.out.println("IVMLMod::ImportIVML ==========> Calling Autolayout ");
										cmc.redrawAll();
										AutolayoutParameters _layoutArgs = new AutolayoutParameters();
										_layoutArgs._lineShape = 1;
										// The chained assignment sets both the X and the Y minimum
										// spacing to 25.
										_layoutArgs._minSpacingX = 
											_layoutArgs._minSpacingY = 25;
										_layoutArgs._hierarchicalMethod = true;
										_layoutArgs._selOnTopEnabled = false;
										AutolayoutReqEvt arEvt =
											new AutolayoutReqEvt (this, cmc, _layoutArgs);
										_core.postModuleEvt(arEvt);
									}
									else 
									{
										// Redraws, shifts the map when the helper reports the file
										// needs it, then redraws again. The shift measures node
										// bounds through the component's drawing context.
										cmc.redrawAll();
									
										if (IVMLHelper.needsFixingPositions(file))
										{  // Shift the map so that its top-left node sits at the origin
											fixRelativePositions(cmc);
									
										}
										cmc.redrawAll();
									}
									
									// Center the view port on the root concept
									if (!progdlg.checkAbort())
									{
										// Centering runs in either branch unless the user aborted;
										// a null root means the view is left where it is.
										Concept rootConcept = findRootConcept(cmc);
										if (rootConcept != null)
										{
											if (!progdlg.checkAbort())
											{
												// Uses only the first graphical rep of the root
												// concept and centers on the middle of its bounds.
												// For example, a rep with bounds (100, 40, 80, 30)
												// gives the center (140, 55).
												Enumeration e = rootConcept.getGraphicalRepRefs();
												if (e.hasMoreElements())
												{
													GraphicalEntity g = (GraphicalEntity) e.nextElement();
													Rectangle rect = g.getBounds(cmc.getDrawingContext());
													int x = rect.x + (rect.width/2);
													int y = rect.y + (rect.height/2);
													CMapCenterViewPortEvt cv = new CMapCenterViewPortEvt(this ,cmc, x , y);
													try
													{
														// A failure while posting the centering event is
														// only printed and does not affect the import
														// result.
														_core.postModuleEvt(cv);
													}
													catch(Exception e1)
													{
														e1.printStackTrace();
													}
												}
											}
										}
									}//if (!progdlg.checkAbort())
								}
								catch (NoReplyEvtXcp xcp) 
								{
									// Failures in waiting for the window or in its event handlers
									// are printed. The import is still marked successful below,
									// because the map itself was read.
									xcp.printStackTrace();
								}
								catch (EvtHandlersFailedXcp xcp) 
								{
									xcp.printStackTrace();
								}
								
								// Set as soon as a ConceptMap was read, whether or not showing,
								// layout or centering went through.
								ivmlSuccess = true;
							}
						}
					}	// try - readObject
					catch (IOException e) 
					{
						// Errors from reading the object are printed and leave ivmlSuccess false,
						// so the error message is shown.
						e.printStackTrace();
					} catch (InvalidParameterXcp e) 
					{
						e.printStackTrace();
					} 
					catch (ResioXcp e) 
					{
						e.printStackTrace();
					}
				}
			} 
			catch (IllegalArgumentException e) 
			{
				// Every failure from the conversion is only printed; the outcome is reported
				// through ivmlSuccess in the block below.
				e.printStackTrace();
			} 
			catch (nlk.exception.InvalidParameterXcp e) 
			{
				e.printStackTrace();
			} 
			catch (DuplicateElementXcp e) 
			{
				e.printStackTrace();
			} 
			catch (TransformerFactoryConfigurationError e) 
			{
				e.printStackTrace();
			} 
			catch (TransformerException e) 
			{
				e.printStackTrace();
			}catch (IOException e) 
			{
				e.printStackTrace();
			}
			catch (XMLStreamException e) 
			{
				e.printStackTrace();
			}
			catch (FactoryConfigurationError e) 
			{
				e.printStackTrace();
			}
			catch(Throwable t)
			{
				t.printStackTrace();
			}
			// An abort suppresses both disposing the dialog and any error message.
			if(progdlg.checkAbort() == true)
			{
				//do nothing
			}
			else
			{
				progdlg.dispose();
				if (ivmlSuccess == false) // There was an error creating cmap from IVML
			        {
			        	// Only a failure is reported; a successful import shows no message because
			        	// the map window opens instead.
			        	CoreOptionPane.showMessageDialog( wnd.getDialogParentFrame(), 
	                                                      _i18N.getString("importTransformError"), 
	                                                      _i18N.getString("importErrorShort"),
	                                                      JOptionPane.ERROR_MESSAGE); 
			        }
			}
			}//if
			else
			{
				//file not exist
				CoreOptionPane.showMessageDialog( wnd.getDialogParentFrame(), 
						_i18N.getString("importFileNotFound"),
						_i18N.getString("importErrorShort"),
						JOptionPane.ERROR_MESSAGE);  
			}
		} // approved
	}

	/* This method is used to cleans up the incoming cmap
	 * to make any modification that are neccessary before
	 * attempting to open the cmap as a new cmap. 
	 */
	private void cleanUpCmap(ConceptMap cMap, String nameOnly )
	{
		
		// Reuses the map's own resource info when it has some, or builds new info. Either way it
		// gives the info a fresh resource id and caches the server and folder ids of the current
		// local location, so the map opens as a new, unsaved map.
		ResourceInfo resourceInfo = null;
		
		String title = nameOnly;
		// These fixed strings are used only when the file brought no resource info of its own.
		String creator = "Creator";
		String owner = "Owner";
		String description = "Description";
		
		if (cMap.getResourceInfoRef() == null)
		{
			// New info is created with the x-cmap / x-storable MIME type and the stripped file
			// name as its title.
			resourceInfo = new ResourceInfo(cMap, title, description, owner,
					creator, new MIMEType("x-cmap", "x-storable"));
		}
		
		else 
		{
			resourceInfo = cMap.getResourceInfoRef();
			
			// Properly initialize the transients
			try {
				// Resource info read from the file has its transients rebuilt. Each listed version
				// or field error is printed, and processing continues.
				resourceInfo.updateTransients();
			} catch (IncompatibleVersionXcp e1) {
				e1.printStackTrace();
			} catch (EssentialFieldMissingXcp e1) {
				e1.printStackTrace();
			} catch (VersionMismatchXcp e1) {
				e1.printStackTrace();
			}
			
		}
	  // Setting some important fields in the resourceInfo
	  ObjectId newId = new ObjectId ();  //Set _newResourceId
		// Every import gets a new ObjectId as its new resource id, even when the info came from
		// the file. The transients SAVED_ONCE and MAP_MODIFIED are then set to 0 and 1.
		resourceInfo.setNewResourceId(newId);
		resourceInfo.putTrans("SAVED_ONCE", new Integer(0));	
		resourceInfo.putTrans("MAP_MODIFIED", new Integer(1));
		
		
		// Get local info so that we'll know where the foldwe are
	        // while importing/creating
		GetLocalInfoRepEvt rep = null;
	        // Posts a GetLocalInfoEvt and waits for a single reply; any exception is printed and
	        // leaves rep null.
	        try {
	                GetLocalInfoEvt glevt = new GetLocalInfoEvt(this);
	                EventSynchronizer syncer = new EventSynchronizer(_core, this);
	                syncer.addEventToPost(glevt);
	                syncer.addExpectedReplyEvent(new GetLocalInfoRepEvt());
	                syncer.setNrExpectedReplies(1);
	                syncer.setTimeout(-1);
	                syncer.go(0L, 17);
	                rep = (GetLocalInfoRepEvt)syncer.getReplyEvent();
	        }
	        catch (Exception e) {
	                e.printStackTrace();
	        }

	        ObjectId _cachedServerId = null;
	        ObjectId _cachedParentFolderId = null;
	        // Without a reply, or when the reply carries an exception, both ids stay null and are
	        // still passed to cacheServerId and cacheProjectId.
	        if(rep != null && rep._exception == null)
	        {
	              _cachedServerId = rep._resourceInfo.getCachedServerId();
	              // The reply resource's own resource id is cached as the project id, with that
	              // resource's cached server id as the server id.
	              _cachedParentFolderId = rep._resourceInfo.getResourceId();
	             
	        }
	        try {
	        	resourceInfo.cacheServerId(_cachedServerId);
	        	resourceInfo.cacheProjectId(_cachedParentFolderId);
			} catch (Exception e) {
				e.printStackTrace();
			}   	
		// The info is written back to the map even when it is the same object that was read from
		// it.
		cMap.setResourceInfoRef(resourceInfo);
	}

	/**
	 * The method to fix the relative positions of the nodes.
	 */
	private void  fixRelativePositions(CMapComponent cmc){
		// Shifts the whole map by the smallest x and y found across node bounds and connection
		// control points, so that corner moves to (0,0). For example, a minimum of (120, 80) moves
		// a node at (150, 100) to (30, 20). Annotations are moved too but are not counted when
		// finding the minimum.
		Point relativePosition=null;
		
		// Fix the relative positions also the controlpoints 
        // of links *and* any annotations attached to the current CMap.
        ConceptMap cMap  = (ConceptMap) cmc.getGraphicalConceptMapRef().getConceptMapRef();
        
        relativePosition = getMinPosition(cMap, cmc.getDrawingContext());
        
        // The minimum is null when no node rep or control point is found, and then nothing is
        // moved.
        if (relativePosition != null) {
                translate(cMap, relativePosition);
        }
	}

	/**
	 * A null-tolerant minimum taken on each axis separately. For example, (5, 40) and (20, 10)
	 * give (5, 10), which need not be one of the input points.
	 */
	private Point min (Point p1, Point p2) {
        if (p1 == null) return p2;
        
        if (p2 == null) return p1;
        
        return new Point (Math.min(p1.x, p2.x), Math.min(p1.y, p2.y));
   }

    /**
     * Folds together the bound corners of concepts and linking phrases and the control points of
     * connections; null enumerations and null entries are skipped.
     */
    private Point getMinPosition (ConceptMap cMap, DrawingContext dc) {
        Point min = null;
        
        if (cMap != null) {
                Enumeration e = null;
                
                e = cMap.getConceptRefs();
                
                if (e != null) {
                        while (e.hasMoreElements()) {
                                Concept c = (Concept)e.nextElement();
                                
                                if (c == null) continue;
                                
                                min = min (min, getMinPosition(c, dc));
                        }
                }
                
                e = cMap.getLinkingPhraseRefs();
                
                if (e != null) {
                        while (e.hasMoreElements()) {
                                LinkingPhrase lp = (LinkingPhrase)e.nextElement();
                                
                                if (lp == null) continue;
                                
                                min = min (min, getMinPosition(lp, dc));
                        }
                }
                
                e = cMap.getConnectionRefs();
                
                if (e != null) {
                        while (e.hasMoreElements()) {
                                Connection c = (Connection)e.nextElement();
                                
                                if (c == null) continue;
                                
                                min = min(min, getMinPosition(c));
                        }
                }
        }
                
        return min;
   }

    /**
     * Takes the top-left corner of the bounds of each GraphicalNode rep; reps of any other type
     * are ignored.
     */
    private Point getMinPosition (Node n, DrawingContext dc) {
        Point min = null;
        
        if (n != null) {
                Enumeration e = n.getGraphicalRepRefs();
        
                if (e != null) {
                        while (e.hasMoreElements()) {
                                GraphicalEntity ge = (GraphicalEntity)e.nextElement();
                                
                                if (ge == null || !(ge instanceof GraphicalNode)) continue;
                                
                                GraphicalNode gn = (GraphicalNode)ge;
                                
                                if (gn == null) continue;
                                
                                Rectangle r = gn.getBounds(dc);
                                
                                min = min (min, new Point ((int)r.getMinX(), (int)r.getMinY()));
                        }
                }
        }

        return min;
   }

    /**
     * For connections only the control points count, through each ExtPoint's location; reps that
     * are not GraphicalConnections are skipped.
     */
    private Point getMinPosition (Connection conn) {
        Point min = null;
        
        if (conn != null) {
                Enumeration e = conn.getGraphicalRepRefs();
        
                if (e != null) {
                        while (e.hasMoreElements()) {
                                GraphicalEntity ge = (GraphicalEntity)e.nextElement();
                                
                                if (ge == null || !(ge instanceof GraphicalConnection)) continue;
                                
                                GraphicalConnection gc = (GraphicalConnection)ge;
                                
                                if (gc == null) continue;
                                
                                Enumeration controlPoints = gc.getControlPointRefs();
                                
                                if (controlPoints != null) {
                                        while (controlPoints.hasMoreElements()) {
                                                ExtPoint ep = (ExtPoint)controlPoints.nextElement();
                                                
                                                min = min(min, ep.getLocation());
                                        }
                                }
                        }
                }
        }

        return min;
   }
   
    /**
     * Subtracts p from every concept, linking phrase and connection measured above. It also shifts
     * the selected graphical rep of each AnnotateEntity among the map's transient entities.
     */
    private void translate (ConceptMap cMap, Point p) {
        if (cMap != null && p != null) {
                Enumeration e = null;
                
                e = cMap.getConceptRefs();
                
                if (e != null) {
                        while (e.hasMoreElements()) {
                                Concept c = (Concept)e.nextElement();
                                
                                if (c == null) continue;
                                
                                translate(c, p);
                        }
                }
                
                e = cMap.getLinkingPhraseRefs();
                
                if (e != null) {
                        while (e.hasMoreElements()) {
                                LinkingPhrase lp = (LinkingPhrase)e.nextElement();
                                
                                if (lp == null) continue;
                                
                                translate(lp, p);
                        }
                }
                
                e = cMap.getConnectionRefs();
                
                if (e != null) {
                        while (e.hasMoreElements()) {
                                Connection c = (Connection)e.nextElement();
                                
                                if (c == null) continue;
                                
                                translate(c, p);
                        }
                }
                
                e = cMap.getTransientEntityRefs();
                
                if (e != null) {
                        while (e.hasMoreElements()) {
                                Object obj = e.nextElement();
                                
                                if (obj instanceof AnnotateEntity)
                               {
                                    AnnotateEntity ae  = (AnnotateEntity)obj;
                                   
                                     // Only the selected rep of an annotation is moved; a null
                                     // selection is skipped.
                                     AnnotateGraphicalEntity ge = (AnnotateGraphicalEntity)ae.getSelectedGraphicalRepRef();
                                   
                                     if (ge != null) {
                                           try {
                                                     ge.setX(ge.getX() - p.x);
                                                     ge.setY(ge.getY() - p.y);
                                            } catch (nlk.exception.InvalidParameterXcp e1) {
                                                    e1.printStackTrace();
                                            }
                                    }
                               }
                        }
                }
        }
   }
   
    /**
     * Moves every GraphicalNode rep of the node by -p. An InvalidParameterXcp is printed, and the
     * remaining reps are still moved.
     */
    private void translate (Node n, Point p) {
        if (n != null) {
                Enumeration e = n.getGraphicalRepRefs();
        
                if (e != null) {
                        while (e.hasMoreElements()) {
                                GraphicalEntity ge = (GraphicalEntity)e.nextElement();
                                
                                if (ge == null || !(ge instanceof GraphicalNode)) continue;
                                
                                GraphicalNode gn = (GraphicalNode)ge;
                                
                                if (gn == null) continue;

                                try {
                                        gn.setX(gn.getX() - p.x);
                                        gn.setY(gn.getY() - p.y);
                                } catch (nlk.exception.InvalidParameterXcp e1) {
                                        e1.printStackTrace();
                                }
                        }
                }
        }
   }

    /**
     * Control points are moved in place by changing the x and y fields of each ExtPoint.
     */
    private void translate (Connection conn, Point p) {

        if (conn != null) {
                Enumeration e = conn.getGraphicalRepRefs();
        
                if (e != null) {
                        while (e.hasMoreElements()) {
                                GraphicalEntity ge = (GraphicalEntity)e.nextElement();
                                
                                if (ge == null || !(ge instanceof GraphicalConnection)) continue;
                                
                                GraphicalConnection gc = (GraphicalConnection)ge;
                                
                                if (gc == null) continue;

                                Enumeration controlPoints = gc.getControlPointRefs();
                                
                                if (controlPoints != null) {
                                        while (controlPoints.hasMoreElements()) {
                                                ExtPoint ep = (ExtPoint)controlPoints.nextElement();
                                                                                        
                                                ep.x -= p.x;
                                                ep.y -= p.y;
                                        }
                                }
                        }
                }
        }
   }

	/**
	 * Verifies that at least ONE node in the given map has a position.
	*/
	private boolean anyNodeHasPosition (ConceptMap cMap)
	{
		// Linking phrases are checked only when no concept has a position.
		boolean anyNodeHasPosition = containsPosition(cMap.getConceptRefs());
		
	   	if (!anyNodeHasPosition)
	   		anyNodeHasPosition = containsPosition(cMap.getLinkingPhraseRefs());
		
	   	return anyNodeHasPosition;
	}
	
	/**
    * Verifies that at least ONE of the components in the set has a position.
    */
   private boolean containsPosition (Enumeration e)
   {
   	// Consumes the enumeration. Nodes are checked through their graphical reps, GraphicalNodes are
   	// checked directly, and other objects are ignored. For example, a rep at (10, 25) counts as
   	// positioned, but one at (10, 10) does not.
   	while (e.hasMoreElements())
   	{
   		Object obj = e.nextElement();
   		
   		// Positions (10,10) and (0,0) count as unset
   		if (obj instanceof GraphicalNode)
   		{
   			GraphicalNode n = (GraphicalNode) obj;
   			
   			if (!(((n.getX() == 10) && (n.getY() == 10)) || ((n.getX() == 0) && (n.getY() == 0))))
   				return true;
   		}
   		
   		else if (obj instanceof Node)
   			if (containsPosition(((Node) obj).getGraphicalRepRefs()))
   				return true;
   	}
   	
   	return false;
   }
	/**
	 * File filter for the special extension that we understand.
	 */
	class IVMLFileFilter extends javax.swing.filechooser.FileFilter {
		/**
		 * The text shown as this filter's description in the chooser.
		 */
		String _name = null;

		public IVMLFileFilter (String name) {
			_name = name;
		}

		/**
		 * Directories are always shown so the user can navigate. The extension check is
		 * case-sensitive, so "MAP.IVML" is hidden, while any ".xml" file is offered as well.
		 */
		public boolean accept (File file) {
			if ( file.isDirectory( ) )
				return true;
			else if ( file.getName( ).endsWith( ".ivml" ) ||
					file.getName( ).endsWith( ".xml" ) )
				return true;
			else
				return false;
		}

		public String getDescription( ) {
			return _name;
		}
	}

	/**
	 * Adds any new DS instance created by this module. None needed
	 * in this case, so it is a stub.
	*/
	public void addDSInstances  () throws Exception
	{
	}


	/**
	 * Assigned in getFromCore. The export handler checks each one for null before asking it for
	 * data.
	 */
	protected AnnotateMod _annotateMod = null;
	protected PresentationMod _presMod = null;
	protected SoupClientMod _soupMod = null;
	protected DTClientMod _dtMod = null;

	/**
	 * Saves a reference to the required modules.
	*/
	public void getFromCore() throws Exception
	{
		// Each module is looked up by its fully qualified class name; if the core returns an
		// object of another type, the cast throws ClassCastException.
		_presMod = (PresentationMod) _core.getModule
			("nlk.presentation.PresentationMod");

		_annotateMod = (AnnotateMod) _core.getModule
			("nlk.annotate.AnnotateMod");

		_soupMod = (SoupClientMod) _core.getModule
			("nlk.soup.client.SoupClientMod");
		
		_dtMod = (DTClientMod) _core.getModule
		("nlk.dtclient.DTClientMod");

	}

	/**
	 * This module does nothing at initialization time.
	 */
	public void initCompleted () { }

	// Needed for Module interface
	private static final String MODULE_NAME = "IVML Import/Export Module";
	private static final String VERSION = "$Revision: 1.4 $";
	private static final String DESCRIPTION = 
		"This module saves/loads CMaps in IVML format.";
	private static final String AUTHOR_EMAIL_ADDRESS = "support@mailer.example";
	
    /**
     * Both strings are shown only as the filter description in the export and import choosers.
     */
    private static final String EXPORT_STRING =  "IVML 1.7 Format" ;
	private static final String IMPORT_STRING =  "IVML 1.7 Format" ;


	public String getName ()
	{
		return MODULE_NAME;
	}


	public String getVersion ()
	{
		return VERSION;
	}


	public String getDescription ()
	{
		return DESCRIPTION;
	}

	public boolean okToTerminate ()
	{
		// The module never blocks termination.
		return true;
	}


	public void preliminaryCleanup () throws Exception {}
	public void finalCleanup () {}


	public String getAuthorAddress ()
	{
		return AUTHOR_EMAIL_ADDRESS;
	}

	
	/**
	 * Finds possible roots for the concept map.  Checks to see if the concepts
	 * have incoming connections.  If no incoming connectors are found then it
	 * is assumed that there is a root. If only one root is found we assume
	 * that it is root concept of the concept map.  Otherwise the top most
	 * concept is returned.
	 *
	 * @param cmc is the cmapcomponent of the concept map 
	 * @return Returns the root concept if a single root is found 
	 */
	public Concept findRootConcept(CMapComponent cmc)
	{
		// Collects the model concepts and linking phrases of all graphical entities in the
		// component. A concept is a root candidate when none of its incoming connections links it
		// to a phrase or concept found there. For example, in A → "is" → B, B is reached from the
		// phrase "is" while A has no incoming connection, so A is the only candidate. Zero or
		// several candidates fall back to the topmost concept.
		Vector conceptList = new Vector ();
		Vector linkList = new Vector();
		Vector rootList = new Vector();
		Enumeration entities = cmc.getAllGraphicalEntitys();

		while (entities.hasMoreElements())
		{
			Object obj = entities.nextElement();
			if (obj instanceof GraphicalConcept)
			{
				conceptList.add(((GraphicalConcept)obj).getConceptRef());
			}
			else if (obj instanceof GraphicalLinkingPhrase)
			{
				linkList.add(((GraphicalLinkingPhrase)obj).getLinkingPhraseRef());
			}
		}

		Enumeration e1 = conceptList.elements();
		while (e1.hasMoreElements())
		{
			Concept concept = (Concept)e1.nextElement();
			boolean rooted = false;
			Enumeration enum1 = concept.getIncomingConnectionRefs();
			while(enum1.hasMoreElements())
			{
				LinkingPhrase phrase = null;
				Concept jump = null;
				Connection conn = (Connection)enum1.nextElement();
				Node source = conn.getFirstNodeRef();
				Node dest = conn.getSecondNodeRef();
			
				// A linking phrase on either end takes priority; otherwise the concept at the
				// other end of the connection is considered.
				if (source instanceof LinkingPhrase)
				{
					phrase = (LinkingPhrase)source;
				}
				else if (dest instanceof LinkingPhrase)
				{
					phrase = (LinkingPhrase)dest;
				}
				else if (source instanceof Concept && source != concept)
				{
					jump = (Concept)source;
				}
				else if (source instanceof Concept && dest != concept)
				{
					jump = (Concept)dest;
				}		

				// Only entities present in this component count; membership uses Vector.contains,
				// which compares with equals.
				if (phrase !=null && linkList.contains(phrase))
				{
					rooted = true;
					break;
				}
				else if (jump !=null && conceptList.contains(jump))
				{	
					rooted = true;
					break;
				}
			}
									
			if (!rooted)
			{
				System.out.println("Adding " + concept.getLabel() + " as a possible root.");
				rootList.add( concept );
			}
								
		}
		
		// Exactly one candidate is returned directly; any other count defers to the search by
		// location.
		if (rootList.size()==1)
		{
			System.out.println("One root found " + 
						((Concept)rootList.elementAt(0)).getLabel());
			return (Concept)rootList.elementAt(0);
		}
		// no single root found, fall back to the top most concept
		else
		{
			return findRootConceptByLocation(cmc);
		}
	}
	
	/**
	 * Finds root concept by location returns the top most concept.  This is used
	 * as a last ditch effort to find a root concept
	 *
	 * @param cmc is the cmapcomponent of the cmap to find the root of
	 * @return returns the top most concept in the cmap
	 */
	public Concept findRootConceptByLocation(CMapComponent cmc)
	{
		// Starts from Integer.MAX_VALUE, so any concept beats it; null is returned when the
		// component holds no GraphicalConcept.
		GraphicalConcept root = null;
		int topY = Integer.MAX_VALUE;
		Enumeration enum1 = cmc.getAllGraphicalEntitys();

		while (enum1.hasMoreElements())
		{
			GraphicalEntity obj = (GraphicalEntity)enum1.nextElement();
			if (obj instanceof GraphicalConcept)
			{
				GraphicalConcept gc = (GraphicalConcept)obj;
				// The strict comparison means that among concepts with equal y, the first one
				// enumerated is kept.
				if (gc.getY() < topY)
				{
					root = gc;
					topY = gc.getY();
				}
			}
		}

		if (root !=null)
		{
			return root.getConceptRef();
		}
			return null;
	}

}
