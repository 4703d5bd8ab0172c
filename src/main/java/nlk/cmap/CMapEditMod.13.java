package nlk.cmap;
import core.base.Core;
import core.base.CoreWnd;
import core.base.Module;
import core.exception.InvalidParameterXcp;
import core.util.EventSynchronizer;
import java.awt.Point;
import java.awt.Rectangle;
import java.util.Enumeration;
import java.util.Vector;
import javax.swing.JScrollPane;
import javax.swing.JViewport;
import nlk.base.ExtColor;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.GraphicalResourceGroup;
import nlk.base.GraphicalResourceLink;
import nlk.base.ObjectId;
import nlk.base.StyleSheet;
import nlk.event.cmap.CMapChangedEvt;
import nlk.event.cmap.CMapDSChangedEvt;
import nlk.event.cmap.CMapEntityDeletedEvt;
import nlk.event.cmap.CMapEntitySelectionEvt;
import nlk.event.cmap.CMapEntityStylesAddedEvt;
import nlk.event.cmap.CMapEntityStylesModifiedEvt;
import nlk.event.cmap.CMapEntityStylesRemovedEvt;
import nlk.event.cmap.CMapEntityTextModifiedEvt;
import nlk.event.cmap.CMapEvt;
import nlk.event.cmap.CMapNodesMergedEvt;
import nlk.event.cmap.CMapStopNewConnectionEvt;
import nlk.event.cmap.CMapVectorOfEntitiesDeletedEvt;
import nlk.util.CMapComponent;

public class CMapEditMod implements Module {

    public CMapEditPreferencesPanel _epp = null;
    protected Core _core;
    protected Module _thisMod = this;
    protected CMapComponent _currentCMC = null;
    protected CMapComponent _currentCMCInFocus = null;
    protected int _EditMode = 0;
    protected Point _lastMousePosM1 = null;// mouse position before the last one
    protected Point _lastMousePos = null;  // mouse position last time
    protected Point _lastViewPos = null;   // view position last time
    protected GraphicalEntity _currentGe = null;
    protected MyDragThread _dragThread = null;
  
