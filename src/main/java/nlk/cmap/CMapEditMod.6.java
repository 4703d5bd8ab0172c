package nlk.cmap;

import core.base.BaseEvt;
import core.base.Core;
import core.base.Module;
import core.util.CoreOptionPane;
import core.util.EventSynchronizer;
import core.util.I18N;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Point;
import java.util.Enumeration;
import java.util.Hashtable;
import nlk.base.ExtColor;
import nlk.base.ExtIcon;
import nlk.base.ExtInsets;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.GraphicalResourceGroup;
import nlk.base.GraphicalResourceLink;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.ResourceGroup;
import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;
import nlk.base.ResourceReference;
import nlk.base.StyleSheet;
import nlk.event.cmap.CMapAddResourceGroupEvt;
import nlk.event.cmap.CMapAddResourceLinkEvt;
import nlk.event.cmap.CMapAddResourcesEvt;
import nlk.event.cmap.CMapAddStylesEvt;
import nlk.event.importResource.AddResourcesEvt;
import nlk.event.importResource.AddResourcesRepEvt;
import nlk.event.resourceManager.GetFolderPathToResourceEvt;
import nlk.event.resourceManager.GetFolderPathToResourceRepEvt;
import nlk.util.MIMETypeFileInfoMapper;
import nlk.util.resourceChoosers.FileSystemEntry;
import nlk.util.resourceChoosers.FolderEntry;
import nlk.util.resourceChoosers.LinkEntry;
import nlk.util.resourceChoosers.ResourceIdentity;
import nlk.util.resourceChoosers.ViewEntry;

public class CMapEditMod implements Module {

protected Core _core;
protected Module _thisMod = this;
protected I18N _i18N;

protected Integer _iNodeBackgroundMaxSize = null; //  in # of pixels
protected Integer _iMapBackgroundMaxSize = null; //  in # of pixels
protected Dimension _dIECBackgroundSize = null; //  in # of pixels

