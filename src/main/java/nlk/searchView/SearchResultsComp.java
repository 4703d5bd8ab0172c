/*
 * Shows search results as a single-selection thumbnail table and lets the user open a result, show
 * its containing folder, or drag it out. addResources wraps each ResourceInfo in a ViewEntry for
 * the model. mousePressed selects the entry under the pointer and stores its resource in _lastRi,
 * which double-click and popup actions read through getSelectedResource. Opening and folder lookup
 * each run on a new daemon thread, off the Swing event thread. Dragging builds a
 * TransferableSearchViewResult. In mode 1, CLIP_ART is stripped from listed results and the
 * dragged copy is tagged CLIP_ART with a new id.
 */
package nlk.searchView;

import core.base.Core;
import core.base.CoreWnd;
import core.base.Module;
import core.exception.InvalidParameterXcp;
import core.exception.NoReplyEvtXcp;
import core.util.CoreOptionPane;
import core.util.EventSynchronizer;
import core.util.I18N;
import core.util.SysUtils;

import java.awt.BorderLayout;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.io.IOException;
import java.util.Iterator;
import java.util.StringTokenizer;
import java.util.Vector;

import javax.swing.JComponent;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ListSelectionModel;

import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;
import nlk.base.ResourceReference;
import nlk.cmap.CMapEditMod;
import nlk.event.folderBrowser.ShowContainingFolderEvt;
import nlk.event.folderBrowser.ShowContainingFolderRepEvt;
import nlk.event.resourceManager.GetResourceInfoPathToResourceEvt;
import nlk.event.resourceManager.GetResourceInfoPathToResourceRepEvt;
import nlk.util.DragListener;
import nlk.util.FolderFetcher;
import nlk.util.IconMapper;
import nlk.util.resourceChoosers.FolderEntry;
import nlk.util.resourceChoosers.LinkEntry;
import nlk.util.resourceChoosers.ThumbSelectionModel;
import nlk.util.resourceChoosers.ThumbTable;
import nlk.util.resourceChoosers.ThumbTableModel;
import nlk.util.resourceChoosers.ViewEntry;

