package nlk.resourceViewers;

import core.base.Core;
import core.util.CoreOptionPane;
import core.util.CoreProgressDialog;
import core.util.EventSynchronizer;
import core.util.I18N;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ItemEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.BorderFactory;
import javax.swing.Box;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JMenuItem;
import javax.swing.JPanel;
import javax.swing.JPopupMenu;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.BevelBorder;
import javax.swing.event.PopupMenuEvent;
import javax.swing.event.PopupMenuListener;

import nlk.base.ExtImageIcon;
import nlk.base.GraphicalNode;
import nlk.base.GraphicalResourceGroup;
import nlk.base.GraphicalResourceLink;
import nlk.base.ObjectId;
import nlk.base.ResourceGroup;
import nlk.base.ResourceLink;
import nlk.base.ResourceReader;
import nlk.base.ResourceReference;
import nlk.event.resourceManager.GetResourceReaderEvt;
import nlk.event.resourceManager.GetResourceReaderRepEvt;
import nlk.event.resourceManager.GetResourceReaderViaHeuristicEvt;
import nlk.event.resourceManager.GetResourceReaderViaHeuristicRepEvt;
import nlk.event.resourceViewerFactory.ResourceWndShownEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_ResReaderEvt;
import nlk.util.GeneralUtils;
import nlk.util.IconMapper;

public class ResourceNavPanel extends JPanel implements MouseListener, ActionListener, PopupMenuListener
{
	//string keys that must be present in _viewObjects for it to be valid
	public static final String PARENT_MAP_KEY = "RL_PARENT_MAP_REF";
	public static final String RES_LINK_KEY = "RL_GRAPHICAL_REF";
	public static final String PARENT_NODE_KEY = "RL_GRAPHICAL_NODE_PARENT";

	protected Hashtable _viewObjects;

	protected ResourceReference _mapRef = null;
	protected GraphicalResourceLink _curResLink = null;
	protected GraphicalNode _parentNode = null;

	protected DefaultResourceViewerMod _drvMod;
	protected Core _core;

	//set by popup menu listener below
	private static boolean _popupShown = false;

	private JTextArea _descTextArea = null;
	private JScrollPane _descScroller = null;

	protected I18N _i18N = 
		new I18N("nlk.resourceViewers.encodings.ResourceViewers");

	public static final Font _font = GeneralUtils.FONT_TAHOMA_11;
	public static final boolean _debug = false;

	public ResourceNavPanel(Core core, Hashtable viewObjects, String message)
	{
		super(new BorderLayout(), true);
		try
		{
			// Without the parent map reference no navigation can be built, so only the fallback
			// message is shown and the other fields stay null.
			if (viewObjects ==  null || viewObjects.get(PARENT_MAP_KEY) == null)
			{
				//not all the required objects in the table, so just use the
				//alternative message.
				addDescriptionTextArea(message);
				return;
			}

			_viewObjects = viewObjects;
			_mapRef = (ResourceReference) viewObjects.get(PARENT_MAP_KEY);
			_curResLink = (GraphicalResourceLink) viewObjects.get(RES_LINK_KEY);
			_parentNode = (GraphicalNode) viewObjects.get(PARENT_NODE_KEY);

			_core = core;
      _core.getModuleList();
      _drvMod = (DefaultResourceViewerMod) _core.getModule("nlk.resourceViewers.DefaultResourceViewerMod");

			initNavigation();
		}
		catch(Throwable e)
		{
			System.out.println("ResourceNavPanel:failed to initialize due to error. "+
				e.getMessage());
			return;
		}
	}