	/**
	 * getMouseDelta
	 *   - scrolls the window if the mouse is at the edge and drags an entity
	 * 
	 * @param mousePos
	 *            the position of the mouse in this window's coordinate system
	 * @return Point the distance the mouse moved since the last call
	 */
	public Point getMouseDelta(Point mousePos) {
		// get the difference between the last sent mouse position
		// and the current mouse position

		JScrollPane containingPane = null;
		JViewport viewPort = null;
		Rectangle viewRect = null;
		Rectangle innerRect = null;
		Point viewPortPos = null;

		// need to account for the case where the scrollbars have been
		// moved without the mouse moving
		if (_currentCMCInFocus != null) {
			containingPane = _currentCMCInFocus.getContainingScrollPane();
			if (containingPane != null) {
				// we need to get the view port's position
				viewPort = containingPane.getViewport();
				viewPortPos = viewPort.getViewPosition();
				if (_lastViewPos == null){
					_lastViewPos = viewPortPos; // probably first time through
				}

				viewRect = viewPort.getViewRect(); // view port relative coordinates
				// adjust last mouse pos for the amount that the view has
				// moved
				_lastMousePos.x += viewPortPos.x - _lastViewPos.x;
				_lastMousePos.y += viewPortPos.y - _lastViewPos.y;
				// the inner rect is for allowing the threaded callback
				// to continue scrolling even when the mouse moves out of the
				// window
				innerRect = new Rectangle(viewRect);
				innerRect.x += 20;
				innerRect.y += 20;
				innerRect.width -= 40;
				innerRect.height -= 40;
			}
		}
		Point result = new Point(mousePos.x - _lastMousePos.x, mousePos.y
				- _lastMousePos.y);

		_lastMousePosM1 = _lastMousePos;
		_lastMousePos = mousePos;

		// A delta is zeroed when the view moved since the last call, when the mouse is outside the
		// visible rect, or when it jumped more than 200 in either axis. _lastViewPos is then
		// updated so the next call measures against the new view.
		if (((viewPortPos != null) && ((viewPortPos.x != _lastViewPos.x) || (viewPortPos.y != _lastViewPos.y)))||
			((viewRect != null) && !(viewRect.contains(mousePos))) ||
			(result.x > 200) ||
			(result.x < -200) ||
			(result.y > 200) ||
			(result.y < -200)) {
			// for these conditions we set result to 0:
			// the view was scrolled, the mouse is outside the view,
			// or the mouse jumped too far since the last drag event
			result.x = 0;
			result.y = 0;
			_lastViewPos = viewPortPos;
		} else if (innerRect != null) {
			// check to see if we need to scroll
			if (!innerRect.contains(mousePos)) {
				result.x = 0;
				result.y = 0;
				// The scroll step is how far the mouse is past the inner edge, e.g. mouse x 395
				// with inner right edge 380 scrolls right by 15; the drag delta itself stays 0.
				if (mousePos.x < innerRect.x) {
					result.x = mousePos.x - innerRect.x;
				} else if (mousePos.x > (innerRect.x + innerRect.width)) {
					result.x = mousePos.x - innerRect.x - innerRect.width;
				}
				if (mousePos.y < innerRect.y) {
					result.y = mousePos.y - innerRect.y;
				} else if (mousePos.y > (innerRect.y + innerRect.height)) {
					result.y = mousePos.y - innerRect.y - innerRect.height;
				}

				// compute the new viewPort position
				viewPortPos.x += result.x;
				viewPortPos.y += result.y;
				// Only the left and top are clamped here; past the right or bottom the canvas is
				// grown below instead.
				if (viewPortPos.x < 0) {
					viewPortPos.x = 0;
				}
				if (viewPortPos.y < 0) {
					viewPortPos.y = 0;
				}
				// check to see if the view position actually changed
				if((viewPortPos.x != _lastViewPos.x) || (viewPortPos.y != _lastViewPos.y)){
					// tell the view to scroll
					viewPort.setViewPosition(new Point(viewPortPos));

					// modify last mouse position to account for the
					// auto scrolling
					_lastMousePos.x += viewPortPos.x - _lastViewPos.x;
					_lastMousePos.y += viewPortPos.y - _lastViewPos.y;
					_lastViewPos = viewPortPos;
					
					int newWidth = _currentCMCInFocus.getGraphicalConceptMapRef().getCanvasWidth();
					int newHeight = _currentCMCInFocus.getGraphicalConceptMapRef().getCanvasHeight();
					// The canvas grows in 500 pixel steps once the view passes its edge, e.g. view
					// x 700 plus width 400 minus 1 is 1099, more than 1000, so the width becomes
					// 1500.
					if(viewPortPos.x + viewRect.width - 1 > newWidth){
						try {
							// A locked canvas never grows; failures are printed and the drag goes
							// on.
							if (!_currentCMCInFocus.getGraphicalConceptMapRef().isCanvasSizeLocked()) {
								// grow to the right
								newWidth += 500;
								_currentCMCInFocus.getGraphicalConceptMapRef().setCanvasWidth(newWidth);
								_currentCMCInFocus.setSize(newWidth, newHeight);
								containingPane.revalidate();
							}	
						}
						catch (Exception xcp) {
							xcp.printStackTrace();
						}
					}
					if(viewPortPos.y + viewRect.height - 1> newHeight){
						try {
							if (!_currentCMCInFocus.getGraphicalConceptMapRef().isCanvasSizeLocked()) {
								// grow downwards
								newHeight += 500;
								_currentCMCInFocus.getGraphicalConceptMapRef().setCanvasHeight(newHeight);
								_currentCMCInFocus.setSize(newWidth, newHeight);
								containingPane.revalidate();
							}
						}
						catch (Exception xcp) {
							xcp.printStackTrace();
						}
					}	// if we changed the size of the canvas
				}// if the view position changed
			}// if the mouse is outside the inner rectangle
		}

		return result;
	}

