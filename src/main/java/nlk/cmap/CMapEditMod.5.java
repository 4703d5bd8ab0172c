package nlk.cmap;

import core.base.BaseEvt;
import core.base.Core;
import core.base.CoreDialog;
import core.base.Module;
import core.util.EventSynchronizer;
import core.util.SysUtils;
import java.awt.Image;
import java.awt.Point;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTarget;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.print.PageFormat;
import java.awt.print.PrinterJob;
import java.io.File;
import java.io.IOException;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalNode;
import nlk.base.GraphicalResourceGroup;
import nlk.base.MIMEType;
import nlk.base.ResourceInfo;
import nlk.event.cmap.CMapAddResourcesEvt;
import nlk.event.cmap.CMapAddURLEvt;
import nlk.event.cmap.CMapDroppedObjectEvt;
import nlk.event.importResource.AddURLEvt;
import nlk.event.importResource.AddURLRepEvt;
import nlk.util.CMapComponent;
import nlk.util.ComponentToImageFile;
import nlk.util.DragOverListener;
import nlk.util.IconMapper;
import nlk.util.JComponentVista;
import nlk.util.MIMETypeFileInfoMapper;
import nlk.util.SimpleCMapComp;
import nlk.util.resourceChoosers.FileSystemEntry;
import nlk.util.resourceChoosers.FolderEntry;
import nlk.util.resourceChoosers.LinkEntry;
import nlk.util.resourceChoosers.ViewEntry;

public class CMapEditMod implements Module
{

	/**
	 * DataFlavor to use when dragging ResourceInfo objects.
	 * When an array of resources is dragged, the array list is boxed into a Vector (this is what the
	 * transferable will return).
	 */
	public static final DataFlavor RESOURCEINFO_LIST_FLAVOR =
	  new DataFlavor(ResourceInfo.class, "resourceinfo_list_flavor");

	protected Core _core;
	protected Module _thisMod = this;
	/** Lower-case MIME type strings of resources that are not accepted on a drop. */
	private HashSet _excludedMIMETypeStrings = new HashSet();
	public String _workingDir = null;

  /**
   * Runnable that shows a dialog when run. A null dialog is ignored.
   */
  public class CoreDialogShower implements Runnable
  {
    public CoreDialogShower(CoreDialog dlg)
    {
      _dlg = dlg;
    }
    public void run()
    {
      if(_dlg != null)
        _dlg.setVisible(true);
    }
    protected CoreDialog _dlg = null;
  }

	protected static PageFormat _pageFormat = null;
  protected static int iPgsWide = 1, iPgsHigh = 1;
	/**
	 * Prints a separate copy of the map with headers and footers, scaled to fit iPgsWide by
	 * iPgsHigh pages (1 by 1 by default). The page settings are static, so all instances share
	 * them.
	 */
	public void printMap(CMapComponent cmc)
	{
    PrinterJob printerJob = PrinterJob.getPrinterJob();
    final SimpleCMapComp sccmc = new SimpleCMapComp(cmc.getGraphicalConceptMapRef());
    sccmc.drawHeadersAndFooters(true);
    sccmc.setSize(sccmc.getPreferredSize());
    JComponentVista pc = new JComponentVista( sccmc, _pageFormat);
    pc.scaleToFit(iPgsWide, iPgsHigh);
    printerJob.setPageable(pc);

    try
    {
      if(printerJob.printDialog())
      {
        System.out.println("Print Map");

        printerJob.print();
      }
    }
    catch(Exception ex)
    {
      ex.printStackTrace();
    }
    // Computed data is cleaned up whether printing succeeded, failed or the dialog was cancelled.
    sccmc.cleanUpComputedData();
	}