  public void handleCMapAddResourcesEvt(BaseEvt evt) throws Exception
  {
    Object logMsg;

    CMapAddResourcesEvt cmapAddResEvt = (CMapAddResourcesEvt)evt;

    boolean notifyBackgroundConsumers = false;
    MIMEType origRsrcMimeType = null;
    MIMEType rsrcMimeTypeToRegister = null;
    ResourceInfo imageRsrcInfo = null;
    // Only a single entry dropped on the map or on a node is checked as a possible background
    // image. With several entries, imageRsrcInfo stays null and everything goes through the
    // Resource Manager path below.
    if ((cmapAddResEvt._folderEntries.size() == 1) && ((cmapAddResEvt._ge instanceof GraphicalConceptMap) || (cmapAddResEvt._ge instanceof GraphicalNode)))
    {
      try
	  {
        FolderEntry entry = (FolderEntry) cmapAddResEvt._folderEntries.firstElement();
      	  	if (entry instanceof FileSystemEntry)
      	  	{
   			  	  origRsrcMimeType = MIMETypeFileInfoMapper.getMIMEType(((FileSystemEntry)entry).getFileRepresentation());
   		  		  String filePath = ((FileSystemEntry)entry).getFileRepresentation().getPath();
   			  	  imageRsrcInfo = new ResourceInfo("background Image", filePath, "background image", "guest", "guest", origRsrcMimeType);
			  	  imageRsrcInfo.setLocale(cmapAddResEvt._cmc.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef().getLocale());
      	  	}
      	  	else if (entry instanceof ViewEntry)
      	  	{
  	  			ViewEntry viewEntry = (ViewEntry) entry;
  	  			imageRsrcInfo = viewEntry.getResourceInfo();
  	  			origRsrcMimeType = imageRsrcInfo.getResourceMIMETypeRef();
  	  			rsrcMimeTypeToRegister = null;
  	  			// For an alias, the alias's own MIME type is not an image. The target's MIME type
  	  			// (and, further down, its other-type info) decides whether it can be a background.
  	  			if ((origRsrcMimeType != null) && (origRsrcMimeType.getMajorType().equals("x-nlk-alias")))
  	  			{
  	  					rsrcMimeTypeToRegister = (MIMEType)imageRsrcInfo.get(ResourceInfo.ALIAS_TARGET_MIMETYPE_KEY);
  	  			}
			}
			else if (entry instanceof LinkEntry)
			{
				LinkEntry linkEntry = (LinkEntry) entry;
				origRsrcMimeType = linkEntry.getResourceLink().getCachedResourceMIMEType();
				imageRsrcInfo = new ResourceInfo(linkEntry.getResourceLink().getCachedResourceName(),
						linkEntry.getResourceLink().getResourceDescription(), "guest", "guest", origRsrcMimeType);
				imageRsrcInfo.setNewResourceId(linkEntry.getResourceLink().getResourceReferenceRef().getResourceId());
				imageRsrcInfo.cacheProjectId(linkEntry.getResourceLink().getResourceReferenceRef().getProjectId());
				imageRsrcInfo.cacheProjectId(linkEntry.getResourceLink().getResourceReferenceRef().getServerId());
			}
			// The match on "image" ignores case and is tried on the original type first, then on
			// the alias target type.
			if ((origRsrcMimeType != null) && (origRsrcMimeType.getMajorType().equalsIgnoreCase("image")))
			{
				notifyBackgroundConsumers = true; 
			}
			else if ((rsrcMimeTypeToRegister != null) && rsrcMimeTypeToRegister.getMajorType().equalsIgnoreCase("image"))
			{
				notifyBackgroundConsumers = true;
			}
}
		catch (Exception ex)
		{
			ex.printStackTrace();
		}
    }

	String otherTypeInfo = null;
	if (imageRsrcInfo != null)
	{
		if (rsrcMimeTypeToRegister != null)
		{
			otherTypeInfo = (String)imageRsrcInfo.get(ResourceInfo.ALIAS_TARGET_OTHERTYPEINFO_KEY);	
		}
		else
		{
			otherTypeInfo = imageRsrcInfo.getResourceOtherTypeInfo();
		}
	}
	
	ObjectId Id = null;
			    
    if (notifyBackgroundConsumers && (cmapAddResEvt._ge instanceof GraphicalConceptMap))
    {
		// Clip art dropped on the map is not made the map background. It becomes a new borderless
		// concept the size of the image at the drop point.
		if ((otherTypeInfo != null) && (-1 != otherTypeInfo.indexOf("CLIP_ART")))
		{
			ExtIcon extIcon = getImage( imageRsrcInfo );
			if ( extIcon == null || !extIcon.isImageSupportedByJava() ) {
				CoreOptionPane.showMessage( cmapAddResEvt._cmc.getContainingCoreWnd(),
											_i18N.getString( "ErrorMsg_Background_Selection_Image_Null_Title" ),
											_i18N.getString( "ErrorMsg_Background_Selection_Image_Null_Message" ),
											1 );

				return;
			}
			
			// A transparent white fill and line color and zero insets let only the bitmap show in
			// the new concept.
			ExtColor extColor = new ExtColor(Color.white);
	  		extColor.setTransparent(true);
	  		StyleSheet colorStyles = new StyleSheet();
		 	colorStyles.put("nlk.base.graphicalconcept.background.bitmap", extIcon);
		 	colorStyles.put("nlk.base.graphicalconcept.background.bitmap.draw_mode", new Integer(5));
	  		colorStyles.put("nlk.base.graphicalconcept.background.color", extColor);
	  		colorStyles.put("nlk.base.graphicalconcept.line.color", extColor);
      		colorStyles.put("nlk.base.graphicalconcept.insets", new ExtInsets(0,0,0,0));
     		colorStyles.put("nlk.base.graphicalconcept.border.shape", new Integer(1));
			Point drop_location = null;
			// With no drop point, the concept is placed at a fixed 200,200.
			if (cmapAddResEvt._pt == null)
			{
				drop_location = new Point(200,200);
			}
			else
			{
				drop_location = cmapAddResEvt._pt;
			}
			ObjectId new_concept_id = new ObjectId();
 
			createGraphicalConcept(cmapAddResEvt._cmc, 
					"",
					drop_location, 
					new_concept_id,
					colorStyles,
					extIcon.getIconWidth(),
					extIcon.getIconHeight());
			return;
		}
		else
	    {
			try
			{
			ExtIcon resizedExtIcon;
            ExtIcon extIcon = getImage( imageRsrcInfo );
			if ( extIcon == null || !extIcon.isImageSupportedByJava() ) {
				CoreOptionPane.showMessage( cmapAddResEvt._cmc.getContainingCoreWnd(),
											_i18N.getString( "ErrorMsg_Background_Selection_Image_Null_Title" ),
											_i18N.getString( "ErrorMsg_Background_Selection_Image_Null_Message" ),
											1 );
				
				return;
			}
            // An image wider or taller than _iMapBackgroundMaxSize pixels triggers a resize
            // prompt. A null result means the user declined, and nothing is changed.
            if( extIcon.getIconWidth() > _iMapBackgroundMaxSize.intValue() || extIcon.getIconHeight() > _iMapBackgroundMaxSize.intValue() )
            {
                logMsg = "*****************************************************************\n" +
                         "***  Background to large for map: " + extIcon.getIconWidth() + " x " + extIcon.getIconHeight() + "\n" +
                         "*****************************************************************";
        		System.out.println( logMsg );
                // ask the user
				resizedExtIcon = AskUserToResize( cmapAddResEvt._cmc.getContainingCoreWnd(), extIcon, true );
                    
                if( resizedExtIcon == null )
                    return;
                else
                    extIcon = resizedExtIcon;
            }
			Id = new ObjectId();
			StyleSheet ss = cmapAddResEvt._ge.getStyleSheet();       
			if (ss == null)
			{
				ss = cmapAddResEvt._cmc.getGraphicalConceptMapRef().getStyleSheet();
			}
			CMapAddStylesEvt cmapAddStylesEvt = new CMapAddStylesEvt(_thisMod);
			cmapAddStylesEvt._cmapComp = cmapAddResEvt._cmc;
			cmapAddStylesEvt._actionId = Id;
			cmapAddStylesEvt._ge = cmapAddResEvt._ge;
			cmapAddStylesEvt._styles = new StyleSheet();
			cmapAddStylesEvt._styles.put("nlk.base.graphicalconceptmap.background.bitmap", extIcon);
			// Also set the background bounds and draw mode
			// that are used when drawing the background image
			int x1 = 0;
			int y1 = 0;
			int x2 = extIcon.getIconWidth();
			int y2 = extIcon.getIconHeight();
			// _dIECBackgroundSize, when set, replaces the icon size as the drawing bounds. It is
			// cleared here so it applies to this drop only.
			if ( _dIECBackgroundSize != null )
			{
				x2 = (int)_dIECBackgroundSize.getWidth();
				y2 = (int)_dIECBackgroundSize.getHeight();
				_dIECBackgroundSize = null;
			}
			cmapAddStylesEvt._styles.put("nlk.base.graphicalconceptmap.background.bitmap.x1", new Integer(x1));
			cmapAddStylesEvt._styles.put("nlk.base.graphicalconceptmap.background.bitmap.y1", new Integer(y1));
			cmapAddStylesEvt._styles.put("nlk.base.graphicalconceptmap.background.bitmap.x2", new Integer(x2));
			cmapAddStylesEvt._styles.put("nlk.base.graphicalconceptmap.background.bitmap.y2", new Integer(y2));
			Integer val = (Integer)ss.get("nlk.base.graphicalconceptmap.background.bitmap.draw_mode");
			// Draw mode 1 counts the same as unset. The map's transient LAST_DB_MODE is used
			// instead, and if that is also unset or 1, mode 5 is used.
			if (val == null || ((val.intValue()) == 1))
			{
				// Apply LAST_DB_MODE if any, otherwise the default draw mode
				val = (Integer)((cmapAddStylesEvt._cmapComp.getGraphicalConceptMapRef().getTrans("LAST_DB_MODE")));
				if (val == null || ((val.intValue()) == 1))
				{ // default draw mode
					val = new Integer(5);
				}
				cmapAddStylesEvt._styles.put("nlk.base.graphicalconceptmap.background.bitmap.draw_mode", val);
			}
			try
			{
				_core.postModuleEvt(cmapAddStylesEvt);
			}
			catch (Exception e)
			{
				System.out.println("stack trace in CMapEditMod::hndlPopupMenuItemEvts");
				e.printStackTrace();
			}
			// This returns even when posting failed, so a map background never reaches the
			// Resource Manager.
			return;
		}
	   catch( Exception ex ) {
		   ex.printStackTrace();
	   }
	  }
    }
    EventSynchronizer sync = new EventSynchronizer(_core, _thisMod);
    AddResourcesRepEvt arre = null;
    boolean illegalFileType = false;
    // Clip art skips the Resource Manager. A locally built reply marks it as background, and
    // illegalFileType = true skips the node size check further down.
    if ((otherTypeInfo != null) && (-1 != otherTypeInfo.indexOf("CLIP_ART")))
    {
		/* clip art is always used as background */
		AddResourcesRepEvt respFromAddRes = new AddResourcesRepEvt();
		respFromAddRes._UseAsBackground = true;
		arre = respFromAddRes;
		illegalFileType = true;
    }   
    else
    {
		/* send the add resource to the Resource Manager
	 	*  && block on a synchronizer waiting for the result.
		*/
		ResourceInfo cmapRi = cmapAddResEvt._cmc.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();
	
		AddResourcesEvt arevt =
			new AddResourcesEvt(_thisMod, cmapAddResEvt._folderEntries, cmapRi.getCachedServerId(),cmapRi.getCachedProjectId(),
							    false, true,false, cmapAddResEvt._cmc.getContainingCoreWnd());
	
		// This tells the Resource Manager the drop may serve as a background, so its reply can set
		// _UseAsBackground.
		arevt._bBackgroundCapable = notifyBackgroundConsumers;
	
		String labelStr = "";
		if (cmapAddResEvt._ge instanceof GraphicalNode)
		{
			labelStr = ((GraphicalNode)cmapAddResEvt._ge).getNodeLabel();
		} 
		else if (cmapAddResEvt._ge instanceof GraphicalResourceGroup)
		{
			labelStr = (((GraphicalResourceGroup)cmapAddResEvt._ge).getGraphicalNodeRef()).getNodeLabel();
		} 
		else 
		if (cmapAddResEvt._ge instanceof GraphicalConceptMap)
		{
			// Resource links hang only from nodes, directly or through a resource group. A drop on
			// the map or on any other element ends here.
			return;
		}
		else 
			return;
		// "\r\n" must be replaced before the lone "\n" and "\r". Otherwise "a\r\nb" would become
		// "a  b" with two spaces instead of "a b".
		labelStr = labelStr.replaceAll("\r\n", " ");
		labelStr = labelStr.replaceAll("\n", " ");
		labelStr = labelStr.replaceAll("\r", " ");
		String [] args = new String[1];
		args[0] = labelStr;
		// The title wording is singular for one entry and plural for several.
		if (cmapAddResEvt._folderEntries.size() == 1)
		{    
			arevt._title = _i18N.getString("AddingResourceLink_Title",args);
		}
		else 
		{
			arevt._title = _i18N.getString("AddingResourceLinks_Title",args);
		}
	
		sync.addEventToPost(arevt);
	
		sync.addExpectedReplyEvent(new AddResourcesRepEvt());
		sync.setNrExpectedReplies(1);
		sync.setTimeout(-1);
		sync.go(0, 17);
		arre = (AddResourcesRepEvt)sync.getReplyEvent();
    }
    /* digest the reply */
    if (arre._UseAsBackground)
    {
		try
		{
			ExtIcon extIcon = getImage( imageRsrcInfo );
			if ( extIcon == null || !extIcon.isImageSupportedByJava() ) {
				CoreOptionPane.showMessage( cmapAddResEvt._cmc.getContainingCoreWnd(),
										   _i18N.getString( "ErrorMsg_Background_Selection_Image_Null_Title" ),
										   _i18N.getString( "ErrorMsg_Background_Selection_Image_Null_Message" ),
										   1 );	
				return;
			}
			
			// Node images are limited to _iNodeBackgroundMaxSize pixels per side. Clip art is
			// exempt because illegalFileType is set only on the clip art path.
			if( illegalFileType == false &&
				(extIcon.getIconWidth() > _iNodeBackgroundMaxSize.intValue() || extIcon.getIconHeight() > _iNodeBackgroundMaxSize.intValue()) )
		    {
		        logMsg = "*****************************************************************\n" +
		                 "***  Background to large for node: " + extIcon.getIconWidth() + " x " + extIcon.getIconHeight() + "\n" +
		                 "*****************************************************************";
				System.out.println( logMsg );
		        // ask the user
				ExtIcon resizedExtIcon = AskUserToResize( cmapAddResEvt._cmc.getContainingCoreWnd(), extIcon, false );
		            
		        if( resizedExtIcon == null )
		            return;
		        else
		            extIcon = resizedExtIcon;
		    }
		    if (Id == null)
			{
				Id = new ObjectId();
			}
			StyleSheet ss = cmapAddResEvt._ge.getStyleSheet();
	
			if (ss == null)
			{
				ss = cmapAddResEvt._cmc.getGraphicalConceptMapRef().getStyleSheet();
			}
				
			CMapAddStylesEvt cmapAddStylesEvt = new CMapAddStylesEvt(_thisMod);
			cmapAddStylesEvt._cmapComp = cmapAddResEvt._cmc;
			cmapAddStylesEvt._actionId = Id;
			cmapAddStylesEvt._ge = cmapAddResEvt._ge;
			cmapAddStylesEvt._styles = new StyleSheet();

			// Only concepts and linking phrases take a node background. Any other target drops the
			// request.
			if (cmapAddResEvt._ge instanceof GraphicalConcept)
			{
				cmapAddStylesEvt._styles.put("nlk.base.graphicalconcept.background.bitmap", extIcon);
				Integer val = (Integer)ss.get("nlk.base.graphicalconcept.background.bitmap.draw_mode");
				if (val == null || ((val.intValue()) == 1))
				{
					cmapAddStylesEvt._styles.put("nlk.base.graphicalconcept.background.bitmap.draw_mode", new Integer(5));
				}
			}
			else if (cmapAddResEvt._ge instanceof GraphicalLinkingPhrase)
			{
				cmapAddStylesEvt._styles.put("nlk.base.graphicallinkingphrase.background.bitmap", extIcon);
				Integer val = (Integer)ss.get("nlk.base.graphicallinkingphrase.background.bitmap.draw_mode");
				if (val == null || ((val.intValue()) == 1))
				{
					cmapAddStylesEvt._styles.put("nlk.base.graphicallinkingphrase.background.bitmap.draw_mode", new Integer(5));
				}
			}
			else
			{
				System.out.println("***>>> Unable to place the background image. Drop was not on a know Node type.");
				return;
			}
	
			try
			{
				_core.postModuleEvt(cmapAddStylesEvt);
			}
			catch (Exception e)
			{
				System.out.println("stack trace in CMapEditMod::hndlPopupMenuItemEvts");
				e.printStackTrace();
			}
	
			return;
		}
		catch (Exception e)
		{
			e.printStackTrace();
			return;
		}
    }
    
    
    // A null or empty identity list adds no groups or links.
    if ((arre._resourceIdentities != null) && (arre._resourceIdentities.size() > 0))
    {
		GraphicalNode gNode = null;
		
		if (cmapAddResEvt._ge instanceof GraphicalResourceGroup)
		{
			// A drop on a resource group adds its links to the group's owning node.
			cmapAddResEvt._ge = (((GraphicalResourceGroup)cmapAddResEvt._ge).getGraphicalNodeRef());
		}
		if (cmapAddResEvt._ge instanceof GraphicalNode)
		{
			gNode = (GraphicalNode)cmapAddResEvt._ge;
			ObjectId containerId = gNode.getGraphicalContainerId();
	
			// Maps icon name to graphical resource group for this node in this container. If two
			// groups share a name, the later one wins.
			Hashtable existingResourceGroupNames = new Hashtable(5);
			
			Enumeration rgEnum = gNode.getNodeRef().getAllResourceGroupRefs();
			while (rgEnum.hasMoreElements())
			{
				ResourceGroup temp_group = (ResourceGroup)rgEnum.nextElement();
				// A group with no graphical representation in this container is skipped, and its
				// exception is printed.
				try
				{
					GraphicalResourceGroup gtemp_group = (GraphicalResourceGroup)temp_group.getGraphicalRepRef(containerId);
					String rgName = gtemp_group.getIconName();
					existingResourceGroupNames.put(rgName, gtemp_group);
				}
				catch (Exception ex)
				{
					ex.printStackTrace();
				}
			}
			// same action id for all added groups and links
			if (Id == null)
			{
				Id = new ObjectId();
			}
			for (int i = 0; i < arre._resourceIdentities.size(); i++)
			{
				ResourceIdentity ident = 
					(ResourceIdentity)arre._resourceIdentities.elementAt(i);
				// An identity without a link gets one built from its resource info. If both are
				// null, the loop aborts, and links already posted for earlier identities stay.
				if (ident._link == null)
				{
					/* build the ResourceLink from ident._resourceInfo */
					if (ident._resourceInfo == null)
					{
						throw new NullPointerException("ident._link && ident._resourceInfo!");
					}
					ResourceInfo ri = ident._resourceInfo;
					ResourceReference ref = 
				  		new ResourceReference(ri.getCachedServerId(),ri.getCachedProjectId(), ri.getResourceId());
					
					GetFolderPathToResourceEvt gfptrevt = 
							new GetFolderPathToResourceEvt(_thisMod,ri.getCachedServerId(),
														  ri.getCachedProjectId(),ri.getResourceId(),
														  "guest", "guest");
					// The synchronizer is reused from the add-resources request and must be reset
					// before each new request.
					sync.reset();
					sync.addEventToPost(gfptrevt);
					sync.addExpectedReplyEvent(new GetFolderPathToResourceRepEvt());
					sync.setNrExpectedReplies(1);
					sync.setTimeout(-1);
					sync.go(0,17);
					GetFolderPathToResourceRepEvt gfptrre = (GetFolderPathToResourceRepEvt)sync.getReplyEvent();
					// A failed folder lookup is only printed. The link is still built from
					// whatever _folderPath the reply carries.
					if (gfptrre._exception != null)
					{
						gfptrre._exception.printStackTrace();
					}
					MIMEType type =ri.getResourceMIMETypeRef();
					// As with the dropped entry, an alias link records its target's MIME type.
					if (type.getMajorType().equals("x-nlk-alias"))
					{
						 type = (MIMEType)ri.get(ResourceInfo.ALIAS_TARGET_MIMETYPE_KEY);
					}
					
					ident._link = new ResourceLink(ref,ident._label,ri.getResourceDescription(),ri.getResourceName(),type,gfptrre._folderPath);
				} // end if link == null
				ResourceLink link = ident._link;
				// Links whose MIME type is registered as transient mark both their link event and
				// any group they create as transient. A new group takes this flag from the
				// identity that creates it.
				boolean isContextLink = isRegisteredTransientResourceLinkMT( link.getCachedResourceMIMEType() );
				// now we need the proper resource group
				String rName = ident._rgStr;
	
				GraphicalResourceGroup grg = (GraphicalResourceGroup)existingResourceGroupNames.get(rName);
				if (grg == null)
				{
					/* create it. */
					ResourceGroup rg = new ResourceGroup();
					rg.setNodeRef(gNode.getNodeRef());
					grg = new GraphicalResourceGroup(rg, gNode);
					grg.setIconName(rName);
					rg.addGraphicalRepRef(gNode.getGraphicalConceptMapRef(), grg);
	
					/* post the CMapAddResourceGroupEvt */
					
					CMapAddResourceGroupEvt cmargevt = new CMapAddResourceGroupEvt(_thisMod);
					cmargevt._actionId = Id; 
					cmargevt._bTransient = isContextLink;
					cmargevt._cmapComp = cmapAddResEvt._cmc;
					cmargevt._ge = grg;
					try
					{
						_core.postModuleEvt(cmargevt);
					}
					catch (Exception e)
					{
						System.out.println("Stacktrace printed from CMapEditMod::hndlModifyNodeResReplyEvt");
						e.printStackTrace();
					}
		
					// Registering the new group by name lets later identities with the same _rgStr
					// reuse it instead of creating a duplicate.
					existingResourceGroupNames.put(grg.getIconName(), grg);
				}
	
				// This re-fetch covers both the existing and the newly created group.
				grg = (GraphicalResourceGroup)existingResourceGroupNames.get(rName);
				
				// The link must belong to the group's model before its graphical link is built and
				// posted.
				link.setResourceGroupRef(grg.getResourceGroupRef());
				GraphicalResourceLink graphicalLink = new GraphicalResourceLink(link, ident._link.getCachedResourceMIMEType());
				
				graphicalLink.setGraphicalResourceGroupRef(grg);
	
				CMapAddResourceLinkEvt cmargle = new CMapAddResourceLinkEvt(_thisMod);
				cmargle._actionId = Id;
				cmargle._bTransient = isContextLink;
				cmargle._cmapComp = cmapAddResEvt._cmc;
				cmargle._ge = graphicalLink;
				try
				{
					_core.postModuleEvt(cmargle);
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}          
			}
		    
		 }
	else
	{
	    // The target was neither a node nor a resource group, so no links are added.
	    System.out.println("Not a gNode!!!");
	}
    }
    
    return;
  }
}
