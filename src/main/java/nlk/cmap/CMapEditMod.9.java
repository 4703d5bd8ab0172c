package nlk.cmap;
import core.base.Core;
import core.base.CoreWnd;
import core.base.Module;
import core.event.PopupClosingEvt;
import core.event.PopupOpeningEvt;
import core.exception.InvalidMenuItemXcp;
import core.exception.InvalidModuleXcp;
import core.util.EventSynchronizer;
import core.util.I18N;
import java.awt.Point;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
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
import nlk.event.cmap.CMapDeleteResourceGroupEvt;
import nlk.event.cmap.CMapDeleteResourceLinkEvt;
import nlk.event.cmap.CMapDroppedEntityEvt;
import nlk.event.cmap.CMapDroppedVectorOfEntitiesEvt;
import nlk.event.cmap.CMapMergeNodesEvt;
import nlk.event.cmap.CMapModifyConceptTextEvt;
import nlk.event.cmap.CMapModifyEntityTextEvt;
import nlk.event.cmap.CMapModifyLinkingPhraseTextEvt;
import nlk.event.cmap.CMapRegisterTransResLnkMTEvt;
import nlk.event.cmap.CMapRepaintAllEntitiesEvt;
import nlk.event.importResource.AddResourcesEvt;
import nlk.event.importResource.AddResourcesRepEvt;
import nlk.event.resourceManager.GetFolderPathToResourceEvt;
import nlk.event.resourceManager.GetFolderPathToResourceRepEvt;
import nlk.util.CMapComponent;
import nlk.util.resourceChoosers.LinkEntry;
import nlk.util.resourceChoosers.ResourceIdentity;

