package nlk.cmap;

import core.base.BaseEvt;
import core.base.Core;
import core.base.CoreFrame;
import core.base.CoreWnd;
import core.base.Module;
import core.event.MenuItemEvt;
import core.event.MenuItemSelectedEvt;
import core.util.I18N;
import core.util.SysUtils;
import java.awt.print.PageFormat;
import java.util.Enumeration;
import java.util.Locale;
import java.util.Vector;
import nlk.base.ConceptMap;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.GraphicalResourceGroup;
import nlk.base.GraphicalResourceLink;
import nlk.base.MIMEType;
import nlk.base.ObjectId;
import nlk.base.Resource;
import nlk.base.ResourceInfo;
import nlk.base.StyleSheet;
import nlk.event.cmap.CMapAddURLEvt;
import nlk.event.cmap.CMapCopyEntityEvt;
import nlk.event.cmap.CMapCopySelectedEvt;
import nlk.event.cmap.CMapDSChangedEvt;
import nlk.event.cmap.CMapDeleteResourceGroupEvt;
import nlk.event.cmap.CMapDeleteResourceLinkEvt;
import nlk.event.cmap.CMapDeleteSelectedEntitiesEvt;
import nlk.event.cmap.CMapEvt;
import nlk.event.cmap.CMapModifyConceptTextEvt;
import nlk.event.cmap.CMapModifyEntityTextEvt;
import nlk.event.cmap.CMapModifyLinkingPhraseTextEvt;
import nlk.event.cmap.CMapPasteFromClipboardEvt;
import nlk.event.cmap.CMapRepaintAllEntitiesEvt;
import nlk.event.cmap.CMapResourceInfoChangedEvt;
import nlk.event.cmap.CMapReverseConnectionDirectionEvt;
import nlk.event.cmap.CMapSaveMapAsEvt;
import nlk.event.cmap.CMapSaveMapEvt;
import nlk.event.cmap.CMapSelectAllConceptsEvt;
import nlk.event.cmap.CMapSelectAllConnectionsEvt;
import nlk.event.cmap.CMapSelectAllEntitiesEvt;
import nlk.event.cmap.CMapSelectAllLinkingPhrasesEvt;
import nlk.event.cmap.CMapStopTextEditNodeEvt;
import nlk.event.resourceViewerFactory.ShowResourceInWnd_Res_ResInfoEvt;
import nlk.resourceViewers.ResourceWnd;
import nlk.util.CMapComponent;
import nlk.util.CMapComponentWndInterface;
import nlk.util.CMapCreationHelper;
import nlk.util.Cloner;
import nlk.util.SimpleCMapComp;
import nlk.util.SimpleCMapEvent;
import nlk.util.SimpleCMapEventListener;
import nlk.util.nodeTextHandlers.TextDrawHandler;
import nlk.util.resourceChoosers.EditLinkDialog;

/**
 * This module turns menu choices from concept-map windows into module events posted to the core.
 * It also tracks whether a node's text is being edited.
 */
public class CMapEditMod implements Module {

	// -------------------------------------------------------------------------
	// Member data.
	protected Core	   _core;

	protected Module _thisMod = this;

	/**
	 * _currentCMC and _currentGe are the component and entity being edited while _EditMode is 1.
	 * They are cleared together when _EditMode goes back to 0.
	 */
	protected CMapComponent _currentCMC = null;

	// 0 = no edit mode, 1 = editing the text of a node.
	protected int _EditMode = 0;

	protected GraphicalEntity _currentGe = null;

	protected ObjectId _actionId = null;


	protected I18N	 _i18N;

	/**
	 * This holds an event for the run() of an anonymous subclass, so the event can be handled off
	 * the calling thread.
	 */
	public static class EvtThread extends Thread {
		protected BaseEvt _evt;

		public EvtThread(BaseEvt evt) {
			_evt = evt;
		}
	}

	// -------------------------------------------------------------------------
	// Shared data --
	protected static PageFormat _pageFormat = null;

	protected static int iPgsWide = 1;

	protected static int iPgsHigh = 1;