	protected void initNavigation()
	{
		this.setBorder(BorderFactory.createMatteBorder(1,0,0,0, Color.black));
		this.setLayout(new BorderLayout());

		//framework:
		//left: toMap icon, at default size, and associated tip.
		//center: short description about the selected resource (_curResourceLink),
		//right: containers for all the icons generated dynamically above.
		JPanel panel;
		JLabel label;
		ExtImageIcon iconTmp;

		//left panel - contains the icon leading to "toMap", plus the tip.
		iconTmp = IconMapper.getAssociatedIcon("rg:x-cmap/x-storable");
		panel = new JPanel(true);
		String toolTipAppend = _i18N.getString("backToMap");
		label = new JLabel(iconTmp);
		label.addMouseListener(this);
		try
		{
			// Only the tooltip needs the map's name; if the lookup fails the icon is still shown
			// without a tooltip.
			ResourceReader rr = getResourceReader(_mapRef.getServerId(), _mapRef.getProjectId(), _mapRef.getResourceId(), "", null);
			label.setToolTipText(toolTipAppend + ": " + rr.getResourceInfo().getResourceName());
		}
		catch(Exception e)
		{
			System.out.println("ResourceNavPanel::initNavigation - error getting the name of the source map: "+
				e.getMessage());
		}
		panel.add(label);
		add(panel, BorderLayout.WEST);

		//center panel - if after initialization and validation there is NO text for the label,
		//this panel will not be part of the container at all.
		String descTxt = _curResLink.getResourceLinkRef().getResourceDescription();
		addDescriptionTextArea(descTxt);

		//right panel - could be empty at this point.
		JPanel pnlIcons = new JPanel(true);
		add(pnlIcons, BorderLayout.EAST);

		//for a fixed icon display order, create icons according to this order:
		//  "audio image style html text video cdt cmap soup unknown"
		Vector iconVector = new Vector(10);
		// Slots are filled with Integer placeholders so set() can target any index 0..9; only
		// slots later replaced by an RGJLabel are added to the panel, so empty types leave no gap.
		for (int i=0; i<10; i++)
			iconVector.add(new Integer(i));

		for (Enumeration lEnum = _parentNode.getNodeRef().getResourceGroupRefs(); lEnum.hasMoreElements(); )
		{
			ResourceGroup rGroup = (ResourceGroup) lEnum.nextElement();
			rGroup.getResourceLinkRefs();
			int rlCount = rGroup.getResourceLinkCount();

			//the group of the current link is only shown when it holds
			//other links besides this one.
			if (rGroup == _curResLink.getGraphicalResourceGroupRef().getResourceGroupRef() && rlCount <= 1)
				continue;

			String iconStr = ((GraphicalResourceGroup)rGroup.getSelectedGraphicalRepRef()).getIconName();
			ExtImageIcon grpIcon = IconMapper.getAssociatedIcon(iconStr);
			RGJLabel rgLabel = new RGJLabel(grpIcon, rGroup);

			// Each group overwrites the slot for its type index, so the panel shows at most one
			// icon per type; a later group of the same type replaces an earlier one, and a name
			// matching no keyword keeps index 0 and takes the audio slot.
			iconVector.set(rgLabel.iconOrderIdx, rgLabel);

			//add listener for the actual icon in the group.
			rgLabel.addMouseListener(this);

			//create the popup object
			JPopupMenu popupMenu = new JPopupMenu();
			for (Enumeration resLnkEnum = rGroup.getResourceLinkRefs(); resLnkEnum.hasMoreElements(); )
			{
				ResourceLink rLink = (ResourceLink) resLnkEnum.nextElement();
				// The link this panel is showing is left out of its own group's menu, which is why
				// a group holding only that link is skipped above.
				if (rLink == _curResLink.getResourceLinkRef())
					continue;
				String rLinkName = rLink.getResourceName();
				RLJMenuItem rlMenuItem = new RLJMenuItem(rLinkName, rLink);
				rlMenuItem.addActionListener(this);
				popupMenu.add(rlMenuItem);
			}
			//add listener that will track when this popup is active.
			popupMenu.addPopupMenuListener(this);
			rgLabel._popup = popupMenu;
		}

		for (Enumeration iconEnum = iconVector.elements(); iconEnum.hasMoreElements(); )
		{
			Object obj = iconEnum.nextElement();
			if (obj instanceof RGJLabel)
				pnlIcons.add((RGJLabel)obj);
		}
	}