	/**
	 * Imports the dropped URL as a resource and links it to the referenced graphical entity.
	 */
	public void handleCMapAddURLEvt(BaseEvt evt)
	  throws Exception
	{
	  // The new resource goes to the cached server and project of the map's own resource. The
	  // synchronizer posts one AddURLEvt and expects exactly one AddURLRepEvt reply.
	  CMapAddURLEvt cmapaddurlevt = (CMapAddURLEvt)evt;
		ResourceInfo ri = cmapaddurlevt._cmc.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();
		AddURLEvt aue = new AddURLEvt(_thisMod, cmapaddurlevt._url, "", "",
		  ri.getCachedServerId(), ri.getCachedProjectId(), cmapaddurlevt._cmc.getContainingCoreWnd());

	  EventSynchronizer evtsync = new EventSynchronizer(_core, _thisMod);
	  evtsync.addEventToPost(aue);
	  evtsync.addExpectedReplyEvent(new AddURLRepEvt());
	  evtsync.setNrExpectedReplies(1);
	  evtsync.setTimeout(-1);
	  evtsync.go(0L, 17);
	  AddURLRepEvt urlRepEvt = (AddURLRepEvt)evtsync.getReplyEvent();
	  // A failure reported in the reply is rethrown to the caller. A reply carrying neither an
	  // exception nor a resource becomes a NullPointerException below.
	  if(urlRepEvt._exception != null)
	    throw urlRepEvt._exception;

	  if(urlRepEvt._resourceInfo != null)
	  {
	    // Add a link to the target entity for the imported resource.
	    addResourceLinkToGraphicalEntity(urlRepEvt._resourceInfo, cmapaddurlevt._ge,
		    cmapaddurlevt._cmc);
	  }
	  else
	    throw new NullPointerException("CMapEditMod::handleCMapAddURLEvt:repEvt._resourceInfo");
	}

	static protected int mapNum = 1;

  /**
   * Flavors are checked in priority order: folder entries, then file lists, then images, then
   * plain text. Folder entries prefer LINK over COPY, while files and images are only taken as
   * COPY. Text is refused on the concept map itself and only accepted on nodes and resource
   * groups. Any other entity type gets ACTION_NONE.
   */
  private int getDropAction(GraphicalEntity ge, List flavorList, int nSourceActions)
  {
    int dropAction = DnDConstants.ACTION_NONE;
    if((ge instanceof GraphicalNode) || (ge instanceof GraphicalResourceGroup) ||
       (ge instanceof GraphicalConceptMap))
    {
      if(flavorList.contains(FolderEntry.FOLDER_ENTRIES_FLAVOR))
      {
        if((nSourceActions & DnDConstants.ACTION_LINK) != 0)
          dropAction = DnDConstants.ACTION_LINK;
        else if((nSourceActions & DnDConstants.ACTION_COPY) != 0)
          dropAction = DnDConstants.ACTION_COPY;
      }
      else if(flavorList.contains(DataFlavor.javaFileListFlavor) &&
              ((nSourceActions & DnDConstants.ACTION_COPY) != 0))
      {
        dropAction = DnDConstants.ACTION_COPY;
      }
      else if(flavorList.contains(DataFlavor.imageFlavor) &&
              ((nSourceActions & DnDConstants.ACTION_COPY) != 0))
      {
        dropAction = DnDConstants.ACTION_COPY;
      }
			else if(!(ge instanceof GraphicalConceptMap))
			{
				for(int i = 0; i < flavorList.size(); i++)
				{
					// Any flavor whose MIME type contains "text/plain" qualifies. Several matches
					// give the same action, so the loop need not stop early.
					if(((DataFlavor)flavorList.get(i)).getMimeType().indexOf("text/plain") > -1)
					{
	        	if((nSourceActions & DnDConstants.ACTION_LINK) != 0)
	          	dropAction = DnDConstants.ACTION_LINK;
	        else if((nSourceActions & DnDConstants.ACTION_COPY) != 0)
	          dropAction = DnDConstants.ACTION_COPY;
					}
				}
			}
    }
    return dropAction;
  }

  /**
   * Holds the event for the anonymous subclasses below, which override run to handle it.
   */
  public static class EvtThread extends Thread
  {
    public EvtThread(BaseEvt evt)
    {
      _evt = evt;
    }
    protected BaseEvt _evt;
  }