public class SearchResultsComp	extends JPanel
								implements MouseListener, ActionListener		
{
	/**
	 * Uses mode 0, which skips the mode-1 CLIP_ART handling in addResources and
	 * createTransferable.
	 */
	public SearchResultsComp(I18N i18n, CoreWnd wnd, Core core, Module module)
	{ this (i18n, wnd, core, module, 0); }
	
	/**
	 * iMode is fixed for the life of the panel; this class only ever compares it to 1.
	 */
	public SearchResultsComp(I18N i18n, CoreWnd wnd, Core core, Module module, int iMode)
	{
		_i18N = i18n;
		_wnd = wnd;
		_core = core;
		_module = module;
		_iMode = iMode;
		
		this.setLayout(new BorderLayout());
		_pm = new JPopupMenu();
		// Both menu items send their events to actionPerformed, which tells them apart by the
		// action command strings set here.
		JMenuItem jmi = new JMenuItem(_i18N.getString("fileOpen"));
			jmi.setActionCommand("open");
			jmi.addActionListener(this);
		JMenuItem jmifind = new JMenuItem(_i18N.getString("Edit_FindInViews_MenuItem_Text"));
			jmifind.setActionCommand("find");
			jmifind.addActionListener(this);
		_pm.add(jmi);
		_pm.add(jmifind);
		
		_model = new ThumbTableModel();
		_table = new ThumbTable(_model, false);
			_table.setBorder(null);
			_table.setCellEditor(null);
			_table.setSelectionMode(ListSelectionModel.SINGLE_SELECTION);
			_table.addMouseListener(this);
		JScrollPane sp = new JScrollPane(_table);
			sp.setBorder(null);
		this.add(sp);
		
		// The listener is not kept in a field; it gets the table through its constructor and calls
		// back into this panel for selection and transfer data.
		new MyDragListener(_table);
	}
	
	public void clearAll()
	{ _model.clearViewEntries(); }

	/**
	 * All entries are built first and handed to the model in one call, so an empty vector adds
	 * nothing. In mode 1 the ResourceInfo objects are changed in place, so callers holding them
	 * also see the stripped type info.
	 */
	public void addResources(Vector resources)
	{
		Vector vents = new Vector(resources.size());
		ResourceInfo ri = null;
		for(Iterator i = resources.iterator(); i.hasNext() ; )
		{
			ri = (ResourceInfo)i.next();
			
			// indexOf also matches CLIP_ART inside a longer token such as XCLIP_ART; that token
			// passes the equals test below and is kept, so the info is written back with the same
			// tokens.
			if(	(_iMode == 1) &&
				(ri.getResourceOtherTypeInfo() != null) && (ri.getResourceOtherTypeInfo().indexOf("CLIP_ART") != -1 ))
			{ 	// have to remove the CLIP_ART OtherType
				String str2 = null;
				// The bar is escaped because split takes a regular expression, in which a bare |
				// means alternation.
				String[] str_arr = ri.getResourceOtherTypeInfo().split("\\|");
				// Every token other than CLIP_ART is kept. Example: "A|CLIP_ART|B" keeps "A|B".
				for(int ii=0;ii<str_arr.length;ii++)
				{
					if(!str_arr[ii].equals("CLIP_ART"))
					{
						if(str2 == null)
						{ str2 = str_arr[ii]; }
						else
						{ str2 += "|" + str_arr[ii]; }
					}
				}
				// If every token was CLIP_ART, str2 stays null and the type info is cleared
				// instead of set to an empty string.
				if(str2 != null)
				{ ri.setResourceOtherTypeInfo(str2); }
				else
				{ ri.clearResource_OherTypeInfo(); }
			}
			
			vents.add(new ViewEntry(ri));
		}
		_model.addViewEntries(vents);	
	}
	
	public void addResource(ResourceInfo ri)
	{
		Vector vec = new Vector(1);
			vec.add(ri);	
		addResources(vec);
	}
	
	/**
	 * Reads the table's own selected cell and returns null when no row or column is selected or
	 * when the cell holds something other than a ViewEntry.
	 */
	protected ViewEntry getSelectedViewEntry()
	{
		ViewEntry ve = null;
		int i_row = _table.getSelectedRow();
		int i_col = _table.getSelectedColumn();
		if((i_row < 0) || (i_col < 0))
		{ return null; }
		Object obj = _model.getValueAt(i_row, i_col);
		if((obj != null) && (obj instanceof ViewEntry))
		{ ve = (ViewEntry)obj; }
		return ve;
	}
	
	protected ResourceInfo getSelectedResource()
	{
		// the resource under the last mouse press
		return _lastRi;
	}

	/**
	 * Relies on mousePressed having already stored _lastRi for this click. Any click count other
	 * than 2 is ignored, so a triple click opens nothing.
	 */
	public void mouseClicked(MouseEvent e)
	{
		ResourceInfo ri = getSelectedResource();
		if(ri == null)
		{ return; }
	
		if(e.getClickCount() != 2)
		{ return; }
		
		// open file
		Thread runner = new Thread(new OpenResourceThread(ri));
		// A daemon thread does not keep the JVM running at exit.
		runner.setDaemon(true);
		runner.start();
	}
	
	/**
	 * Holds the resource captured when the thread was created, so later presses that change
	 * _lastRi do not change what is opened.
	 */
	public class OpenResourceThread implements Runnable
	{
		public OpenResourceThread(ResourceInfo ri)
		{ _ri = ri; }
		
		public void run()
		{
			System.out.println("***   Need to show the resource: " + 
								_ri.getResourceName() + " : " + 
								_ri.getResourceId());
			
			FolderFetcher.openResource(	_ri.getResourceName(), 
										_ri.getCachedServerId(), 
										_ri.getCachedProjectId(),
										_ri.getResourceId(),
										_wnd, true,  _core, _module);
		}
		
		protected ResourceInfo _ri = null;
	}
	
	/**
	 * Written on the event thread by mousePressed and read by mouseClicked and actionPerformed
	 * before a worker starts. Each worker gets its own reference.
	 */
	protected ResourceInfo _lastRi = null;
	
	public void mousePressed(MouseEvent e)
	{ 
		// Hit-tests the pixel position rather than the current selection, so a press on empty
		// space clears both _lastRi and the table selection.
		ViewEntry ve = _table.getViewEntryAtPoint(e.getX(), e.getY());
		if(ve == null)
		{ _lastRi = null; _table.clearSelection(); return; }
		// make table think it got this...
		int col = _table.columnAtPoint(e.getPoint());
		int row = _table.rowAtPoint(e.getPoint());
		ThumbSelectionModel tsm = _table.getThumbSelectionModel();
		// An already selected cell keeps the current selection; otherwise the pressed cell becomes
		// the only selection. The table selection and _lastRi then name the same entry, which
		// matters because drag code reads getSelectedViewEntry.
		if(!tsm.isSelected(row, col))
		{ // need to get it selected, only selected one...
			tsm.setOnlySelection(row, col);
		}
		
		_lastRi = ve.getResourceInfo();
		
		// The menu opens only on a press with click count 1 that is the platform popup trigger or
		// that SysUtils.isRightClick accepts. mouseReleased does nothing, so on platforms that
		// report the trigger only on release, the second test is the one that fires.
		if((e.getClickCount() == 1) && (e.isPopupTrigger() || SysUtils.isRightClick(e)))
		{ // pop up menu
			_pm.show(e.getComponent(), e.getX(), e.getY());
		}
	}
	
	public void mouseReleased(MouseEvent e)
	{  }
	
	public void mouseEntered(MouseEvent e)
	{  }
	
	public void mouseExited(MouseEvent e)
	{  }
	
	/**
	 * First asks for the folder path to the resource and caches the project id taken from it. It
	 * then asks for the containing folder to be shown. Failures after the server id check show an
	 * error dialog and beep.
	 */
	public class OpenContainingViewRunnable implements Runnable
	{
		public OpenContainingViewRunnable(ResourceInfo ri)
		{ _ri = ri; }
		
		public void run()
		{
			if(_ri == null)
			{ return; }

			System.out.println("***>>> Need to show the folder containing " + _ri.getResourceName());

			// Without a cached server id no request is sent, and there is only a beep, no dialog.
			if((_ri.getCachedServerId() == null))
			{ // nope, not worth it
				System.out.println("***>>> unable to open FolderBrowerWnd for " + _ri.getResourceName());
				if(_ri.getCachedServerId() == null)
				{ System.out.println("***>>> ServerId is null."); }
				
				Toolkit.getDefaultToolkit().beep(); 
				return;
			}

			GetResourceInfoPathToResourceEvt gripe = null; 
			// The third argument is null; a project id is cached on the resource only after this
			// reply.
			gripe = new GetResourceInfoPathToResourceEvt(	_module,  
															_ri.getCachedServerId(), 
															null,
														 	_ri.getResourceId(), 
														 	"guest", 
														 	"guest");
	
			GetResourceInfoPathToResourceRepEvt gripeRep = null;
			try
			{
				// go is followed directly by getReplyEvent, so the reply is read on this worker
				// thread.
				EventSynchronizer sync = new EventSynchronizer(_core, _module);
					sync.addEventToPost(gripe);
					sync.addExpectedReplyEvent(new GetResourceInfoPathToResourceRepEvt());
					sync.setNrExpectedReplies(1);
					sync.setTimeout(-1);
					sync.go(0, 17);
				gripeRep = (GetResourceInfoPathToResourceRepEvt)sync.getReplyEvent();
			}
			catch (NoReplyEvtXcp nrex)
			{ nrex.printStackTrace(); }
			catch(InvalidParameterXcp ipex)
			{ ipex.printStackTrace(); }
			
			// On an exception from the synchronizer, gripeRep stays null. That case, a reply
			// carrying an exception, and a path with fewer than two entries all fall to the else
			// branch. Element 1 of the path supplies the project id.
			if((gripeRep != null) && (gripeRep._exception == null) && (gripeRep._folderPath != null) && (gripeRep._folderPath.size() >= 2))
			{ // ok, got the folder path.
				ResourceInfo ri = (ResourceInfo)gripeRep._folderPath.elementAt(1);
				// Caches the project id on the shared ResourceInfo itself, so the event built next
				// and later opens of this result use it.
				_ri.cacheProjectId(ri.getResourceId());
	
				ShowContainingFolderEvt scfEvent = new ShowContainingFolderEvt(	_module,  
																				_ri.getCachedServerId(), 
																				_ri.getCachedProjectId(),
																			 	_ri.getResourceId());
	
				ShowContainingFolderRepEvt scfRepEvent = null;
				try
				{
					EventSynchronizer sync = new EventSynchronizer(_core, _module);
						sync.addEventToPost(scfEvent);
						sync.addExpectedReplyEvent(new ShowContainingFolderRepEvt());
						sync.setNrExpectedReplies(1);
						sync.setTimeout(-1);
						sync.go(0, 17);
					scfRepEvent = (ShowContainingFolderRepEvt)sync.getReplyEvent();
				}
				catch (NoReplyEvtXcp nrex)
				{ nrex.printStackTrace(); }
				catch(InvalidParameterXcp ipex)
				{ ipex.printStackTrace(); }
				
				// If the synchronizer threw, scfRepEvent is still null here and the user is told
				// of the error as well.
				if((scfRepEvent == null) || (scfRepEvent._xcp != null))
				{
					// could not find it - tell user error
					String[] args = new String[1];
						args[0] = _ri.getResourceName();
					String[] options = { _i18N.getString("Unable_To_Open_Error_Dialog_Ok_Text") };
					CoreOptionPane.showMessage( _wnd, 
												_i18N.getString("Unable_To_Open_Error_Dialog_Title", args),
												_i18N.getString("Unable_To_Open_Error_Dialog_Message"),
												options,
												options[0]);
					System.out.println("***>>> unable to open FolderBrowerWnd for " + _ri.getResourceName());
					
					Toolkit.getDefaultToolkit().beep(); 
					// Only a reply carrying _xcp prints a trace here; a missing reply was already
					// traced in the catch.
					if(scfRepEvent != null)
					{ scfRepEvent._xcp.printStackTrace(); }
					return;
				}

			}
			else
			{
				String[] args = new String[1];
					args[0] = _ri.getResourceName();
				String[] options = { _i18N.getString("Unable_To_Open_Error_Dialog_Ok_Text") };
				CoreOptionPane.showMessage( _wnd, 
											_i18N.getString("Unable_To_Open_Error_Dialog_Title", args),
											_i18N.getString("Unable_To_Open_Error_Dialog_Message"),
											options,
											options[0]);
				System.out.println("***>>> unable to open FolderBrowerWnd for " + _ri.getResourceName());
				
				Toolkit.getDefaultToolkit().beep(); 
				if((gripeRep != null) && (gripeRep._exception != null))
				{ gripeRep._exception.printStackTrace(); }
			}
		}
		
		protected ResourceInfo _ri = null;
	}
	
	/**
	 * Both commands come from the popup, which mousePressed shows only after setting _lastRi. ri
	 * is therefore the resource under that press, and any other command is ignored.
	 */
	public void actionPerformed(ActionEvent e)
	{
		ResourceInfo ri = getSelectedResource();
		if(ri == null)
		{ return;}
		
		if(e.getActionCommand().equals("open"))
		{ // open file
			Thread runner =  new Thread(new OpenResourceThread(ri));
			runner.setDaemon(true);
			runner.start();
		}
		else if(e.getActionCommand().equals("find"))
		{ // open the folder browser to this resource
			Thread runner =  new Thread(new OpenContainingViewRunnable(ri));
			runner.setDaemon(true);
			runner.start();
		}
	}
	
	private class MyDragListener	extends DragListener
	{
		public MyDragListener(JComponent comp)
		{ super(comp); }
		
		public void setEditable(boolean bEditable) { }
		
		public Object getSelectionAtPoint(int x, int y)
		{ return getSelectedViewEntry(); }

		public void clearSelection()
		{ _table.clearSelection(); }

		/**
		 * Returns null when the table has no selected ViewEntry.
		 */
		public Transferable createTransferable()
		{
			ViewEntry ve = getSelectedViewEntry();
			if(ve == null)
			{ return null; }
			Vector vec = new Vector(1);
				ResourceInfo ri = ve.getResourceInfo();
				// In mode 1 a fresh ResourceInfo is dragged so it does not share the listed one's
				// id. Fields are copied only when non-null. CLIP_ART is appended to the other-type
				// info, or becomes the whole info when there was none, restoring the token that
				// addResources removed.
				if(_iMode == 1)
				{ // it was going to share the ResourceId - need to change this...
					ResourceInfo ri_new = new ResourceInfo(ri.getId()); // this generates new Id
					ri_new.setNewResourceId(ri.getId());
					if(ri.getResourceName() != null)
					{ ri_new.setResourceName(ri.getResourceName()); }
					if(ri.getFilename() != null)
					{ ri_new.setFilename(ri.getFilename()); }
					if(ri.getResourceDescription() != null)
					{ ri_new.setResourceDescription(ri.getResourceDescription()); }
					if(ri.getResourceOwner() != null)
					{ ri_new.setResourceOwner(ri.getResourceOwner()); }
					if(ri.getResourceCreator() != null)
					{ ri_new.setResourceCreator(ri.getResourceCreator()); }
					if(ri.getResourceMIMETypeRef() != null)
					{ ri_new.setResourceMIMETypeRef(ri.getResourceMIMETypeRef()); }
					if(ri.getCachedServerId() != null)
					{ ri_new.cacheServerId(ri.getCachedServerId()); }
					if(ri.getCachedProjectId() != null)
					{ ri_new.cacheProjectId(ri.getCachedProjectId()); }
					if(ri.getKeywords() != null)
					{ ri_new.setKeywords(ri.getKeywords()); }
					if(ri.getLocale() != null)
					{ ri_new.setLocale(ri.getLocale()); }
					if(ri.getTimeResourceAddedRef() != null)
					{ ri_new.setTimeResourceAddedRef(ri.getTimeResourceAddedRef()); }
					if(ri.getTimeResourceModifiedRef() != null)
					{ ri_new.setTimeResourceModifiedRef(ri.getTimeResourceModifiedRef()); }
					if(ri.getResourceOtherTypeInfo() != null)
					{ ri_new.setResourceOtherTypeInfo(ri.getResourceOtherTypeInfo() + "|CLIP_ART"); }
					else
					{ ri_new.setResourceOtherTypeInfo("CLIP_ART"); }		
					ri = ri_new;
				}
				// In mode 0 this flag is set on the listed ResourceInfo itself, not on a copy.
				ri.put("SEARCH_PANE_DND", new Boolean(true));
				vec.add(ri);
			Transferable trans = new TransferableSearchViewResult(vec);
			return trans;
		}
	}
	
	/**
	 * Returns the parent folders of a path, nearest first; the last token, taken as the file name,
	 * is skipped. Example: "a/b/c.txt" gives tokens a, b, c.txt, and the result is [b, a]. A null
	 * location gives an empty vector.
	 */
	private Vector getFolderPathForLocation(String location)
	{
		Vector vec = new Vector();
					
		if(location == null)
		{ return vec; }
		
		// get type
		String pathDelim = null;
		// '/' is checked first, so a location holding both separators is split on '/' only.
		if(location.indexOf('/') >= 0)
		{ pathDelim = "/"; }
		else if(location.indexOf('\\') >= 0)
		{ pathDelim = "\\"; }
		
		if(pathDelim != null)
		{
			// StringTokenizer skips empty tokens, so "/a/b" yields a and b and the result is [a].
			StringTokenizer st = new StringTokenizer(location, pathDelim);
			while(st.hasMoreTokens())
			{
				String token = st.nextToken();
				if(st.hasMoreTokens())
				{ // don't need last one
					// Inserting at index 0 reverses the order, putting the innermost folder first.
					vec.insertElementAt(token, 0);
				}
			}
		}
		else
		{ System.err.println("getFolderPathForLocation: could not parse location: " + location); }

		return vec;
	}

	/**
	 * Offers the same dragged resources in two flavors: the given list as it is, and one LinkEntry
	 * per resource. Each LinkEntry is built from the resource's server, project and resource ids,
	 * its name, description and MIME type, and its parent folder path.
	 */
	public class TransferableSearchViewResult	implements Transferable
	{
		public TransferableSearchViewResult(Vector<ResourceInfo> resourceInfos)
		{
			_resInfos = resourceInfos;
			_linkEntries = new Vector(resourceInfos.size());
			ResourceInfo currentRes = null;
			for(Iterator it = _resInfos.iterator(); it.hasNext() ; )
			{
				currentRes = (ResourceInfo)it.next();
				// create a new FolderEntry...
				ResourceReference rr = new ResourceReference(	currentRes.getCachedServerId(), 
																currentRes.getCachedProjectId(), 
																currentRes.getResourceId());
				
				Vector vparentFolderPath = getFolderPathForLocation(currentRes.getFilename());
				
				ResourceLink rl = new ResourceLink(	rr, currentRes.getResourceName(),
										currentRes.getResourceDescription(),
										currentRes.getResourceName(),
										currentRes.getResourceMIMETypeRef(),
										vparentFolderPath
										);
				
				FolderEntry fe = 
					new LinkEntry(rl, IconMapper.getAssociatedResourceGroupKey(currentRes.getResourceMIMETypeRef().toString())); 
				// This is a Link 
					
				_linkEntries.add(fe);
			}
			flavors = new DataFlavor[]{	CMapEditMod.RESOURCEINFO_LIST_FLAVOR, 
										FolderEntry.FOLDER_ENTRIES_FLAVOR };
		}

		/**
		 * Any flavor other than the two offered throws UnsupportedFlavorException, as the
		 * Transferable contract requires.
		 */
		public Object getTransferData(DataFlavor flavor)
			throws UnsupportedFlavorException, IOException
		{
			if (flavor.equals(CMapEditMod.RESOURCEINFO_LIST_FLAVOR))
			{ return _resInfos; }
			if (flavor.equals(FolderEntry.FOLDER_ENTRIES_FLAVOR))
			{ return _linkEntries; }
			throw new UnsupportedFlavorException(flavor);
		}
		
		public DataFlavor[] getTransferDataFlavors()
		{ return flavors; }
		
		public boolean isDataFlavorSupported(DataFlavor flavor)
		{
			if (flavor.equals(CMapEditMod.RESOURCEINFO_LIST_FLAVOR))
			{ return true; }
			if (flavor.equals(FolderEntry.FOLDER_ENTRIES_FLAVOR))
			{ return true; }
			
			return false;
		}
		
		private Vector<ResourceInfo> _resInfos = null;
		private Vector _linkEntries = null;
		protected DataFlavor[] flavors;
	}

	protected I18N _i18N = null;
	protected CoreWnd _wnd = null;
	protected Core _core = null;
	protected Module _module = null;
	protected JTextArea _jta = null;
	protected ThumbTable _table = null;
	protected ThumbTableModel _model = null;
	protected int _iMode = 0;
	protected JPopupMenu _pm = null;
}