	/**
	 * handleUndoRedoLastAction
	 *   - reposts the events of the last entry under a new action id
	 *     and removes the entry
	 * @param componentWindow
	 * @param cmapComp
	 * @param actionEntries
	 * @param menuItemName
	 * @param actionPrefix
	 */
	public void handleUndoRedoLastAction(CoreWnd componentWindow, CMapComponent cmapComp, Vector actionEntries, String menuItemName, String actionPrefix) {
		// Events carrying CMapEvt.ignoreActionId are left out of the undo history, so a fresh id
		// replaces it here.
		if (_kbMoveActionId.equals(CMapEvt.ignoreActionId)){
			_kbMoveActionId = new ObjectId();
		}
		// lastElement throws on an empty Vector, so actionEntries must hold at least one entry.
		Vector vEvts = (Vector)actionEntries.lastElement();
		if (vEvts != null) {
			if (!vEvts.isEmpty()) {

				// All replayed events share one id with this prefix. hndlCMapDSChangedEvt files
				// UNDO_ACTION ids into the redo list, and the shared id merges the resulting undo
				// events into one entry.
				ObjectId actionId = new ObjectId(actionPrefix + new ObjectId().toString());
				while (!vEvts.isEmpty()) {
					// Events are replayed newest first, the reverse of the order they were
					// recorded.
					CMapEvt cmapEvt = (CMapEvt) vEvts.lastElement();
					cmapEvt._actionId = actionId;
					try {
						// Each event is posted with one expected CMapChangedEvt reply before the
						// next one is taken.
						EventSynchronizer es = new EventSynchronizer(_core, _thisMod);
						es.addEventToPost(cmapEvt);
						es.addExpectedReplyEvent(new CMapChangedEvt());
						es.setExactReplyMatch(false);
						es.setNrExpectedReplies(1);
						es.setTimeout(-1);
						es.go(0L, 17);
					} catch (InvalidParameterXcp xcp) {
						xcp.printStackTrace();
					}
					// The event is removed even when posting failed, so the entry always ends up
					// empty.
					vEvts.remove(cmapEvt);
				}// while
				
				// When the last entry is gone the menu item is voted off.
				actionEntries.remove(vEvts);
				if (actionEntries.isEmpty()) {
					try {
						componentWindow.setMenuItemEnableVote(this, menuItemName, false);							
					}
					catch(Exception xcp) {
						xcp.printStackTrace();
					}
				}
			}
		}// if vEvts != null or 0
	}// handleUndoRedoLastAction
    