public class CMapEditMod implements Module
	{
	//----------------------------------------------------------------------------------
	// Protected vars
	//----------------------------------------------------------------------------------
	protected Core			 _core;
	/**
	 * Kept as a field so the inner runnable can pass the module, not itself, as the voter and
	 * event source.
	 */
	protected Module 		 _thisMod    		= this;
	protected CMapComponent  _currentCMC 		= null;
	protected Point          _lastMousePos      = null;
	protected GraphicalEntity _currentGe        = null;
	protected I18N            _i18N;
	protected ObjectId        _actionId         = null;

	
	public void hndlFBPopupOpenEvts(PopupOpeningEvt e)
		{
		CoreWnd	mw;

		mw = e._corePopup.getComponentsWindow();

		try
			{
			// "New/Cmap" follows the enable state of the window's "File/NewMap" item
			e._corePopup.setMenuItemEnableVote(_thisMod, "New/Cmap", mw.getMenuItemEnableVote(_thisMod, "File/NewMap"));
			}
		catch(java.lang.Exception exc)
			{
			System.out.println("stack trace in CMapEditMod::hndlFBPopupOpenEvts");
			exc.printStackTrace();
			}
		}

   protected boolean bPopupVisible = false;
    
	public void hndlPopupClosingEvts(PopupClosingEvt evt)
		{
    // Popup closing only resets this flag.
    this.bPopupVisible = false;
		}

	// handle popups events
	public void hndlPopupOpenEvts(PopupOpeningEvt e)
		{
    
    // Mirror the window's lasso selection state in the no-selection popups.
    if(	 e._corePopup.getContainerType().equalsIgnoreCase("CMapWndNoSelectionNoBackgroundPopup")
      || e._corePopup.getContainerType().equalsIgnoreCase("CMapWndNoSelectionBackgroundPopup")
      )
      {
      // The lasso state is copied only when the popup belongs to a CMapWnd.
      CoreWnd theWnd = e._corePopup.getComponentsWindow();
      if( theWnd instanceof CMapWnd )
        {
        try
          {
          boolean b = theWnd.getMenuItemState( this, "Edit/LassoSelection" );
          e._corePopup.setMenuItemState( this, "LassoSelection", b );
          }
        catch( InvalidMenuItemXcp  err ){ err.printStackTrace(); }
        catch( InvalidModuleXcp    err ){ err.printStackTrace(); }
        }
      }
    
		// 1. if this is a Connection's popup, enable the control point entries when the
		//    last mouse position lies on the current connection (_currentGe in _currentCMC).
		if (e._corePopup.getContainerType().equalsIgnoreCase("CMapWndConnectionPopup"))
			{
			try
				{
				// Both control point items are disabled unless all four values are set. When the
				// point falls outside the selectable area, no vote is cast for either item.
				if(_currentGe != null && _currentCMC != null && _currentGe instanceof GraphicalConnection && _lastMousePos != null)
          {
					// The hit tests take map coordinates, so the stored component position is
					// converted first.
					Point p =_currentCMC.ComponentToMap(_lastMousePos);

					GraphicalConnection con = (GraphicalConnection)_currentGe;

					if(con.isPtInSelectableArea(_currentCMC.getDrawingContext(), p.x, p.y))
						{
						e._corePopup.setMenuItemEnableVote(_thisMod, "CtrlPtAdd", true);

						// does the point select a control pt?
						if(-1 != ((GraphicalConnection)_currentGe).isPtSelectingCtrlPoint(_currentCMC.getDrawingContext(), p.x, p.y))
							{
							e._corePopup.setMenuItemEnableVote(_thisMod, "CtrlPtRemove", true);
							}
						else
							{
							e._corePopup.setMenuItemEnableVote(_thisMod, "CtrlPtRemove", false);
							}
						}
          }
				else
					{
					e._corePopup.setMenuItemEnableVote(_thisMod, "CtrlPtAdd",    false);
					e._corePopup.setMenuItemEnableVote(_thisMod, "CtrlPtRemove", false);
					}
				}
			catch(Exception exc)
				{
				exc.printStackTrace();
				}
			}
		else
			{
			// for now just enable the Paste on all other popups
			try
				{
				// Failures here are ignored without a trace.
				e._corePopup.setMenuItemEnableVote(_thisMod, "Paste", true);
				}
			catch(Exception exc) {}
			}

		// if the popup is the general multiple selection popup then, scroll through the
		// selection list and see how many are of type GraphicalConcept and how many are
		// GraphicalLinkingPhrase objects.  enable/disable the "Merge Nodes" appropriately.
		if (e._corePopup.getContainerType().equalsIgnoreCase("CMapWndMultipleEntitiesPopup"))
			{
			if (_currentCMC != null)
				{
				Enumeration en = null;
				GraphicalEntity ge = null;
				int numCons = 0, numLPs = 0;

				// get enumeration of selected items
				en = _currentCMC.getSelectedGraphicalEntitys();
				//  loop over all selected items counting number and type
				for (; en.hasMoreElements(); )
					{
					ge = (GraphicalEntity)en.nextElement();
					if (ge instanceof GraphicalConcept)
						{
						numCons++;
						}
					else if (ge instanceof GraphicalLinkingPhrase)
						{
						numLPs++;
						}
					}
			  try
						{
			    // Merge needs at least two concepts or at least two linking phrases. One concept
			    // plus one linking phrase leaves it disabled; entities of other types are not
			    // counted.
			    if (numCons <= 1 && numLPs <= 1)
			      {
				  	e._corePopup.setMenuItemEnableVote(_thisMod, "MergeNodes", false);
			      }
			    else
			      {
				  	e._corePopup.setMenuItemEnableVote(_thisMod, "MergeNodes", true);
			      }
						}
					catch(Exception e2)
						{
						e2.printStackTrace();
						}
				}
			}
		}
	
	//--------------------------------------------------------------------------------

	public void editEntityStyles(CMapComponent cmc, CoreWnd owner)
		{
		Enumeration         en;
  	Vector              vec;
    CMapEditStylesDLG   dlg;

		// collect the selected entities into a Vector for the dialog
		en = cmc.getSelectedGraphicalEntitys();
		vec = new Vector(10);
		while (en.hasMoreElements())
			{
			vec.addElement((GraphicalEntity)en.nextElement());
			}

		// pop up dialog showing StyleSheet for all selected entities
  	dlg = new CMapEditStylesDLG(owner, "Editing Styles", true);
  	dlg.setGraphicalEntities(vec);
  	dlg.setVisible(true);
    if (dlg.bOk)
      {
      StyleSheet         ss = null;
			int                i=0,
												j=0;
			GraphicalEntity ge;
			// replace styles for all appropriate GraphicalEntities
			for (i=0;i<vec.size();i++)
				{
				ge = (GraphicalEntity)vec.elementAt(i);
				ss = ge.getStyleSheet();
				if (ss == null)
					{
					// An entity without a style sheet gets a new one before the values are
					// applied.
					ss = new StyleSheet();
					}
				for (j=0;j<dlg._keys.length;j++)
					{
					// A null value leaves that key as it was. Keys the dialog does not list are
					// never touched.
					if (dlg._values[j] != null)
						{
						ss.put(dlg._keys[j], dlg._values[j]);
						}
					}
				ge.setStyleSheet(ss);
				}
      }
	    // The dialog is disposed and the repaint is posted whether or not OK was pressed.
	    dlg.dispose();

	    // repaint all entities
	    CMapRepaintAllEntitiesEvt repaintEvt = new CMapRepaintAllEntitiesEvt(this);

	    repaintEvt._cmapComp = cmc;
	    try
	    	{
	    	_core.postModuleEvt(repaintEvt);
	    	}
	    catch (Exception e)
	    	{
	    	System.out.println("stack trace in CMapEditMod::editEntityStyles");
	    	e.printStackTrace();
	    	}
		}

	//--------------------------------------------------------------------------------

	// edits the node's resources on a separate thread
	public void editNodeResources(CMapComponent cmc, GraphicalNode gn)
		{
		Thread t = null;

		// start up a thread to edit the node's resources.
		// pass the appropriate info
		t = new Thread(new editNodeResourcesRunnable(cmc, gn), "CMapEditMod-EditNodeResources");
		t.start();
		}

	//--------------------------------------------------------------------------------
	public class editNodeResourcesRunnable implements Runnable
		{
		protected CMapComponent         _cmc;
		protected GraphicalNode         _gn;

		public editNodeResourcesRunnable(CMapComponent cmc, GraphicalNode gn)
			{
			_cmc = cmc;
			_gn = gn;
			}

		@Override
		public void run()
			{
			CMapComponent		cmc;
			GraphicalNode		gn;
			int              i;

			cmc = _cmc;
			gn = _gn;

			nlk.base.ResourceInfo        viewRI = cmc.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();

			ObjectId                     serverId = viewRI.getCachedServerId();
			ObjectId                     projectId = viewRI.getCachedProjectId();
		  ObjectId                     gcId = gn.getGraphicalContainerId();
		  // Groups are keyed by icon name, so two old groups with the same icon name keep only the
		  // last one put.
		  Hashtable                    oldRGIconNameToRGMapTbl   = new Hashtable();	// a table of groups from previous view
		  // Keyed by the link id's string form; the entries still here after the user's selection
		  // is applied are deleted.
		  Hashtable                    rlIdToRLMapTbl            = new Hashtable();	// a table of links from a previous view
		  Vector                       vLEs                      = new Vector();			// list of LE's
		  Enumeration                  enGroups  = gn.getNodeRef().getAllResourceGroupRefs();
		  ResourceGroup                rg;
		  ResourceLink                 rl, rl2;
		  GraphicalResourceGroup       grg, grg2;
		  GraphicalResourceLink        grl, grl2;
		  Enumeration                  en;
		  AddResourcesEvt              arEvt;				// communication method
		  EventSynchronizer            syncer;				// posts the request and waits for its reply
			AddResourcesRepEvt           arRep;
			ResourceIdentity             ident;
      GetFolderPathToResourceEvt   gfpre;
      GetFolderPathToResourceRepEvt   gfprep;
			String[]                     args   = null;
			String                       strTitle;

			// copy Node's ResourceGroups and ResourceLinks to temporary data structures for use
			// by the AddEditResources dialog
			try
				{
				// specify ALL ResourceGroups and ResourceLinks for this ResourceSelector.
				while(enGroups.hasMoreElements())
					{
					rg = (ResourceGroup)enGroups.nextElement();
					grg = (GraphicalResourceGroup)rg.getGraphicalRepRef(gcId);

					// map the group's icon name to the group
				  oldRGIconNameToRGMapTbl.put(grg.getIconName(), grg);

					en = rg.getAllResourceLinkRefs();
					while (en.hasMoreElements())
						{
						rl  = (ResourceLink)en.nextElement();
						grl = (GraphicalResourceLink)rl.getGraphicalRepRef(gcId);

						// map the link's id to the link
						rlIdToRLMapTbl.put(rl.getId().toString(), rl);

						// clone them up
						rl2 = (ResourceLink)rl.copyForGUICutCopyPaste(new Hashtable());
						// keep the original link's id
						rl2.setIdToNewId(rl.getId());

						// make the RG ref point to the RG specified by this resource link ref
						rl2.setResourceGroupRef(rg);
						rl2.updateTransients();

						grl2 = (GraphicalResourceLink)rl2.getGraphicalRepRef(gcId);
						// keep the original graphical link's id
						grl2.setIdToNewId(grl.getId());
						grl2.setGraphicalResourceGroupRef(grg);

						vLEs.addElement(new LinkEntry(rl2, grg.getIconName()));
						}
					}

				syncer = new EventSynchronizer(_core, _thisMod);

				// construct the event
				strTitle = gn.getNodeLabel().replaceAll("\r\n", " ");
				strTitle = strTitle.replaceAll("\n", " ");  // get rid of multi-line titles
				strTitle = strTitle.replaceAll("\r", " ");
				args		 =	new String[1];
				args[0]  = strTitle;

				arEvt = new AddResourcesEvt(_thisMod,
																		vLEs,
																		serverId,
																		projectId,
																		true,//allow transients
																		true,//allow non-transients
																		true,//allow multiselection
																		cmc.getContainingCoreWnd());
																		arEvt._title = _i18N.getString("AddEditResourceLinks_Title", args);
				// set up the event synchronizer
			  syncer.setNrExpectedReplies(1);
			  syncer.addExpectedReplyEvent(new AddResourcesRepEvt());
			  // -1 means the wait never times out.
			  syncer.setTimeout(-1);		// never timeout
			  syncer.addEventToPost(arEvt);

				// post the event and wait forever for the reply
			  syncer.go(0, 17);

				// get the reply event
			  arRep = (AddResourcesRepEvt)(syncer.getReplyEvent());

				// apply the user's selection
				if (arRep._resourceIdentities != null)
					{
					Hashtable                          hashTblIconNameToGraphicalResourceGroups = new Hashtable();	// a hashtable of groups gotten from the user's list selection

					// iterate thru user selections adding GraphicalResourceGroup to the hashtable for each new group and removing old groups from oldRGIconNameToRGMapTbl,
					// posting the add/delete messages as needed.
					// Finally, iterate thru the leftover links and groups and post delete messages for those.

          ObjectId actionId = new ObjectId();

					// loop over all the identities returned to create groups, links as needed
					for (i=0; i<arRep._resourceIdentities.size(); i++)
						{
						ident = (ResourceIdentity)arRep._resourceIdentities.elementAt(i);

						// first get or create a GraphicalResourceGroup out from the returned identity
						grg = (GraphicalResourceGroup)hashTblIconNameToGraphicalResourceGroups.get(ident._rgStr);
						if (grg == null)
							{
							grg = (GraphicalResourceGroup)oldRGIconNameToRGMapTbl.remove(ident._rgStr);
							if (grg != null)
								{
								// replace old group into the hashtable
								hashTblIconNameToGraphicalResourceGroups.put(grg.getIconName(), grg);
								}
							else
								{
								// no old matching group so make a new one
								rg = new ResourceGroup();
								rg.setNodeRef(gn.getNodeRef());      // assign the same model data model node to the new RG
								grg = new GraphicalResourceGroup(rg, gn);
								grg.setIconName(ident._rgStr);
								rg.addGraphicalRepRef(gn.getGraphicalConceptMapRef(), grg);
	              CMapAddResourceGroupEvt tmep = new CMapAddResourceGroupEvt(_thisMod);
                tmep._actionId  = actionId;
                tmep._bTransient = true;
	              tmep._cmapComp  = cmc;
	              tmep._ge        = grg;
	              try
  								{
	              	_core.postModuleEvt(tmep);
	              	}
	              catch (Exception e)
	              	{
                	System.out.println("Stacktrace printed from CMapEditMod::hndlModifyNodeResReplyEvt");
	              	e.printStackTrace();
	              	}
                // and add it to the hashtable of ResourceGroups for this node
								hashTblIconNameToGraphicalResourceGroups.put(grg.getIconName(), grg);
								}
							}

						// An identity without a link must carry a ResourceInfo. The link is then
						// built from it, with a blocking folder-path lookup that reuses the
						// synchronizer.
						if(ident._link == null)
							{
							if(ident._resourceInfo == null)
								throw new NullPointerException("ident._link && ident._resourceInfo!");

							ResourceInfo ri3 = ident._resourceInfo;
							ResourceReference rr2 = new ResourceReference(ri3.getCachedServerId(), ri3.getCachedProjectId(), ri3.getResourceId() );

							gfpre = new GetFolderPathToResourceEvt(_thisMod, ri3.getCachedServerId(), ri3.getCachedProjectId(), ri3.getResourceId(), "guest", "guest");

							// set up the event synchronizer
						  syncer.reset();
						  syncer.addEventToPost(gfpre);
						  syncer.addExpectedReplyEvent(new GetFolderPathToResourceRepEvt());
						  syncer.setNrExpectedReplies(1);
						  syncer.setTimeout(-1);		// never timeout

						  syncer.go(0, 17);
						  gfprep = (GetFolderPathToResourceRepEvt)(syncer.getReplyEvent());

						  // A failed lookup is only printed; the link is still built with whatever
						  // folder path the reply holds.
						  if(gfprep._exception != null)
								{
								gfprep._exception.printStackTrace();
								}

              ident._link = new ResourceLink(rr2,
                                             ident._label,
                                             ri3.getResourceDescription(),
                                             ri3.getResourceName(),
                                             ri3.getResourceMIMETypeRef(),
                                             gfprep._folderPath);
							}

						// if the ResourceLink existed before, replace it only when it changed
						rl = (ResourceLink)ident._link;
						rl2 = (ResourceLink)rlIdToRLMapTbl.get(rl.getId().toString());
						// A matched link is removed from rlIdToRLMapTbl so the leftover scan does
						// not delete it. If its group icon name, resource name and description are
						// all unchanged, no event is posted for it.
						if (rl2 != null)
							{
							rlIdToRLMapTbl.remove(rl.getId().toString());
							grg2 = (GraphicalResourceGroup)rl2.getResourceGroupRef().getGraphicalRepRef(gcId);
							// if any old attribute is different, then re-set them
							if (!grg2.getIconName().equals(ident._rgStr) ||
									!rl2.getResourceName().equals(rl.getResourceName()) ||
									!rl2.getResourceDescription().equals(rl.getResourceDescription()))
								{
								// not the same, add the new rl model data and delete the old RL
								rl.setResourceGroupRef(grg.getResourceGroupRef());
                // give the link and its graphical rep new, matching ids
								rl.setIdToNewId(new ObjectId());
								grl = (GraphicalResourceLink)rl.getGraphicalRepRef(gcId);
								// The graphical id is derived from the model id: a link id X gives
								// a graphical id "ge:X".
								grl.setIdToNewId(new ObjectId("ge:"+rl.getId().toString()));	// id's must match

	              CMapAddResourceLinkEvt tmep = new CMapAddResourceLinkEvt(_thisMod);
                tmep._actionId  = actionId;
                // A link is transient when its MIME type was registered through
                // hndlRegisterTransResLnkMT.
                tmep._bTransient = isRegisteredTransientResourceLinkMT(rl.getCachedResourceMIMEType());
	              tmep._cmapComp  = cmc;
	              tmep._ge        = grl;
	              try
									{
	              	_core.postModuleEvt(tmep);
	              	}
	              catch (Exception e)
	              	{
	              	e.printStackTrace();
	              	}

	              CMapDeleteResourceLinkEvt tmep2 = new CMapDeleteResourceLinkEvt(_thisMod);
                tmep2._actionId  = actionId;
	              tmep2._cmapComp  = cmc;
	              tmep2._ge        = rl2.getGraphicalRepRef(gcId);
	              try
									{
	              	_core.postModuleEvt(tmep2);
	              	}
	              catch (Exception e)
	              	{
	              	e.printStackTrace();
	              	}
								}
							}
						else
							{
							rl.setResourceGroupRef(grg.getResourceGroupRef());  // re-assign the correct group ref
							// The MIME type comes from the ResourceInfo when there is one, else
							// from the link's cached type.
							grl = new GraphicalResourceLink(rl, ident._resourceInfo != null? ident._resourceInfo.getResourceMIMETypeRef() : rl.getCachedResourceMIMEType());
							grl.setGraphicalResourceGroupRef(grg);

	              CMapAddResourceLinkEvt tmep = new CMapAddResourceLinkEvt(_thisMod);
                tmep._actionId  = actionId;
                tmep._bTransient = isRegisteredTransientResourceLinkMT(rl.getCachedResourceMIMEType());
	              tmep._cmapComp  = cmc;
	              tmep._ge        = grl;
	              try
									{
	              	_core.postModuleEvt(tmep);
	              	}
	              catch (Exception e)
	              	{
	              	e.printStackTrace();
	              	}
							}
						}
					// now scan the left overs to see which ones need to be deleted

					en = rlIdToRLMapTbl.elements();
					while(en.hasMoreElements())
						{
						rl = (ResourceLink)en.nextElement();

	          CMapDeleteResourceLinkEvt tmep2 = new CMapDeleteResourceLinkEvt(_thisMod);
					  tmep2._actionId  = actionId;
	          tmep2._cmapComp  = cmc;
	          tmep2._ge        = rl.getGraphicalRepRef(gcId);
	          try
							{
	          	_core.postModuleEvt(tmep2);
	          	}
	          catch (Exception e)
	          	{
	          	e.printStackTrace();
	          	}
						}

					en = oldRGIconNameToRGMapTbl.elements();
					while(en.hasMoreElements())
						{
						grg = (GraphicalResourceGroup)en.nextElement();

	          CMapDeleteResourceGroupEvt tmep2 = new CMapDeleteResourceGroupEvt(_thisMod);
					  tmep2._actionId  = actionId;
	          tmep2._cmapComp  = cmc;
	          tmep2._ge        = grg;
	          try
							{
	          	_core.postModuleEvt(tmep2);
	          	}
	          catch (Exception e)
	          	{
	          	e.printStackTrace();
	          	}
						}
					}
				}
			catch (Exception exc)
				{
				exc.printStackTrace();
				}
			}
		}

	
	/**
	 * Holds lower-cased MIME type strings, each at most once.
	 */
	protected java.util.Vector _vRegisteredTransientResourceLinkMTs = new java.util.Vector(11);
	
	//---------------------------------------------------------------------------------------------------------
	// isRegisteredTransientResourceLinkMT - checks the MIMEType argument against the
	// list of Transient ResourceLink MIMETypes registered with CMapEditMod.
	// Returns true if the MIMEType was registered
	//---------------------------------------------------------------------------------------------------------
	public boolean isRegisteredTransientResourceLinkMT(MIMEType mt)
		{
		// The match ignores case because only lower-cased strings are stored and looked up. mt
		// must be non-null.
		if( _vRegisteredTransientResourceLinkMTs.contains(mt.toString().toLowerCase()) )
			{
			return(true);
			}
		return(false);
		}

	//---------------------------------------------------------------------------------------------------------
	// hndlRegisterTransResLnkMT - handles incoming notice of a registered Transient ResourceLink MIMEType
	// and adds the MIMEType to the list of transient ResourceLink MIMETypes used by CMapEditMod.
	//---------------------------------------------------------------------------------------------------------
	public void hndlRegisterTransResLnkMT(CMapRegisterTransResLnkMTEvt evt)
		{
		// A null type is ignored, and a type already in the list is not added again.
		if(evt._mt != null && !_vRegisteredTransientResourceLinkMTs.contains(evt._mt.toString().toLowerCase()))
			{
			_vRegisteredTransientResourceLinkMTs.add(evt._mt.toString().toLowerCase());
      System.out.println("***>>> Registered New Trans RL MT: "+evt._mt.toString().toLowerCase());
			}
		}


  //--------------------------------------------------------------------------------

  public void handleCMapDroppedEntityEvt(CMapDroppedEntityEvt evt)
    {
    // determine if this qualifies as a merge/combine gesture
    if(evt._geDropTarget instanceof GraphicalNode &&  // dropped onto a node
       evt._mevt != null &&                           // has an event
       evt._mevt.isShiftDown() &&                     // shift is down
       !evt._mevt.isAltDown() &&                      // alt is not down
      (evt._mevt.isControlDown() || evt._mevt.isMetaDown()) // either control or meta (Macintosh)
      )
      {
      // The drop target is always element 0. A merge is posted only when at least one dragged node
      // joins it.
      java.util.Vector vNodes = new java.util.Vector(1);
      vNodes.add(evt._geDropTarget);
			String str = ((nlk.base.GraphicalNode)evt._geDropTarget).getNodeLabel();
      // "????" marks "no label chosen"; str2 ends up with the label of the first same-kind dragged
      // node whose label is not "????".
      String str2 = "????";
      boolean bDropTargetIsConcept = (evt._geDropTarget instanceof GraphicalConcept);

      // iterate thru a vector of entities here.
      if(evt instanceof CMapDroppedVectorOfEntitiesEvt)
        {
        Enumeration en = ((CMapDroppedVectorOfEntitiesEvt)evt)._vEntities.elements();
        while(en.hasMoreElements())
          {
          GraphicalEntity ge = (GraphicalEntity)en.nextElement();
          // Only nodes of the target's kind are merged: concept onto concept, linking phrase onto
          // linking phrase. Other entities are skipped without notice.
          if(ge instanceof GraphicalNode &&                       // if they are a node and drop target is a concept and this guy a concept
             (   (bDropTargetIsConcept && ge instanceof nlk.base.GraphicalConcept) ||
                 // or if target is a linking phrase and this is a linking phrase
                (!bDropTargetIsConcept && ge instanceof nlk.base.GraphicalLinkingPhrase)
             ))
            {
            // and the types match up then set the first label to be the str2 label (as if the first element in the vector
            // had been dragged onto the drop-target-node)
            if (str2.equals("????"))
              {
              str2 =((nlk.base.GraphicalNode)ge).getNodeLabel();
              }
            vNodes.add(ge);
            }
          }
        }
      // or assume just a single entity
      else if(evt._ge != null &&
        evt._ge instanceof GraphicalNode &&
        (   (bDropTargetIsConcept && evt._ge instanceof nlk.base.GraphicalConcept) ||
          (!bDropTargetIsConcept && evt._ge instanceof nlk.base.GraphicalLinkingPhrase)
          ))
        {
        vNodes.add(evt._ge);

        // and the types match up then set the first label to be the str2 label (as if the first element in the vector
        // had been dragged onto the drop-target-node)
        if (str2.equals("????"))
          {
          str2 =((nlk.base.GraphicalNode)evt._ge).getNodeLabel();
          }
        }
      // check size of resulting vector for anything to actually do
      if (vNodes.size() > 1)
        {
        // broadcast the message to merge the nodes
        CMapMergeNodesEvt lmmevt = new CMapMergeNodesEvt(this);
        // The merge and any follow-up text change reuse the drop's action id.
        lmmevt._actionId      = evt._actionId;
        lmmevt._cmapComp      = evt._cmapComp;
        lmmevt._ge            = evt._geDropTarget;
        lmmevt._vNodesToMerge = vNodes;
        try
          {
          _core.postModuleEvt(lmmevt);
          }
        catch (Exception e)
          {
          e.printStackTrace();
          }

        // After merging nodes: if the old string was "????" but new is something besides that
        // then broadcast a message to modify the Text of the final node
        if (str.equals("????"))
          {
          if (!str2.equals("????"))
            {
            CMapModifyEntityTextEvt entMTEvt     = null;
            CMapModifyConceptTextEvt conMTEvt    = null;
            CMapModifyLinkingPhraseTextEvt lpMTEvt  = null;

            // determine which type of CMapModifyEntityTextEvt to construct...
            if (bDropTargetIsConcept)
              {
              conMTEvt = new CMapModifyConceptTextEvt(this);
              }
            else
              {
              lpMTEvt = new CMapModifyLinkingPhraseTextEvt(this);
              }

            // set up members for broadcast, and make broadcast

            entMTEvt            = conMTEvt != null ? conMTEvt : lpMTEvt;
            entMTEvt._actionId  = evt._actionId;
            entMTEvt._cmapComp  = evt._cmapComp;
            entMTEvt._ge        = evt._geDropTarget;
            entMTEvt._text      = str2;

            try
              {
              _core.postModuleEvt(entMTEvt);
              }
            catch (Exception e)
              {
              e.printStackTrace();
              }
            }
          }
        }
      return;
      }
    }

  //--------------------------------------------------------------------------------

  public void printNodeResourceGrps(nlk.base.GraphicalNode gn)
    {
		// Prints the node's groups and their links, each list numbered from 1.
		ResourceGroup                rg;
		ResourceLink                 rl;
    Enumeration rgenum = gn.getNodeRef().getResourceGroupRefs();
    int rgCount = 1;
    while(rgenum.hasMoreElements())
      {
      rg = (ResourceGroup)rgenum.nextElement();
        System.out.println("   "+rgCount+" - "+rg);
      rgCount++;
      Enumeration rlenum = rg.getResourceLinkRefs();
      int rlCount = 1;
      while(rlenum.hasMoreElements())
        {
        rl = (ResourceLink)rlenum.nextElement();
        System.out.println("       rl "+rlCount+" - ["+rl.getResourceName()+"] "+rl);
        rlCount++;
        }
      }
    }
	}