	public void addDescriptionTextArea(String descTxt)
	{
		// Throws on a null text. An empty text or the localized "no description" text adds
		// nothing, so the center region stays empty.
		if (descTxt.length() == 0 ||
			descTxt.equalsIgnoreCase(_i18N.getString("noDescription")))
			return;

		//center panel - contains a text area for the "_curResourceLink" description!!!
		JTextArea descTA = _descTextArea = new JTextArea(descTxt);
		_descTextArea.setFont(_font);
		_descTextArea.setEnabled(false);
		_descTextArea.setDisabledTextColor(Color.BLACK);
		_descTextArea.setMargin(new Insets(0,5,0,5));
		_descTextArea.setLineWrap(true);
		_descTextArea.setWrapStyleWord(true);

		_descTextArea.setBorder(BorderFactory.createBevelBorder(BevelBorder.LOWERED));
		//now, get the perfect height for this text area, to match font
		Dimension taDim = _descTextArea.getPreferredSize();
		_descScroller = new JScrollPane(descTA);
		_descScroller.setMinimumSize(new Dimension(60, taDim.height + 20));
		// Caps the description at 100 pixels tall, so longer text scrolls; shorter text gets its
		// own height plus 20 for the border and scroller.
		if (taDim.height > 100)
			_descScroller.setPreferredSize(new Dimension(50, 100));
		else
			_descScroller.setPreferredSize(new Dimension(taDim.width, taDim.height + 20));
		add(_descScroller, BorderLayout.CENTER);

		// Thin struts above and below keep the text area off the panel's edges.
		add(Box.createVerticalStrut(3), BorderLayout.SOUTH);
		add(Box.createVerticalStrut(3), BorderLayout.NORTH);
	}


  /*
   * Given a GraphicalResourceLink object, requests a ResourceReader from the RM.
   * The progress dialog passed as an argument (from the calling node), will be used to receive
   * intermediary processing reports.
   * On failure an error message is shown and null is returned.
   * @return a valid ResourceReader object, or null if an error occurs
   */
  protected ResourceReader getResourceReader(GraphicalResourceLink grLink,
                                          CoreProgressDialog cpDialog)
  {
    // Throws on a null link before the try block, unlike the failures inside it, which return
    // null.
    ResourceLink rLink = grLink.getResourceLinkRef();
    ResourceReference rRef = null;
    ResourceReader resReader = null;
    try
    {
			rRef = rLink.getResourceReferenceRef();
			// Both the cached and the current names are passed so the resource manager can match
			// the resource by either one.
			String []resNames = new String[2];
			resNames[0] = rLink.getCachedResourceName();
			resNames[1] = rLink.getResourceName();

      //make the move and get the ResReader
      GetResourceReaderViaHeuristicEvt reqMapEvt =
        new GetResourceReaderViaHeuristicEvt(
          _drvMod,
          _mapRef.getServerId(),
          _mapRef.getProjectId(),
          rRef.getServerId(),
          rRef.getProjectId(),
          rRef.getResourceId(),
          rLink.getCachedResourceMIMEType(),
          resNames,
          "guest",
          "guest",
          cpDialog);
      GetResourceReaderViaHeuristicRepEvt getResRep = null;
      try
      {
        EventSynchronizer es = new EventSynchronizer(_core, _drvMod);
        es.addEventToPost(reqMapEvt);
        es.addExpectedReplyEvent(new GetResourceReaderViaHeuristicRepEvt());
        es.setNrExpectedReplies(1);
        // A timeout of -1 is passed, so this call blocks the caller until the reply arrives.
        es.setTimeout(-1);
        es.go(0, 17);
        getResRep = (GetResourceReaderViaHeuristicRepEvt) es.getReplyEvent();
      }
      catch (Exception e2)
      {
        // Failure to post or collect the reply returns null without showing a dialog, unlike the
        // error-reply path below.
        return null;
      }

      if (getResRep != null && getResRep._exception == null)
      {
				resReader = getResRep._resourceReader;
      }
			else
			{
				System.out.println("***>>> Error Openting Resource Link.");
				I18N i18n = new I18N("nlk.cmap.encodings.CMapEditMod");
				String[] params = {rLink.getResourceName()};

				String errorMsg = i18n.getString("OpenResourceLink_ErrorDLG_Message_Default", params);
				// With no reply the default message is kept; with a reply its exception code picks
				// a server, resource or folder specific message.
				if (getResRep != null)
				{
					System.out.println("***>>>    Exception ["+getResRep._exception.getCode()+"] - "+getResRep._exception.getErrorMsg());
					switch (getResRep._exception.getCode())
					{
						case 25:
							errorMsg = i18n.getString("OpenResourceLink_ErrorDLG_Message_Server", params);
							break;

						case 39:
							errorMsg = i18n.getString("OpenResourceLink_ErrorDLG_Message_Resource", params);
							break;

						case 6:
							errorMsg = i18n.getString("OpenResourceLink_ErrorDLG_Message_Folder", params);
							break;

						default:
					}
				}

				String errorDlgTitle = i18n.getString("OpenResourceLink_ErrorDLG_Title");
				// The user is shown the error dialog, and null is returned to the caller.
				CoreOptionPane.showMessage(errorDlgTitle, errorMsg, 1);
				System.out.println("***>>>");
			}
    }
    catch(Exception e)
    {
      resReader = null;
    }

    return resReader;
  }