    /**
     * hndlCMapDSChangedEvt
     *   - updates the latest changes styles, the edit menu, the current edit
     *     operation and the undo/redo history
     */
    public void hndlCMapDSChangedEvt(CMapDSChangedEvt cmapDSChangedEvt) {

		// check for exceptions
		if (cmapDSChangedEvt._xcp != null) {
			return;
		}
		CoreWnd componentWindow = cmapDSChangedEvt._cmapComp.getContainingCoreWnd();
        if (cmapDSChangedEvt instanceof CMapEntityStylesModifiedEvt) {
        	StyleSheet latestChangesStyles = null;
        	CMapEntityStylesModifiedEvt sme = (CMapEntityStylesModifiedEvt) cmapDSChangedEvt;
        	if(_epp._bUseLatestChanges){
        		// make sure the map has a style sheet before asking for the latest changes
        		try {
	        		// A map without a style sheet gets a copy of the default entries, skipping
	        		// null values, and shares the default sheet's parent.
	        		if(sme._cmapComp.getGraphicalConceptMapRef().getStyleSheet() == null){
	        			StyleSheet sheet = new StyleSheet();
	        			Enumeration keys = _epp._defaultStyleSheet.getAllKeys();
	        			while(keys.hasMoreElements()){
	        				String key = (String)keys.nextElement();
	        				Object obj = _epp._defaultStyleSheet.get(key);
	                        if (obj != null) {
	                            sheet.put(key, obj);
	                        }
	        			}
	        			if(_epp._defaultStyleSheet.getParent() != null){
	        				sheet.setParent(_epp._defaultStyleSheet.getParent());
	        			}
	        			sme._cmapComp.getGraphicalConceptMapRef().setStyleSheet(sheet);
	        		}
	        		latestChangesStyles = sme._cmapComp.getGraphicalConceptMapRef().getLatestChangesStyleSheet();
	            }
	            catch (Exception xcp) {
	                // Any failure leaves latestChangesStyles null, which skips both the recording
	                // and the background menu updates below.
	                latestChangesStyles = null;
	            }
        	}
        	// styles that are the latest changes themselves, undo/redo replays and
        	// styles that do not modify the defaults are not remembered as latest changes
        	boolean bUsingLatestChanges = true;
        	if(sme._styles == latestChangesStyles){
        		bUsingLatestChanges = false;
        	}
        	else if((sme._actionId != null)&&
  			  (sme._actionId.toString().startsWith("REDO_ACTION")||
  			  sme._actionId.toString().startsWith("UNDO_ACTION"))){
        		bUsingLatestChanges = false;
        	}
        	else if((sme._styles.getName() != null)&&
        			(sme._styles.getName() != "akljapsfioub;klvcxz9p8797q2oihnvzxc-9v78a-7s43")){
        		bUsingLatestChanges = false;
        	}

        	if(latestChangesStyles != null){
        		if (sme instanceof CMapEntityStylesAddedEvt) {
        			CMapEntityStylesAddedEvt ssae = (CMapEntityStylesAddedEvt) sme;
        			if(ssae._styles != null){
	        			for (Enumeration e1 = ssae._styles.getKeys(); e1.hasMoreElements();) {
	        				String key = (String)e1.nextElement();
	        				Object value = ssae._styles.get(key);
	        				if(value != null){
	        					// Map-level keys only change the background menu items and are
	        					// never recorded as latest changes.
	        					if (key.toLowerCase().indexOf("nlk.base.graphicalconceptmap") != -1) {
	    							// handle the graphical concept map stuff
	        	        			if((componentWindow != null) && key.equals("nlk.base.graphicalconceptmap.background.bitmap")){
	        	        				try {
		        	        				componentWindow.setMenuItemEnableVote(_thisMod, "Format/Background/Add", false);
		        							componentWindow.setMenuItemEnableVote(_thisMod, "Format/Background/Change", true);
		        							componentWindow.setMenuItemEnableVote(_thisMod, "Format/Background/Reposition", true);
		        							componentWindow.setMenuItemEnableVote(_thisMod, "Format/Background/Remove", true);
	        	        				}
	        	        				catch (Exception xcp) {
	        	        				}
	        	        			}
	        	        			// A draw mode of 1 reverses the menu state set by the bitmap
	        	        			// key.
	        	        			if(key.equals("nlk.base.graphicalconceptmap.background.bitmap.draw_mode")
	        	        					&& ((Integer)value).intValue() == 1){
	        	        				try {
	        	        					componentWindow.setMenuItemEnableVote(_thisMod, "Format/Background/Add", true);
		        							componentWindow.setMenuItemEnableVote(_thisMod, "Format/Background/Change", false);
		        							componentWindow.setMenuItemEnableVote(_thisMod, "Format/Background/Reposition", false);
		        							componentWindow.setMenuItemEnableVote(_thisMod, "Format/Background/Remove", false);
	        	        				}
	        	        				catch (Exception xcp) {
	        	        				}
	    		                	}
	    						}
	        					else if (((value instanceof ExtColor) && 
	        								(((ExtColor)value).isTransparent())) ||
	        							(key.toLowerCase().indexOf("graphicalconnection.line.style") != -1)||
	        							(key.toLowerCase().indexOf(".background.bitmap") != -1) ||
	        							( (key.equals("nlk.base.graphicalconnection.direction")) && (((Integer)value).intValue() != 6) && (((Integer)value).intValue() != 1) && (((Integer)value).intValue() != 5) && (((Integer)value).intValue() != 4) ) ||
	        							(!bUsingLatestChanges) ||
	        							(!sme._bModifyDefault)
	        						){
	        						// don't bother to add these values to the latest changes style sheet
	        					}
	        					else{
	        						// Only keys not excluded above are recorded: transparent
	        						// colors, line styles, background bitmaps, directions other
	        						// than 6, 1, 5 and 4, undo/redo replays and events not
	        						// modifying the default are skipped.
	        						latestChangesStyles.put(key, value);
	        					}
	        				}//null?
	        			}// for hash keys
        			}
        		}
        		else if (sme instanceof CMapEntityStylesRemovedEvt) {
        			CMapEntityStylesRemovedEvt srme = (CMapEntityStylesRemovedEvt) sme;
        			if(srme._styles != null){
	        			for (Enumeration e = srme._styles.getKeys(); e.hasMoreElements();) {
		    	    		String key = (String) e.nextElement();
							// Removals leave the latest changes under the same conditions, but the
							// background menu is updated in every case.
							if(bUsingLatestChanges && sme._bModifyDefault)
							{
								latestChangesStyles.remove(key);
							}
		    	    		// the background image was removed
		    	    		if((componentWindow != null) && key.equals("nlk.base.graphicalconceptmap.background.bitmap")){
		    	    			try {
	    	    					componentWindow.setMenuItemEnableVote(_thisMod, "Format/Background/Add", true);
	    							componentWindow.setMenuItemEnableVote(_thisMod, "Format/Background/Change", false);
	    							componentWindow.setMenuItemEnableVote(_thisMod, "Format/Background/Reposition", false);
	    							componentWindow.setMenuItemEnableVote(_thisMod, "Format/Background/Remove", false);
		    	    			}
		    	    			catch (Exception xcp) {
		    	    			}
	    	        		}
		        		}
        			}
        		} // else if styles removed event
        	}
        }


		// Deletions and merges change the selection, so the edit menu is recomputed.
		if ((cmapDSChangedEvt instanceof CMapEntityDeletedEvt) ||
			(cmapDSChangedEvt instanceof CMapNodesMergedEvt)) {
				fixEditMenuItems(componentWindow, cmapDSChangedEvt._cmapComp.getSelectedGraphicalEntitys(), cmapDSChangedEvt._cmapComp.getGraphicalConceptMapRef());
        }      

		// if _currentCMC has been changed, we need to reset and cancel the
		// current edit operation
		if (cmapDSChangedEvt._cmapComp == _currentCMC) {
			// handle entity delete
			if (cmapDSChangedEvt instanceof CMapEntityDeletedEvt) {
				CMapEvt stopNewConnectionEvt = null;
				boolean bContinue = false;
				// Does _currentGe = the ge for the event
				if (cmapDSChangedEvt instanceof CMapVectorOfEntitiesDeletedEvt) {
					// check to see if any of the graphical entities in
					// the vector are _currentGe
					Enumeration e = ((CMapVectorOfEntitiesDeletedEvt)
									 cmapDSChangedEvt)._vEntities.elements();
					while ((!bContinue) && e.hasMoreElements()) {
						if (e.nextElement() == _currentGe) {
							bContinue = true;
						}
					}
				} else if (cmapDSChangedEvt._ge == _currentGe) {
					bContinue = true;
				}
				// The current edit is cancelled only when the deleted entity is the one being
				// edited.
				if (bContinue) {
					// Mode 0 is the idle state every cancelled mode returns to.
					switch (_EditMode) {
						case 1:
						case 8:
						case 9:
						case 10:
							_dragThread.stop();
							_EditMode = 0;
							_currentGe = null;
							_currentCMC = null;
							break;
						case 6:
						case 7:
							// The stop event is built before the fields are cleared because it
							// carries _currentGe and _currentCMC.
							stopNewConnectionEvt = new CMapStopNewConnectionEvt(_thisMod);
							((CMapStopNewConnectionEvt) stopNewConnectionEvt)._ge = _currentGe;
							stopNewConnectionEvt._cmapComp = _currentCMC;
							_dragThread.stop();
							_EditMode = 0;
							_currentGe = null;
							_currentCMC = null;
							break;
					}

					if (stopNewConnectionEvt != null) {
						try {
							_core.postModuleEvt(stopNewConnectionEvt);
						}
						catch (Exception exc) {
							System.out.println("stack trace in CMapEditMod::hndlCMapKeyPressedEvent");
							exc.printStackTrace();
						}
					}
				}
			} // if(cmapDSChangedEvt instanceof CMapEntityDeletedEvt)			
			else if (cmapDSChangedEvt instanceof CMapEntityTextModifiedEvt) {
				switch (_EditMode) {
					case 1:
						_EditMode = 0;
						_currentGe = null;
						_currentCMC = null;
						break;
				}

			}
		}

                        ///// HANDLE UNDO EVENTS
// WE HAVE CMapEvts THAT SHOULD BE IGNORED
if(!cmapDSChangedEvt._ignoreAction )
{
		// Nothing is recorded when the event, its originating CMapEvt or its action id is marked
		// to be ignored.
		if(((cmapDSChangedEvt.getOriginatingEvt() == null) || 
			!(cmapDSChangedEvt.getOriginatingEvt() instanceof CMapEvt)) || 
			!((CMapEvt)(cmapDSChangedEvt.getOriginatingEvt()))._ignoreAction)
		{
			if((cmapDSChangedEvt._actionId == null) || 
				(cmapDSChangedEvt._actionId != CMapEvt.ignoreActionId))
			{
			// Both histories live in the map's transient storage and are created on first use.
			Vector vUndoEntries = (Vector)cmapDSChangedEvt._cmapComp.getGraphicalConceptMapRef().getTrans("UNDO_ENTRIES");
			if(vUndoEntries == null)
			{
				vUndoEntries = new Vector(31);
				cmapDSChangedEvt._cmapComp.getGraphicalConceptMapRef().putTrans("UNDO_ENTRIES", vUndoEntries);
			}
			Vector vRedoEntries = (Vector)cmapDSChangedEvt._cmapComp.getGraphicalConceptMapRef().getTrans("REDO_ENTRIES");
			if(vRedoEntries == null)
			{
				vRedoEntries = new Vector(10);
				cmapDSChangedEvt._cmapComp.getGraphicalConceptMapRef().putTrans("REDO_ENTRIES", vRedoEntries);
			}
				Vector vTargetTrans = null;
				// Events from an undo go to the redo list; everything else goes to the undo list.
				if( (cmapDSChangedEvt._actionId != null) && 
					(cmapDSChangedEvt._actionId.toString().startsWith("UNDO_ACTION")) )
				{
					vTargetTrans = vRedoEntries; // add to redo
				}
				else
				{
					if(((cmapDSChangedEvt._actionId == null) || 
						(!cmapDSChangedEvt._actionId.toString().startsWith("REDO_ACTION")) ))
					{
						// A new action that is not a redo replay invalidates the redo history.
						if(!vRedoEntries.isEmpty())
						{
							vRedoEntries.removeAllElements();
							try {
								componentWindow.setMenuItemEnableVote(this, "Edit/Redo", false);
							}
							catch(Exception e)
							{
								e.printStackTrace();
							}
						}
					}
					vTargetTrans = vUndoEntries;
				}

			Vector vstore = null;
				if(cmapDSChangedEvt._actionId != null)
				{
					if (vTargetTrans != null && !vTargetTrans.isEmpty())
					{
						// add to the newest entry with the same action id
						for(int i=vTargetTrans.size()-1; i>=0; i--){
							Vector vTransTemp = (Vector) vTargetTrans.elementAt(i);
							// Every entry holds at least one event, since only non-empty lists are
							// added below.
							CMapEvt tempEvt = (CMapEvt) vTransTemp.firstElement();
							if (tempEvt._actionId != null) {
								if (cmapDSChangedEvt._actionId.toString().equalsIgnoreCase(tempEvt._actionId.toString()) && !cmapDSChangedEvt._undoEvents.isEmpty()) {
									vstore = vTransTemp;
									vstore.addAll(cmapDSChangedEvt._undoEvents);
									i = -1; // exit the loop
								}
							}
							
						}
					}
				}
			if (vstore == null)
			{
				// The clone keeps later changes to the event's list out of the history.
				Vector temp = (Vector)cmapDSChangedEvt._undoEvents.clone();
				if(!temp.isEmpty()){
					vTargetTrans.add(temp);
					if(vTargetTrans == vUndoEntries)
					{
						if(componentWindow != null){
							try {
				    			componentWindow.setMenuItemEnableVote(this, "Edit/Undo", true);
				    		}
				    		catch(Exception e)
				    		{
				    			e.printStackTrace();
				    		} 
						}
					}
					else if(vTargetTrans == vRedoEntries)
					{
						if(componentWindow != null){
							try {
				    			componentWindow.setMenuItemEnableVote(this, "Edit/Redo", true);
				    		}
				    		catch(Exception e)
				    		{
				    			e.printStackTrace();
				    		} 
						}
					}
				}
			}// if no vstore was found as an old vTransTemp

			// restrict the size of the undo history to the number
			// of undo's allowed
			while(vUndoEntries.size() > _iMaxUndos.intValue())
			{
				vUndoEntries.removeElementAt(0);
			}
		}// if the event isn't an ignore action event
	}// if the originating event isn't an ignore action event
	}
	
	} // hndlCMapDSChangedEvt
	