  public void handleCMapDroppedObjectEvt(BaseEvt evt)
    throws Exception
  {
    CMapDroppedObjectEvt droppedEvt = (CMapDroppedObjectEvt)evt;
    // Don't try to handle the drop event more than once.
    if(droppedEvt._bWasHandledAlready)
      return;

    Transferable transferable = null;
    Vector vecTmp = null;
    Vector vecFiles = null;
    String strURL = null;
    Vector vecActualResources = null;
    Point pt = droppedEvt._dtde.getLocation();
    Point mapLoc = droppedEvt._cmc.ComponentToMap(pt.x, pt.y);
    // The action is recomputed with the same rules the drag-over listener uses, so a drop shown as
    // refused is never accepted here and nothing is read from it.
    int nAllowedDropAction = getDropAction(droppedEvt._ge,
      droppedEvt._dtde.getCurrentDataFlavorsAsList(), droppedEvt._dtde.getSourceActions());

    if(nAllowedDropAction != DnDConstants.ACTION_NONE)
    {
      // The drop is accepted with the computed action before the transferable is read.
      droppedEvt._dtde.acceptDrop(nAllowedDropAction);
      transferable = droppedEvt._dtde.getTransferable();
      if(transferable.isDataFlavorSupported(
			  RESOURCEINFO_LIST_FLAVOR))
      {
	      vecTmp = (Vector)transferable.getTransferData(RESOURCEINFO_LIST_FLAVOR);
	      vecActualResources = new Vector(vecTmp.size());
	      Iterator it = vecTmp.iterator();
	      while(it.hasNext())
	      {
		      final ResourceInfo ri = (ResourceInfo)it.next ();

          // MIME strings are lower-cased before the lookup, to match the lower-case contents of
          // the excluded set.
          if(!_excludedMIMETypeStrings.contains(ri.getResourceMIMETypeRef().toString().toLowerCase()))
		        vecActualResources.addElement(new ViewEntry(ri));
	      }
      }
      else if(transferable.isDataFlavorSupported(
			  FolderEntry.FOLDER_ENTRIES_FLAVOR))
      {
	      vecTmp = (Vector)transferable.getTransferData(FolderEntry.FOLDER_ENTRIES_FLAVOR);
				vecActualResources = new Vector();
	      Iterator it = vecTmp.iterator();
	      while(it.hasNext())
	      {
		      FolderEntry entr = (FolderEntry)it.next ();
		      if(entr instanceof ViewEntry)
		      {
		  	    ViewEntry ve = (ViewEntry)entr;
            if(!_excludedMIMETypeStrings.contains(ve.getResourceInfo().getResourceMIMETypeRef().toString().toLowerCase()))
		  	      vecActualResources.addElement(entr);
		      }
		      else if(entr instanceof LinkEntry)
		      {
	          LinkEntry le = (LinkEntry)entr;
            if(!_excludedMIMETypeStrings.contains(le.getResourceLink().getCachedResourceMIMEType()))
		          vecActualResources.addElement(entr);
		      }
		      else if(entr instanceof FileSystemEntry)
		      {
	          FileSystemEntry fse = (FileSystemEntry)entr;
            MIMEType mimetype = MIMETypeFileInfoMapper.getMIMEType(fse.getFileRepresentation());
            if(!_excludedMIMETypeStrings.contains(mimetype.toString().toLowerCase()))
            vecActualResources.addElement(fse);
		      }
	      }
      }
      else if(transferable.isDataFlavorSupported(DataFlavor.imageFlavor))
      {
        vecFiles = null;
        Image img = null;
        try
        {
					// Every image drop is written to this same file name in the working directory,
					// so a later image drop overwrites the earlier file.
					String strFn = _workingDir + File.separator + "image" + ".jpg";
					img = (Image)transferable.getTransferData(DataFlavor.imageFlavor);
					if(img != null)
					{
            ImageIcon icn = new ImageIcon(img);

      	    JLabel lbl = new JLabel(icn);
            // The label gets explicit bounds equal to the icon size, because a zero-sized
            // component would render nothing into the saved image.
            lbl.setBounds(0, 0, icn.getIconWidth(), icn.getIconHeight());

	      	  File file = new File(strFn);
	          ComponentToImageFile.save(lbl, file.getPath(), 90);
	          MIMEType mimeType = MIMETypeFileInfoMapper.getMIMEType(file);
	          vecFiles = new Vector(1);
	          vecFiles.addElement(new FileSystemEntry(file, IconMapper.getAssociatedIcon(mimeType)));
					}
        }
        catch(IOException ex)
        {
          ex.printStackTrace();
        }
        catch(UnsupportedFlavorException ex)
        {
          ex.printStackTrace();
        }
        catch(Exception ex)
        {
          ex.printStackTrace();
        }
      }
      else if(transferable.isDataFlavorSupported(
			  DataFlavor.javaFileListFlavor))
      {
	      List fileList = (List)transferable.getTransferData(
					  DataFlavor.javaFileListFlavor);

        vecFiles = new Vector(fileList.size());
        for(int iFn = 0; iFn < fileList.size(); ++iFn)
        {
		      File file = (File)fileList.get(iFn);
	        MIMEType mimeType = MIMETypeFileInfoMapper.getMIMEType(file);
	        if(!_excludedMIMETypeStrings.contains(mimeType.toString().toLowerCase()))
	          vecFiles.addElement(new FileSystemEntry(file, IconMapper.getAssociatedIcon(mimeType)));
        }
      }
      else if((nAllowedDropAction == DnDConstants.ACTION_LINK) ||
              (nAllowedDropAction == DnDConstants.ACTION_COPY))
      {
        strURL = SysUtils.getURLInTransferable(transferable);
        if(strURL != null)
        {
					// Now convert this URL to a file reference, and add it.
          // If there is no file reference, add the URL itself to the CMap.
					List urlFiles = SysUtils.getFilesInURL(strURL);
          // Files found behind the URL go through the ordinary file path below. Only a URL with no
          // files behind it is imported as a URL resource.
          if(!urlFiles.isEmpty())
          {
            // Convert to a FileSystemEntry, and add to regular file addition case.
						Iterator it = urlFiles.iterator();
						vecFiles = new Vector();
            while(it.hasNext())
            {
              File fl = (File)it.next();
              MIMEType mimetype = MIMETypeFileInfoMapper.getMIMEType(fl);
              if(!_excludedMIMETypeStrings.contains(mimetype.toString().toLowerCase()))
                vecFiles.addElement(new FileSystemEntry(fl, IconMapper.getAssociatedIcon(mimetype)));
            }
          }
          else
          {
            // Bring window associated with cmap component to front.
            droppedEvt._cmc.getContainingCoreWnd().toFront();

            CMapAddURLEvt urlEvt = new CMapAddURLEvt(_thisMod, strURL,
              droppedEvt._ge, droppedEvt._cmc);
            // The import runs on its own thread because handleCMapAddURLEvt waits for the
            // AddURLRepEvt reply before linking.
            new EvtThread(urlEvt){
              public void run()
              {
                try
                {handleCMapAddURLEvt(_evt);}
                catch(Exception ex){ex.printStackTrace();}
              }}.start();

            droppedEvt._bWasHandledAlready = true;
          }
        }
      }
      else
      {
        System.out.println("***>>> DnD Drop not being handled by CMapEditMod.");
      }
    }

    // Dropped files and images: bring window associated with cmap component to front.
    if((vecFiles != null) && !vecFiles.isEmpty())
    {
      droppedEvt._cmc.getContainingCoreWnd().toFront();
      // Only one branch above fills either vector, so file and image results can replace the
      // resource list without losing anything.
      vecActualResources = vecFiles;
    }

    // If every dropped item has an excluded MIME type, the list is empty, nothing is posted and
    // the event stays unmarked.
    if((vecActualResources != null) && !vecActualResources.isEmpty())
    {
	    CMapAddResourcesEvt addres = new CMapAddResourcesEvt(_thisMod, vecActualResources,
	      droppedEvt._ge, droppedEvt._cmc, mapLoc);
      // Resources are added on a separate thread, so the drop callback returns without waiting for
      // the add to finish.
      new EvtThread(addres){
      public void run()
      {
        try
        {handleCMapAddResourcesEvt(_evt);}
        catch(Exception ex){ex.printStackTrace();}
      }}.start();
			// The event is marked only after work has been started for it.
			droppedEvt._bWasHandledAlready = true;
    }
	}

  public class CMapDragOverListener implements DragOverListener
  {
    public CMapDragOverListener(Module mod)
    {
      _parent = mod;
    }
    public int getDropAction(DropTargetDragEvent dtde)
    {
      // This expects the drop target's component to be a CMapComponent; any other component fails
      // the cast.
      CMapComponent cmc = (CMapComponent)((DropTarget)dtde.getSource()).getComponent();

      int dropAction = DnDConstants.ACTION_NONE;
      // Drops are accepted in edit modes 0 and 4, and in mode 3 only when this module is listed.
      if((cmc.getEditMode() == 0) ||
        (cmc.getEditMode() == 4) ||
         ((cmc.getEditMode() == 3) &&
         cmc.getEditModeModuleList().contains(_parent.getName())))
      {
        // The entity under the cursor, found in map coordinates, decides the action, just as in
        // the drop handler.
        Object srcGraphObj = cmc.getEntityAt(cmc.ComponentToMap(dtde.getLocation()));
        dropAction = CMapEditMod.this.getDropAction((GraphicalEntity)srcGraphObj,
          dtde.getCurrentDataFlavorsAsList(), dtde.getSourceActions());
      }
      return dropAction;
    }
    Module _parent = null;
  }

}