  /**
	 * Requests a ResourceReader from the RM for the given server, project and resource ids.
	 *
	 * Throws if no reply arrives or if the reply carries an exception.
	 */
	protected ResourceReader getResourceReader(ObjectId reqResRepId, ObjectId reqProjId, ObjectId reqResId, String searchHints, CoreProgressDialog cpDialog)
		throws Exception
	{
  	GetResourceReaderEvt evtGetResReader = new GetResourceReaderEvt(_drvMod, reqResRepId, reqProjId, reqResId, searchHints, "guest", "guest", cpDialog);

    GetResourceReaderRepEvt evtGetResReaderRep = null;
    EventSynchronizer es = new EventSynchronizer(_core, _drvMod);
    es.addEventToPost(evtGetResReader);
    es.addExpectedReplyEvent(new GetResourceReaderRepEvt());
    es.setNrExpectedReplies(1);
    es.setTimeout(-1);
    es.go(0, 17);
    evtGetResReaderRep = (GetResourceReaderRepEvt) es.getReplyEvent();
		// No reply and an error reply are both turned into exceptions, so a normal return always
		// carries the reader from the reply.
		if (evtGetResReaderRep == null)
		  throw new NullPointerException("FBHelper::getResourceReader:getResRep = null!");
		if (evtGetResReaderRep._exception != null)
		  throw evtGetResReaderRep._exception;

		//normal execution, the RM fullfilled the request and returned a ResourceReader for the Resource.
  	return evtGetResReaderRep._resourceReader;
	}

  /**
   * Opens the referenced resource in a view window, showing a progress dialog meanwhile.
   */
  protected void openResource(ResourceReference rRef)
		throws Exception
  {
		I18N i18n = new I18N("nlk.cmap.encodings.CMapEditMod");
		String[] aName = {"Cmap"};
		String cDlgTitle = i18n.getString("OpenResourceLink_ProgressDLG_Title");
		String cDlgMsg = i18n.getString("OpenResourceLink_ProgressDLG_Message", aName);
		CoreProgressDialog cpDialog = new CoreProgressDialog(
			cDlgTitle,
			cDlgMsg,
			"",
			1,
			null,
			true);

		//exceptions are ignored; the progress dialog is disposed either way
		try
		{
    	ResourceReader resReader = getResourceReader(rRef.getServerId(),
				rRef.getProjectId(),
				rRef.getResourceId(),
				"",
				cpDialog);

			ShowResourceInWnd_ResReaderEvt srwEvt = new ShowResourceInWnd_ResReaderEvt(_drvMod);
			srwEvt.resReader = resReader;
			// The map is opened with the "FolderBrowser" view hint and without view objects,
			// unlike links, which open with "CMap" and a copy of the table.
			srwEvt.viewHints = "FolderBrowser";
			srwEvt.progressReporter = cpDialog;
  
			EventSynchronizer es = new EventSynchronizer(_core, _drvMod);
			es.addEventToPost(srwEvt);
			es.addExpectedReplyEvent(new ResourceWndShownEvt());
			es.setNrExpectedReplies(1);
			es.setTimeout(-1);
			es.go(0, 17);
			ResourceWndShownEvt rsEvt = (ResourceWndShownEvt) es.getReplyEvent();
  	}
  	catch(Exception e)
  	{
		}

		cpDialog.dispose();
	}