   	/**
   	 * Shared by all instances of this module.
   	 */
   	protected static Integer _iMaxUndos = new Integer(100);
   	protected ObjectId _kbMoveActionId = new ObjectId();  
	/**
	 * Each selection change recomputes the edit menu.
	 */
	public void hndlEntitySelectionEvt(CMapEntitySelectionEvt ese){
		fixEditMenuItems(ese._cmapComp.getContainingCoreWnd(), ese._cmapComp.getSelectedGraphicalEntitys(), ese._cmapComp.getGraphicalConceptMapRef());
		if (_kbMoveActionId.equals(CMapEvt.ignoreActionId)){
			_kbMoveActionId = new ObjectId();
		}
	}//	hndlEntitySelectionEvt
	/**
	 * The enumeration is consumed; after the first element is read, hasMoreElements tells a single
	 * selection from a multiple one.
	 */
	public void fixEditMenuItems(CoreWnd componentWindow, Enumeration selectedGraphicalEntitys, GraphicalEntity parentOfEntities){
		if((componentWindow != null)&&(!componentWindow.isClosed())){
			GraphicalEntity firstEntity = null;
			if(selectedGraphicalEntitys.hasMoreElements()){
				firstEntity = (GraphicalEntity) selectedGraphicalEntitys.nextElement();
			}
			try
			{
				// Inside a resource group or link, cut, copy and delete stay on whatever is
				// selected.
				if((parentOfEntities != null)&&
					((parentOfEntities instanceof GraphicalResourceGroup)||
					(parentOfEntities instanceof GraphicalResourceLink) ) )
				{
					componentWindow.setMenuItemEnableVote(this, "Edit/Cut", true);
					componentWindow.setMenuItemEnableVote(this, "Edit/Copy", true);
					componentWindow.setMenuItemEnableVote(this, "Edit/Delete", true);
					componentWindow.setMenuItemEnableVote(this, "Edit/Resources", false);
					componentWindow.setMenuItemEnableVote(this, "Edit/URL", false);
					componentWindow.setMenuItemEnableVote(this, "Edit/ReverseConnections", false);
					componentWindow.setMenuItemEnableVote(this, "Tools/MergeNodes", false);
				}
				else{
						// if more than one entity selected or one and the entity
						// isn't the concept map itself
					if((firstEntity != null) && !(firstEntity instanceof GraphicalConceptMap)
						||
						(selectedGraphicalEntitys.hasMoreElements()))
					{
						componentWindow.setMenuItemEnableVote(this, "Edit/Cut", true);
						componentWindow.setMenuItemEnableVote(this, "Edit/Copy", true);
						componentWindow.setMenuItemEnableVote(this, "Edit/Delete", true);
						if(!selectedGraphicalEntitys.hasMoreElements())
						{
							// single selection
							componentWindow.setMenuItemEnableVote(this, "Tools/MergeNodes", false);

							if(firstEntity instanceof GraphicalNode){												
								componentWindow.setMenuItemEnableVote(this, "Edit/Resources", true);
								componentWindow.setMenuItemEnableVote(this, "Edit/URL", true);
							}
							else
							{
								componentWindow.setMenuItemEnableVote(this, "Edit/Resources", false);
								componentWindow.setMenuItemEnableVote(this, "Edit/URL", false);
							} // resources and urls
							if((firstEntity instanceof GraphicalConnection)||
								(firstEntity instanceof GraphicalLinkingPhrase) )
							{
								componentWindow.setMenuItemEnableVote(this, "Edit/ReverseConnections",true);
							}
							else
							{
								componentWindow.setMenuItemEnableVote(this, "Edit/ReverseConnections",false);
							}// reverse connection
						}
						else
						{// this is the multiple select case for the disable enable menu
							int cnept_ctr = 0;
							int lnk_ctr = 0;
							if(firstEntity instanceof GraphicalConcept)
							{
								cnept_ctr++;
							}
							else if(firstEntity instanceof GraphicalLinkingPhrase)
							{
								lnk_ctr++;
							}
							
							while(selectedGraphicalEntitys.hasMoreElements())
							{
								GraphicalEntity ge = (GraphicalEntity) selectedGraphicalEntitys.nextElement();
								if(ge instanceof GraphicalConcept)
								{
									cnept_ctr++;
								}
								else if(ge instanceof GraphicalLinkingPhrase)
								{
									lnk_ctr++;
								}
							}
							// Merging needs at least two concepts or two linking phrases, e.g. one
							// of each leaves it off.
							if((cnept_ctr > 1)||(lnk_ctr > 1))
							{
								componentWindow.setMenuItemEnableVote(this, "Tools/MergeNodes", true);
							}
							else
							{
								componentWindow.setMenuItemEnableVote(this, "Tools/MergeNodes", false);
							}
						} // else multiple entities
					}// if the entity is dissimilar to the concept map container
					else{
						componentWindow.setMenuItemEnableVote(this, "Edit/Cut", false);
						componentWindow.setMenuItemEnableVote(this, "Edit/Copy", false);
						componentWindow.setMenuItemEnableVote(this, "Edit/Delete", false);
						componentWindow.setMenuItemEnableVote(this, "Edit/Resources", false);
						componentWindow.setMenuItemEnableVote(this, "Edit/URL", false);
						componentWindow.setMenuItemEnableVote(this, "Edit/ReverseConnections", false);
						componentWindow.setMenuItemEnableVote(this, "Tools/MergeNodes", true);
					}
				}
			}
			catch (Exception xcp) {
				xcp.printStackTrace();
			}		
			// These run even when the menu update above failed; paste is always voted on.
			changeCaseMenuEnableCheck(componentWindow);
			try
			{
				componentWindow.setMenuItemEnableVote(this, "Edit/Paste", true);
			}
			catch(Exception e)
			{
				e.printStackTrace();
			}
		}// if all is well
	}
	
}