	/**
	 * Menus from containers that are not a CMapComponentWndInterface are ignored. The container is
	 * also cast to CoreWnd, so it must be both.
	 */
	public void handleMenuItemChosenEvents(MenuItemEvt evt) {

		if( !(evt.menuContainer instanceof CMapComponentWndInterface) )return;

		CMapComponent cmapCompTemp = ((CMapComponentWndInterface)evt.menuContainer).getCMapComponentInFocus();

		CoreWnd cmapWnd = ((CoreWnd) evt.menuContainer);

		CMapComponent cmapComp = null;

		// Zoom is handled before the edit-mode check, so it also works while a node's text is
		// being edited.
		if ((evt.menuSpec.equalsIgnoreCase("Edit/Zoom50"))) {
			cmapCompTemp.setScaleFactor(0.5);
		} else if ((evt.menuSpec.equalsIgnoreCase("Edit/Zoom100"))) {
			cmapCompTemp.setScaleFactor(1.0);
		} else if ((evt.menuSpec.equalsIgnoreCase("Edit/Zoom200"))) {
			cmapCompTemp.setScaleFactor(2.0);
		}
		
		// Only modes 0 and 1 go past this point, so the zoom items above are the only ones that
		// work in any other mode.
		if (_EditMode != 0
				&& _EditMode != 1)
			return;

		if ((evt.menuSpec.equalsIgnoreCase("File/NewMap"))) {
			// Create a new CMap.

			// Determine the servers from the ResourceInfo of the current CMap.
			ResourceInfo ri = cmapCompTemp.
				getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();

			// Create and show the new CMap.
			CMapCreationHelper.createAndShowNewCMap(this, _core,
									  ri.getCachedServerId(), ri.getCachedProjectId());
		}

		//######################save###################################
		else if ((evt.menuSpec.equalsIgnoreCase("File/SaveMap"))) {
			// A text edit in progress is stopped before saving, so the text being typed is part of
			// the saved map. The edit state is cleared only after the stop event is posted and the
			// case menu items are rechecked on the window of the edited component.
			if (_EditMode == 1) {
				CMapStopTextEditNodeEvt ste = new CMapStopTextEditNodeEvt(
						_thisMod);
				ste._ge = _currentGe;
				ste._cmapComp = _currentCMC;
				try {
					_core.postModuleEvt(ste);
				} catch (Exception ex) {
					System.out
							.println("stack trace in CMapEditMod::hndlCMapKeyPressedEvent");
					ex.printStackTrace();
				}

				changeCaseMenuEnableCheck(ste._cmapComp.getContainingCoreWnd());

				_currentGe = null;
				_currentCMC = null;
				_EditMode = 0;

			}
			
			// The canvas is shrunk to fit the map before the save event is posted.
			cmapCompTemp.shrinkCanvasToFit();
			
			CMapSaveMapEvt sme = new CMapSaveMapEvt(this);
			sme._cmapComp = cmapCompTemp;

			try {
				_core.postModuleEvt(sme);
			} catch (Exception ex) {
				System.out.println("stack trace in CMapEditMod::handleMenuItemChosenEvents");
				ex.printStackTrace();
			}


		}

		//#####################saveas###################################
		else if ((evt.menuSpec.equalsIgnoreCase("File/SaveMapAs"))) {
			if (_EditMode == 1) {
				CMapStopTextEditNodeEvt ste = new CMapStopTextEditNodeEvt(
						_thisMod);
				ste._ge = _currentGe;
				ste._cmapComp = _currentCMC;
				try {
					_core.postModuleEvt(ste);
				} catch (Exception ex) {
					System.out
							.println("stack trace in CMapEditMod::hndlCMapKeyPressedEvent");
					ex.printStackTrace();
				}

				changeCaseMenuEnableCheck(ste._cmapComp.getContainingCoreWnd());

				_currentGe = null;
				_currentCMC = null;
				_EditMode = 0;

			}

			cmapCompTemp.shrinkCanvasToFit();
			
			CMapSaveMapAsEvt sme = new CMapSaveMapAsEvt(this);
			sme._cmapComp = cmapCompTemp;

			try {
				_core.postModuleEvt(sme);
			} catch (Exception ex) {
				System.out.println("stack trace in CMapEditMod::handleMenuItemChosenEvents");
				ex.printStackTrace();
			}

		}

		//######################PrintPreview##################################
		else if ((evt.menuSpec.equalsIgnoreCase("File/PrintPreview"))) {
			if (_EditMode == 1) {
				CMapStopTextEditNodeEvt ste = new CMapStopTextEditNodeEvt(
						_thisMod);
				ste._ge = _currentGe;
				ste._cmapComp = _currentCMC;
				try {
					_core.postModuleEvt(ste);
				} catch (Exception ex) {
					System.out
							.println("stack trace in CMapEditMod::hndlCMapKeyPressedEvent");
					ex.printStackTrace();
				}

				changeCaseMenuEnableCheck(ste._cmapComp.getContainingCoreWnd());

				_currentGe = null;
				_currentCMC = null;
				_EditMode = 0;

			}

			CMapPrintPreviewDLG dlg = new CMapPrintPreviewDLG((CMapWnd) cmapWnd,
					_i18N.getString("Print_Preview_Dialog_Title"), _pageFormat);

			dlg.setPageLayout(iPgsWide, iPgsHigh);
			dlg.setVisible(true);

			// A return value of 0 keeps the previous settings. Any other value stores the dialog's
			// page format and page counts.
			if (dlg.iRetVal == 0){
				;
			}else {

				_pageFormat = dlg.getPageFormat();
				iPgsWide = dlg.getPagesWide();
				iPgsHigh = dlg.getPagesHigh();

				// 2 means the dialog asked for printing.
				if (dlg.iRetVal == 2)
					printMap(cmapCompTemp);

			}

		}

		//########################################Print#################################
		else if ((evt.menuSpec.equalsIgnoreCase("File/Print"))) {
			if (_EditMode == 1) {
				CMapStopTextEditNodeEvt ste = new CMapStopTextEditNodeEvt(
						_thisMod);
				ste._ge = _currentGe;
				ste._cmapComp = _currentCMC;
				try {
					_core.postModuleEvt(ste);
				} catch (Exception ex) {
					System.out
							.println("stack trace in CMapEditMod::hndlCMapKeyPressedEvent");
					ex.printStackTrace();
				}

				changeCaseMenuEnableCheck(ste._cmapComp.getContainingCoreWnd());

				_currentGe = null;
				_currentCMC = null;
				_EditMode = 0;

			}

			printMap(cmapCompTemp);

		}

		//#######################Antialias#################################
		else if ((evt.menuSpec.equalsIgnoreCase("Format/Antialias"))) {

			// Get whether the menu item is checked or not checked.
			boolean bCheck = ((Object) evt instanceof MenuItemSelectedEvt) ? true : false;

			// Set the antialias flag on the CMapComponents.
			CMapComponent.setAntiAlias(bCheck);

			// Get the enumeration of CMapWnds.
			Enumeration en = null;
			// If the window list cannot be fetched, en stays null and the loop below is skipped.
			try {
				en = _core.getAllWndInstances("CMapWnd");
			} catch (Exception ex) {
				ex.printStackTrace();
			}

			// Loop until we have passed all CMapWnds that need to
			// have the antialias menu item changed.
			while (en != null && en.hasMoreElements()) {
				// Get the next CMapWnd.
				CMapWnd cmapWnd2 = (CMapWnd) en.nextElement();

				// Set the menu item on this CMapWnd.
				try {
					cmapWnd2.setMenuItemState(this, "Format/Antialias", bCheck);
				} catch (Exception ex) {
					ex.printStackTrace();
				}

				CMapComponent cmapComp2 = cmapWnd2.getCMapComponentInFocus();

				CMapRepaintAllEntitiesEvt rae = new CMapRepaintAllEntitiesEvt(
						this);

				rae._cmapComp = cmapComp2;

				try {
					_core.postModuleEvt(rae);
				} catch (Exception ex) {
					ex.printStackTrace();
				}

			}

		}
		else if ((evt.menuSpec.equalsIgnoreCase("Edit/Properties"))) {
			System.out.println("Need to edit the Maps Properties here.");
			
			ResourceInfo mapInfo = null;			
			
			try {
				mapInfo = cmapCompTemp.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();
				
			} catch (Exception ex) {
				ex.printStackTrace();
			}
			
			if(mapInfo==null){return;}

			String strAuthor = mapInfo.getResourceAuthor();
			String strAuthorOrganization = mapInfo.getResourceAuthorOrganization();
			String strAuthorEmail = mapInfo.getResourceAuthorEmail();
			Locale locale = mapInfo.getLocale();
			
			// A null author blanks all three author fields, so the dialog and the equals checks
			// below get non-null strings.
			if (strAuthor == null) {
				strAuthor = "";
				strAuthorOrganization = "";
				strAuthorEmail = "";
			}
			
			String strHeader = cmapCompTemp.getGraphicalConceptMapRef().getConceptMapRef().getHeaderText();
			String strFooter = cmapCompTemp.getGraphicalConceptMapRef().getConceptMapRef().getFooterText();
			
			if (strHeader==null){
				strHeader="";
			}
			if (strFooter==null){
				strFooter="";
			}

			// The map window is passed as the dialog's owner.
			EditLinkDialog dlg = new EditLinkDialog(mapInfo.getResourceName(),
									 mapInfo.getResourceMIMETypeRef().toString(),
									mapInfo.getResourceOtherTypeInfo(),
									mapInfo.getResourceDescription(),
									mapInfo.getKeywords(),
									mapInfo.getResourceCreator(),
									mapInfo.getTimeResourceAddedRef(),
									mapInfo.getTimeResourceModifiedRef(),
									mapInfo.getResourceSize(),
									 strAuthor,			// author
									strAuthorOrganization,
									strAuthorEmail,
									locale,
									strHeader,
									strFooter,
									cmapWnd);


			dlg.centerOnCoreWnd();
			// Name and MIME type are shown but not editable here.
			dlg.setResourceNameEnabled(false);
			dlg.setMimeTypeEnabled(false);

			int ret = dlg.showDlg();

			// 1 means the dialog was accepted.
			if (ret == 1) {
				EditLinkDialog.Properties mp = dlg.getInput();
				//----------	Change Header/Footer of Map if we need to-------
				if (strHeader!=mp._header || strFooter!=mp._footer){
					
					String temp = mp._header;
					String temp2 = mp._footer;
					
					if (temp == "") temp = null;
					if (temp2 == "") temp2 = null;
					
					cmapCompTemp.getGraphicalConceptMapRef().getConceptMapRef().setHeaderText(temp);
					cmapCompTemp.getGraphicalConceptMapRef().getConceptMapRef().setFooterText(temp2);
					cmapCompTemp.repaint();	
					CMapDSChangedEvt cde = new CMapDSChangedEvt( _thisMod, false );
					cde._cmapComp = cmapCompTemp;
					cde._ge = cmapCompTemp.getGraphicalConceptMapRef();
					try {
						_core.postModuleEvt( cde );
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}

				// A change in any of these fields rewrites all of them on the ResourceInfo. It
				// then sets the window title and posts a resource-info-changed event.
				if(!mp._resourceName.equals(mapInfo.getResourceName())
				||!mp._resourceMIMEType.equals(mapInfo.getResourceMIMETypeRef().toString())
				|| 0 != SysUtils.compareStrings(mapInfo.getResourceOtherTypeInfo(), mp._resourceOtherTypeInfo)
				|| !mp._description.equals(mapInfo.getResourceDescription())
				|| !mp._keywords.equals(mapInfo.getKeywords())
				|| !mp._author.equals(strAuthor)
				|| !mp._organization.equals(strAuthorOrganization)
				|| !mp._email.equals(strAuthorEmail)
				|| !mp._locale.equals(locale)){

					try {
						mapInfo.setResourceMIMETypeRef(new MIMEType(mp._resourceMIMEType));
					} catch (Exception e) {
						e.printStackTrace();
					}
					
					mapInfo.setResourceOtherTypeInfo(mp._resourceOtherTypeInfo);
					mapInfo.setResourceDescription(mp._description);
					mapInfo.setKeywords(mp._keywords);
					mapInfo.setResourceAuthorInfo(mp._author, mp._email, mp._organization);
					mapInfo.setLocale(mp._locale);

					// This compares against the stored name, so the name is the last field
					// written. Only a rename is passed on to a ResourceWnd.
					if (!mp._resourceName.equals(mapInfo.getResourceName())) {

						// Change the name of the resource.
						mapInfo.setResourceName(mp._resourceName);

						// Pass the changed resource info on to the resource window.
						if (cmapWnd instanceof ResourceWnd)
							((ResourceWnd) cmapWnd).setResourceInfo(mapInfo);

					}
					cmapWnd.setTitle(mp._resourceName);
					
					CMapResourceInfoChangedEvt rice = new CMapResourceInfoChangedEvt(this);
					rice._cmapComp = cmapCompTemp;
					try {
						_core.postModuleEvt( rice );
					} catch ( Exception ex ) {
						ex.printStackTrace();
					}
					
				}

			}
		}
		
		else if ((evt.menuSpec.equalsIgnoreCase("Format/ResetDefaultStyles"))) {
			
			// The keys are copied into a Vector first, so the style sheet is not changed while its
			// own enumeration is being walked. Only keys starting with "nlk." are removed; all
			// other keys are kept.
			StyleSheet ss = cmapCompTemp.getGraphicalConceptMapRef().getLatestChangesStyleSheet();

			//Remove all Defaults from Style sheet
			Enumeration en = ss.getKeys();
			String temp = "";
			
			Vector keysVt= new Vector(11);
			while(en.hasMoreElements()){
				keysVt.add(en.nextElement());
			}
			
			en= keysVt.elements();
			while(en.hasMoreElements()){
				temp = (String)en.nextElement();
				if(temp.startsWith("nlk.")){
					ss.remove(temp);
				}
			}
		}
		
		else if ((evt.menuSpec.equalsIgnoreCase("File/cloneMap"))) {
			try {
				ConceptMap cm = cmapCompTemp.getGraphicalConceptMapRef().getConceptMapRef();
				
				// The deep copy gets a new resource id and a "SAVED_ONCE" transient of 0. It keeps
				// the source map's server and project ids. If copying those ids fails, the clone
				// is still shown.
				Resource clonedResource = (Resource)Cloner.deepCopy(cm);
				
				ResourceInfo ri = clonedResource.getResourceInfoRef();
				ri.setNewResourceId( new ObjectId() );
				ri.putTrans( "SAVED_ONCE", new Integer( 0 ) );
				try{
				ri.cacheServerId(cm.getResourceInfoRef().getCachedServerId());
				ri.cacheProjectId(cm.getResourceInfoRef().getCachedProjectId());
				}catch(Exception e){}
				
				
				ShowResourceInWnd_Res_ResInfoEvt sr = new ShowResourceInWnd_Res_ResInfoEvt( this );
				sr.resInfo = ri;
				sr.resource = clonedResource;
				_core.postModuleEvt( sr );
			}catch(Exception e){
				e.printStackTrace();
			}
			}
		else if ((evt.menuSpec.equalsIgnoreCase("File/SimpleCMap"))) {
			// This opens a separate frame offset 30 pixels right and down from the map window. Its
			// click listener only prints the entity.
			CoreFrame cf = new CoreFrame("Simple CMap View");
			SimpleCMapComp scmc = new SimpleCMapComp(cmapCompTemp.getGraphicalConceptMapRef());

			scmc.centerMapOnComponent(true);
			scmc.scaleMapToComponent(true);
			scmc.setBrowsable(true, _core, _thisMod);

			scmc.addSimpleCMapEventListener(new SimpleCMapEventListener(){
				public void graphicalEntityClicked(SimpleCMapEvent sce){
					System.out.println("*****> Clicked on "+sce.getGraphicalEntity());
				}
			});

			cf.getContentPane().add(scmc);
			cf.setLocation(cmapWnd.getLocation().x+30, cmapWnd.getLocation().y+30);
			cf.pack();
			cf.setVisible(true);
			
		}
		
		//#####################other###############################3#######
		else if ((evt.menuSpec.equalsIgnoreCase("Edit/SelectAll"))) {
			BaseEvt be = new CMapSelectAllEntitiesEvt(_thisMod);

			cmapComp = cmapCompTemp;

			((CMapEvt) be)._cmapComp = cmapComp;
			try {
				_core.postModuleEvt(be);
			} catch (Exception ex) {
				System.out
						.println("stack trace in CMapEditMod::handleMenuItemChosenEvents");
				ex.printStackTrace();
			}

		}

		// These three selections run only outside text editing. They return at once, so unlike the
		// commands below they do not need the component to have the focus.
		if (_EditMode == 0) {
			if ((evt.menuSpec.equalsIgnoreCase("Edit/SelectConcepts"))) {
				BaseEvt be = new CMapSelectAllConceptsEvt(_thisMod);

				cmapComp = cmapCompTemp;

				((CMapEvt) be)._cmapComp = cmapComp;
				try {
					_core.postModuleEvt(be);
				} catch (Exception ex) {
					System.out
							.println("stack trace in CMapEditMod::handleMenuItemChosenEvents");
					ex.printStackTrace();
				}
				return;
			} else if ((evt.menuSpec
					.equalsIgnoreCase("Edit/SelectLinkingPhrases"))) {
				BaseEvt be = new CMapSelectAllLinkingPhrasesEvt(_thisMod);

				cmapComp = cmapCompTemp;

				((CMapEvt) be)._cmapComp = cmapComp;
				try {
					_core.postModuleEvt(be);
				} catch (Exception ex) {
					System.out
							.println("stack trace in CMapEditMod::handleMenuItemChosenEvents");
					ex.printStackTrace();
				}
				return;

			} else if ((evt.menuSpec.equalsIgnoreCase("Edit/SelectConnections"))) {
				BaseEvt be = new CMapSelectAllConnectionsEvt(_thisMod);

				cmapComp = cmapCompTemp;

				((CMapEvt) be)._cmapComp = cmapComp;
				try {
					_core.postModuleEvt(be);
				} catch (Exception ex) {
					System.out
							.println("stack trace in CMapEditMod::handleMenuItemChosenEvents");
					ex.printStackTrace();
				}
				return;

			}

		}

		// ----------------------------------------------------------------------------------------------------
		// The rest of these events require the CMapComponent to have the focus.
		// ----------------------------------------------------------------------------------------------------
		if (!cmapCompTemp.stillHaveFocus()){
			System.out.println("***> Ignored MenuItemChosenEvt: ["+evt.menuSpec+"] The CMapComponent does not have the focus.");
			return;
		}

		if ((evt.menuSpec.equalsIgnoreCase("Edit/Delete"))) {
			BaseEvt be = null;

			// Deleting the last link of a resource group (a count of one or less) deletes the
			// whole group instead, so no empty group is left on the node.
			if (_currentGe instanceof GraphicalResourceGroup) {
				be = new CMapDeleteResourceGroupEvt(_thisMod);
				((CMapDeleteResourceGroupEvt) be)._ge = _currentGe;
				_EditMode = 0;

			} else if (_currentGe instanceof GraphicalResourceLink) {

				GraphicalResourceLink glink = (GraphicalResourceLink) _currentGe;

				if (glink.getGraphicalResourceGroupRef() != null
						&& glink.getGraphicalResourceGroupRef()
								.getResourceGroupRef().getAllResourceLinksCount() <= 1) {
					be = new CMapDeleteResourceGroupEvt(_thisMod);
					((CMapDeleteResourceGroupEvt) be)._ge = glink
							.getGraphicalResourceGroupRef();
					_EditMode = 0;
				} else {
					be = new CMapDeleteResourceLinkEvt(_thisMod);
					((CMapDeleteResourceLinkEvt) be)._ge = _currentGe;

				}
			} else {
				be = new CMapDeleteSelectedEntitiesEvt(_thisMod);
				((CMapEvt) be)._cmapComp = cmapCompTemp;
				if (_EditMode != 1)
					_EditMode = 0;

			}
			if (be != null) {
				try {
					((CMapEvt) be)._cmapComp = cmapCompTemp;
					_core.postModuleEvt(be);
				} catch (Exception ex) {
					System.out.println("stack trace in CMapEditMod::handleMenuItemChosenEvents");
					ex.printStackTrace();
				}
			}

		} // ---------------------------------------------------------
		else if ((evt.menuSpec.equalsIgnoreCase("Edit/Cut"))) {

			// Copy and delete carry the same action id, which ties both events to one cut. After
			// the delete is posted, Paste is enabled on this window.
			ObjectId actionId = new ObjectId();

			// First do the copy action.

			BaseEvt be = null;

			if (_currentGe instanceof GraphicalResourceGroup) {

				be = new CMapCopyEntityEvt(_thisMod);
				((CMapCopyEntityEvt) be)._ge = _currentGe;
			} else if (_currentGe instanceof GraphicalResourceLink) {

				be = new CMapCopyEntityEvt(_thisMod);
				((CMapCopyEntityEvt) be)._ge = _currentGe;
			} else {
				be = new CMapCopySelectedEvt(_thisMod);
			}
			if (be != null) {
				((CMapEvt) be)._actionId = actionId;
				((CMapEvt) be)._cmapComp = cmapCompTemp;

				try {
					_core.postModuleEvt(be);
				} catch (Exception ex) {
					System.out
							.println("stack trace in CMapEditMod::handleMenuItemChosenEvents");
					ex.printStackTrace();
				}

			}
			// Now do the delete.
			be = null;
			if (_currentGe instanceof GraphicalResourceGroup) {
				be = new CMapDeleteResourceGroupEvt(_thisMod);
				((CMapDeleteResourceGroupEvt) be)._ge = _currentGe;
				_EditMode = 0;

			} else if (_currentGe instanceof GraphicalResourceLink) {

				GraphicalResourceLink glink = (GraphicalResourceLink) _currentGe;

				if (glink.getGraphicalResourceGroupRef() != null
						&& glink.getGraphicalResourceGroupRef()
								.getResourceGroupRef().getAllResourceLinksCount() <= 1) {
					be = new CMapDeleteResourceGroupEvt(_thisMod);
					((CMapDeleteResourceGroupEvt) be)._ge = glink
							.getGraphicalResourceGroupRef();
					_EditMode = 0;
				} else {
					be = new CMapDeleteResourceLinkEvt(_thisMod);
					((CMapDeleteResourceLinkEvt) be)._ge = _currentGe;

				}
			} else {
				be = new CMapDeleteSelectedEntitiesEvt(_thisMod);
				if (_EditMode != 1)
					_EditMode = 0;

			}
			if (be != null) {
				((CMapEvt) be)._actionId = actionId;
				((CMapEvt) be)._cmapComp = cmapCompTemp;

				try {
					_core.postModuleEvt(be);
				} catch (Exception ex) {
					System.out
							.println("stack trace in CMapEditMod::handleMenuItemChosenEvents");
					ex.printStackTrace();
				}

				try {
					cmapWnd.setMenuItemEnableVote(this, "Edit/Paste", true);
				} catch (Exception ex) {
				}
			}
		} // ---------------------------------------------------------
		else if ((evt.menuSpec.equalsIgnoreCase("Edit/Copy"))) {
			// Unlike Cut, Copy sets no action id. It also enables Paste.
			BaseEvt be = null;

			if (_currentGe instanceof GraphicalResourceGroup) {
				be = new CMapCopyEntityEvt(_thisMod);
				((CMapCopyEntityEvt) be)._ge = _currentGe;
			} else if (_currentGe instanceof GraphicalResourceLink) {
				be = new CMapCopyEntityEvt(_thisMod);
				((CMapCopyEntityEvt) be)._ge = _currentGe;
			} else {
				be = new CMapCopySelectedEvt(_thisMod);
			}
			if (be != null) {
				((CMapEvt) be)._cmapComp = cmapCompTemp;

				try {
					_core.postModuleEvt(be);
				} catch (Exception ex) {
					System.out
							.println("stack trace in CMapEditMod::handleMenuItemChosenEvents");
					ex.printStackTrace();
				}
				try {
					cmapWnd.setMenuItemEnableVote(this, "Edit/Paste", true);
				} catch (Exception ex) {
				}
			}
		} // ---------------------------------------------------------
		else if ((evt.menuSpec.equalsIgnoreCase("Edit/Paste"))) {
			BaseEvt be = new CMapPasteFromClipboardEvt(_thisMod);

			((CMapEvt) be)._cmapComp = cmapCompTemp;

			try {
				_core.postModuleEvt(be);
			} catch (Exception ex) {
				System.out
						.println("stack trace in CMapEditMod::handleMenuItemChosenEvents");
				ex.printStackTrace();
			}

		}

		// Outside text editing, undo and redo use the map's transient "UNDO_ENTRIES" or
		// "REDO_ENTRIES" list and do nothing when it is missing or empty. During text editing they
		// go to the text edit handler.
		if ((evt.menuSpec.equalsIgnoreCase("Edit/Undo"))) {
			if (_EditMode == 0) {
				Vector vec = (Vector) cmapCompTemp
						.getGraphicalConceptMapRef().getTrans("UNDO_ENTRIES");
				if (vec == null || vec.isEmpty())
					return;

				handleUndoRedoLastAction(cmapWnd, cmapCompTemp, vec, "Edit/Undo",
						"UNDO_ACTION");
			} else if (_EditMode == 1) {
				cmapCompTemp.getTextEditHandler().undo();
			}

		} else if ((evt.menuSpec.equalsIgnoreCase("Edit/Redo"))) {
			if (_EditMode == 0) {
				Vector vec = (Vector) cmapCompTemp
						.getGraphicalConceptMapRef().getTrans("REDO_ENTRIES");
				if (vec == null || vec.isEmpty())
					return;

				handleUndoRedoLastAction(cmapWnd, cmapCompTemp, vec, "Edit/Redo",
						"REDO_ACTION");
			} else if (_EditMode == 1) {
				cmapCompTemp.getTextEditHandler().redo();
			}
		}

		// The remaining commands run only when no node text is being edited.
		if (_EditMode != 0)
			return;

		if ((evt.menuSpec.equalsIgnoreCase("Edit/Styles"))) {

			// Go edit the styles of this entity.
			editEntityStyles(cmapCompTemp, cmapWnd);

		} else if ((evt.menuSpec.equalsIgnoreCase("Edit/Resources"))) {
			// Edit the entity.
			GraphicalNode gn = null;

			// Handle all of the Linking Phrase/Node here.
			Object o = cmapCompTemp.getSelectedGraphicalEntitys().nextElement();

			// A resource group or resource link resolves to the node that owns it. If that lookup
			// throws, the command is dropped.
			if (o instanceof GraphicalNode) {
				gn = (GraphicalNode) o;
			} else if (o instanceof GraphicalResourceGroup) {
				try {
					gn = ((GraphicalResourceGroup) o).getGraphicalNodeRef();
				} catch (Exception ex) {
					return;
				}
			} else if (o instanceof GraphicalResourceLink) {
				try {
					gn = ((GraphicalResourceLink) o)
							.getGraphicalResourceGroupRef()
							.getGraphicalNodeRef();
				} catch (Exception ex) {
					return;
				}
			} else {
				return;
			}

			// Edit the Resources of the GraphicalNode.
			editNodeResources(cmapCompTemp, gn);

		} else if ((evt.menuSpec.equalsIgnoreCase("Edit/URL"))) {
			GraphicalNode gn = null;

			// Handle all of the Linking Phrase/Node here.
			Object o = cmapCompTemp.getSelectedGraphicalEntitys().nextElement();

			if (o instanceof GraphicalNode) {
				gn = (GraphicalNode) o;
			} else if (o instanceof GraphicalResourceGroup) {
				try {
					gn = ((GraphicalResourceGroup) o).getGraphicalNodeRef();
				} catch (Exception ex) {
					return;
				}
			} else if (o instanceof GraphicalResourceLink) {
				try {
					gn = ((GraphicalResourceLink) o)
							.getGraphicalResourceGroupRef()
							.getGraphicalNodeRef();
				} catch (Exception ex) {
					return;
				}
			} else {
				return;
			}

			// The add-URL handling runs on its own thread, so this handler returns without waiting
			// for it.
			CMapAddURLEvt au = new CMapAddURLEvt(_thisMod, "", gn, cmapCompTemp);

			EvtThread thread = new EvtThread(au) {
				public void run() {
					try {
						handleCMapAddURLEvt(_evt);
					} catch (Exception ex) {
						ex.printStackTrace();
					}
				}
			};

			thread.start();

		}// ---------------------------------------------------
		else if ((evt.menuSpec.equalsIgnoreCase("Edit/ReverseConnections"))) {
			Enumeration en = cmapCompTemp.getSelectedGraphicalEntitys();

			GraphicalEntity ge = null;

			// Only the first selected connection or node is reversed. If none is selected, nothing
			// is posted.
			while (en.hasMoreElements()) {
				Object o = en.nextElement();
				if (o instanceof GraphicalConnection
						|| o instanceof GraphicalNode) {
					ge = (GraphicalEntity) o;
					break;
				}
			}
			if (ge != null) {

				// Create, fill in, and post the CMapReverseConnectionDirectionEvt.
				CMapReverseConnectionDirectionEvt rcd = new CMapReverseConnectionDirectionEvt(
						this);
				rcd._cmapComp = cmapCompTemp;
				rcd._ge = ge;
				try {
					_core.postModuleEvt(rcd);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

		}// --------change case--------------------------------------------
		else if ((evt.menuSpec
				.equalsIgnoreCase("Format/ChangeCase/lowercase"))
				|| (evt.menuSpec
						.equalsIgnoreCase("Format/ChangeCase/UPPERCASE"))
				|| (evt.menuSpec
						.equalsIgnoreCase("Format/ChangeCase/Sentance_case"))
				|| (evt.menuSpec
						.equalsIgnoreCase("Format/ChangeCase/Title_Case"))) {
			// Only GraphicalNodes drawn by a TextDrawHandler are converted. All the text events
			// share one action id.
			Enumeration en = cmapCompTemp.getSelectedGraphicalEntitys();

			// All text changes share one action id.
			ObjectId actionId = new ObjectId();

			Object o = null;
			CMapModifyEntityTextEvt me = null;
			String strNewText = null;
			GraphicalNode gn = null;

			// Go thru the entire Enumeration of GraphicalEntities.
			while (en.hasMoreElements()) {
				o = en.nextElement();

				if (!(o instanceof GraphicalNode))
					continue;
				else {
					gn = (GraphicalNode) o;

					if (!(gn.getDrawHandler() instanceof TextDrawHandler))
						continue;

					// Get the existing label and convert it.
					String strOldText = gn.getNodeRef().getLabel();
					strNewText = strOldText;

					if ((evt.menuSpec
							.equalsIgnoreCase("Format/ChangeCase/lowercase"))) {
						strNewText = strNewText.toLowerCase();
					} else if ((evt.menuSpec
							.equalsIgnoreCase("Format/ChangeCase/UPPERCASE"))) {
						strNewText = strNewText.toUpperCase();
					} else if ((evt.menuSpec
							.equalsIgnoreCase("Format/ChangeCase/Sentance_case"))) {
						// Sentence case capitalizes the first non-whitespace character of the
						// label and the first one after each newline, and leaves every other
						// character as it is. For example, "hello world\nfoo bar" becomes "Hello
						// world\nFoo bar". A period does not start a new sentence.
						StringBuffer sb = new StringBuffer(strOldText);

						int i = 0;
						boolean bStartOfSentence = true;

						for (i = 0; i < sb.length(); ++i) {
							// Skip whitespace in this run.
							while (i < sb.length()
									&& Character.isWhitespace(sb.charAt(i)))
								// A newline makes the next word a start of sentence.
								{
									if (sb.charAt(i)=='\n') bStartOfSentence = true;
									++i;
								}

							// Is this a start of sentence
							if (bStartOfSentence && i < sb.length()) {
								sb.setCharAt(i, (sb.charAt(i) + "")
										.toUpperCase().charAt(0));

								// If I changed a value then clear the flag.
								bStartOfSentence = false;
							}
						}

						strNewText = sb.toString();
					} else if ((evt.menuSpec
							.equalsIgnoreCase("Format/ChangeCase/Title_Case"))) {
						// Title case lowercases the whole label first, then uppercases the first
						// character of each whitespace-separated word. For example, "hELLO  wORLD"
						// becomes "Hello  World".
						StringBuffer sb = new StringBuffer(
								strOldText.toLowerCase());

						int i = 0;

						// Skip initial whitespace.
						while (i < sb.length()
								&& Character.isWhitespace(sb.charAt(i)))
							++i;

						while (i < sb.length()) {
							// Capitalize the first letter
							// of the word.
							sb.setCharAt(i, (sb.charAt(i) + "").toUpperCase()
									.charAt(0));

							// Move past the word.
							++i;
							while (i < sb.length()
									&& !Character.isWhitespace(sb.charAt(i)))
								++i;

							// Move past the whitespace.
							++i;
							while (i < sb.length()
									&& Character.isWhitespace(sb.charAt(i)))
								++i;
						}
						strNewText = sb.toString();
					}
					// if we didnt modify the text, prepare for next label
					if (strOldText == strNewText)
						continue;

					// Else modify the text.
					me = null;

					// The event class follows the entity type: concept, linking phrase, or a
					// general entity.
					if (o instanceof GraphicalConcept) {
						me = new CMapModifyConceptTextEvt(_thisMod);
					} else if (o instanceof GraphicalLinkingPhrase) {
						me = new CMapModifyLinkingPhraseTextEvt(_thisMod);
					} else {
						me = new CMapModifyEntityTextEvt(_thisMod);
					}

					// The shared action id ties every label change from this one menu choice
					// together.
					me._actionId = actionId;
					me._cmapComp = cmapCompTemp;
					me._ge = (GraphicalEntity) o;
					me._text = strNewText;

					try {
						_core.postModuleEvt(me);
					} catch (Exception ex) {
						ex.printStackTrace();
					}

				}
			}
		}

	}


}