  /**
   * Opens the resource of the given link in a view window, showing a progress dialog meanwhile.
   * The view gets a copy of this panel's view objects, pointing to the given link.
   */
  protected void openResource(GraphicalResourceLink grLink)
		throws Exception
  {
		I18N i18n = new I18N("nlk.cmap.encodings.CMapEditMod");
		String[] aName = {grLink.getResourceLinkRef().getResourceName()};
		String cDlgTitle = i18n.getString("OpenResourceLink_ProgressDLG_Title");
		String cDlgMsg = i18n.getString("OpenResourceLink_ProgressDLG_Message", aName);
		CoreProgressDialog cpDialog = new CoreProgressDialog(
			cDlgTitle,
			cDlgMsg,
			"",
			1,
			null,
			true);

		//exceptions are ignored; the progress dialog is disposed either way
		try
		{
			grLink.getResourceLinkRef().getResourceReferenceRef();
    	// May be null if the lookup failed; the show event is then still posted with a null
    	// reader.
    	ResourceReader resReader = getResourceReader(grLink, cpDialog);

			ShowResourceInWnd_ResReaderEvt srwEvt = new ShowResourceInWnd_ResReaderEvt(_drvMod);
			srwEvt.resReader = resReader;
			srwEvt.viewHints = "CMap";
  
			//determine what object are to be used in the table for this specific GraphicalResourceLink
			Hashtable newViewObjects = (Hashtable) _viewObjects.clone();
			newViewObjects.remove(RES_LINK_KEY);
			newViewObjects.put(RES_LINK_KEY, grLink);
			srwEvt.viewObjects = newViewObjects;
  
			EventSynchronizer es = new EventSynchronizer(_core, _drvMod);
			es.addEventToPost(srwEvt);
			es.addExpectedReplyEvent(new ResourceWndShownEvt());
			es.setNrExpectedReplies(1);
			es.setTimeout(-1);
			es.go(0, 17);
			ResourceWndShownEvt rsEvt = (ResourceWndShownEvt) es.getReplyEvent();
  	}
  	catch(Exception e)
  	{
		}

		cpDialog.dispose();
	}

	public void mouseClicked(MouseEvent e)
	{
		// Any component other than a group label is taken to be the back-to-map icon, since only
		// those two get this listener.
		if (! (e.getComponent() instanceof RGJLabel))
		{
			//instance of JLabel - the map icon.
			JLabel label = (JLabel) e.getComponent();
			try
			{
				openResource(_mapRef);
			}
			catch(Throwable exc)
			{
				System.out.println("ResourceNav:error trying to return to the source cmap."+
					exc.getMessage());
			}
		}
		else
		{
			//instance of RGJLabel - a resource group icon
			RGJLabel rgLabel = (RGJLabel) e.getComponent();
			// Drops the menu just below the icon's bottom edge.
			rgLabel._popup.show(rgLabel, 0, rgLabel.getHeight());
		}
	}

	public void mouseEntered(MouseEvent e)
	{
		if (e.getComponent() instanceof RGJLabel)
		{
			RGJLabel rgLabel = (RGJLabel) e.getComponent();

			//while a group popup is open, moving to another group icon shows its popup
			if (_popupShown)
			{
				rgLabel._popup.show(rgLabel, 0, rgLabel.getHeight());
			}
		}
	}

	public void mouseExited(MouseEvent e)
	{
		if (e.getComponent() instanceof RGJLabel)
		{
			RGJLabel rgLabel = (RGJLabel) e.getComponent();
		}
	}

	public void mousePressed(MouseEvent e) {}
	public void mouseReleased(MouseEvent e) {}

	public void itemStateChanged(ItemEvent e)
	{
	}

	public void actionPerformed(ActionEvent e)
	{
		//this is a menu item, containing the selected rl for now.
		try
		{
			RLJMenuItem rlItem = (RLJMenuItem) e.getSource();
			//open a view for the selected resource link, using a copy of the
			//source view objects table.
			GraphicalResourceLink grLink = (GraphicalResourceLink) rlItem._rl.getSelectedGraphicalRepRef();
			openResource(grLink);
		}
		catch(Throwable exc)
		{
			//unable to open the resource link. display error message
			System.out.println("ResourceNav:error trying to open a resource link."+
				exc.getMessage());
		}

	}


	public void popupMenuCanceled(PopupMenuEvent e) {
	}

	/**
	 * Cleared on every close, whether by selecting an item or cancelling, so hover-switching stops
	 * once no popup is visible.
	 */
	public void popupMenuWillBecomeInvisible(PopupMenuEvent e)
	{
		_popupShown = false;
	}

	public void popupMenuWillBecomeVisible(PopupMenuEvent e)
	{
		_popupShown = true;
	}

	private class RLJMenuItem extends JMenuItem
	{
		public ResourceLink _rl;
		public RLJMenuItem(String itemText, ResourceLink rl)
		{
			super(itemText);
			_rl = rl;
			setFont(_font);
		}
	}
	private class RGJLabel extends JLabel
	{
		public ResourceGroup _rg;
		public String _rgName;
		public JPopupMenu _popup;
		public int iconOrderIdx = 0;
		public ImageIcon _icon;
		public ImageIcon _rolloverIcon;
		public RGJLabel(ImageIcon icon, ResourceGroup rg)
		{
			super(icon);
			_rg = rg;
			_rgName = ((GraphicalResourceGroup)_rg.getSelectedGraphicalRepRef()).getIconName();
			_icon = icon;
			// Builds the rollover key from the text after the first ':' of the icon name; with no
			// ':' indexOf gives -1, so the whole name is used.
			_rolloverIcon = IconMapper.getAssociatedIcon(IconMapper.RG_RO_IDENT + _rgName.substring(_rgName.indexOf(':')+1));

			// The checks run in this order and use substring matching, so a name containing
			// several keywords gets the first one that matches; a name matching none stays at 0.
			if (_rgName.indexOf("audio") != -1)
				iconOrderIdx = 0;
			else if (_rgName.indexOf("image") != -1)
				iconOrderIdx = 1;
			else if (_rgName.indexOf("style") != -1)
				iconOrderIdx = 2;
			else if (_rgName.indexOf("html") != -1)
				iconOrderIdx = 3;
			else if (_rgName.indexOf("text") != -1)
				iconOrderIdx = 4;
			else if (_rgName.indexOf("video") != -1)
				iconOrderIdx = 5;
			else if (_rgName.indexOf("cdt") != -1)
				iconOrderIdx = 6;
			else if (_rgName.indexOf("cmap") != -1)
				iconOrderIdx = 7;
			else if (_rgName.indexOf("soup") != -1)
				iconOrderIdx = 8;
			else if (_rgName.indexOf("unknown") != -1)
				iconOrderIdx = 9;
		}

		public void showRolloverIcon()
		{
			setIcon(_rolloverIcon);
		}

		public void showRegularIcon()
		{
			setIcon(_icon);
		}
	}
}
