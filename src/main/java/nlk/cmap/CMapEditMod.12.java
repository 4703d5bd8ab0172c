package nlk.cmap;
import core.base.Core;
import core.base.CoreWnd;
import core.base.Module;
import core.util.CoreOptionPane;
import core.util.I18N;
import core.util.SysUtils;
import core.util.graphics.CoreGraphicsUtils;
import java.awt.Cursor;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.InputEvent;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;
import java.util.Vector;
import javax.swing.JScrollPane;
import javax.swing.SwingUtilities;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.GraphicalResourceGroup;
import nlk.base.GraphicalResourceLink;
import nlk.base.Node;
import nlk.base.ObjectId;
import nlk.base.ResourceInfo;
import nlk.base.ResourceLink;
import nlk.base.ResourceReference;
import nlk.base.StyleSheet;
import nlk.event.cmap.CMapAddConceptEvt;
import nlk.event.cmap.CMapAddNodeToBigNodeEvt;
import nlk.event.cmap.CMapAddStylesEvt;
import nlk.event.cmap.CMapDeleteEntityEvt;
import nlk.event.cmap.CMapDeselectAllEntitiesEvt;
import nlk.event.cmap.CMapDeselectConceptEvt;
import nlk.event.cmap.CMapDeselectConnectionEvt;
import nlk.event.cmap.CMapDeselectEntityEvt;
import nlk.event.cmap.CMapDeselectLinkingPhraseEvt;
import nlk.event.cmap.CMapDraggingConceptEvt;
import nlk.event.cmap.CMapDraggingConnectionEvt;
import nlk.event.cmap.CMapDraggingEntityEvt;
import nlk.event.cmap.CMapDraggingLinkingPhraseEvt;
import nlk.event.cmap.CMapDraggingVectorOfEntitiesEvt;
import nlk.event.cmap.CMapDroppedConceptEvt;
import nlk.event.cmap.CMapDroppedConnectionCtrlPointEvt;
import nlk.event.cmap.CMapDroppedConnectionEvt;
import nlk.event.cmap.CMapDroppedEntityEvt;
import nlk.event.cmap.CMapDroppedLinkingPhraseEvt;
import nlk.event.cmap.CMapDroppedVectorOfEntitiesEvt;
import nlk.event.cmap.CMapEntityEvt;
import nlk.event.cmap.CMapEvt;
import nlk.event.cmap.CMapHideResourceLinksEvt;
import nlk.event.cmap.CMapModifyConnectionCtrlPtLocationEvt;
import nlk.event.cmap.CMapModifyEntityCtrlPtLocationEvt;
import nlk.event.cmap.CMapModifySelectedRelativeLocationEvt;
import nlk.event.cmap.CMapMouseClickedEvt;
import nlk.event.cmap.CMapMouseClickedResourceLinkEvt;
import nlk.event.cmap.CMapMouseDraggedEvt;
import nlk.event.cmap.CMapMouseEnteredEvt;
import nlk.event.cmap.CMapMouseEvt;
import nlk.event.cmap.CMapMouseExitedEvt;
import nlk.event.cmap.CMapMouseMovedConnectionCtrlPtEvt;
import nlk.event.cmap.CMapMouseMovedEvt;
import nlk.event.cmap.CMapMousePressedBackgroundEvt;
import nlk.event.cmap.CMapMousePressedConnectionCtrlPtEvt;
import nlk.event.cmap.CMapMousePressedEvt;
import nlk.event.cmap.CMapMousePressedMiniBarEvt;
import nlk.event.cmap.CMapMouseReleasedEvt;
import nlk.event.cmap.CMapSelectConceptEvt;
import nlk.event.cmap.CMapSelectConnectionEvt;
import nlk.event.cmap.CMapSelectEntityEvt;
import nlk.event.cmap.CMapSelectLinkingPhraseEvt;
import nlk.event.cmap.CMapSetRolloverFocusEvt;
import nlk.event.cmap.CMapShowResourceLinksEvt;
import nlk.event.cmap.CMapStartDragSelectEvt;
import nlk.event.cmap.CMapStartLassoSelectEvt;
import nlk.event.cmap.CMapStartNewConnectionEvt;
import nlk.event.cmap.CMapStartTextEditNodeEvt;
import nlk.event.cmap.CMapStopDragSelectEvt;
import nlk.event.cmap.CMapStopLassoSelectEvt;
import nlk.event.cmap.CMapStopNewConnectionEvt;
import nlk.event.cmap.CMapStopTextEditNodeEvt;
import nlk.event.cmap.CMapUpdateDragSelectEvt;
import nlk.event.cmap.CMapUpdateLassoSelectEvt;
import nlk.event.cmap.CMapUpdateNewConnectionEvt;
import nlk.util.CMapComponent;

/**
 * Class CMapEditMod is responsible for responding to events that relate to
 * editing concept maps.
 *
 */

public class CMapEditMod implements Module
{
	public CMapEditPreferencesPanel _epp = null;  // edit preferences

	protected Core _core;
	protected Module _thisMod = this;
	protected CMapComponent _currentCMC = null;
	/**
	 * Component under the cursor during interactions that may cross into another map.
	 */
	protected CMapComponent _currentCMCInFocus = null;
	/**
	 * Current mouse interaction, 0 when idle. The case comments in hndlCMapMouseEvent name the
	 * other values.
	 */
	protected int _EditMode = 0;
	protected Point _lastMousePosM1 = null;
	protected Point _lastMousePos = null;
	/**
	 * Viewport position at the last drag step. Null makes the next step not count as scrolling.
	 */
	protected Point _lastViewPos = null;
	protected GraphicalEntity _currentGe = null;
	/**
	 * Meaning depends on the mode: a control point index in mode 8, a background handle from 0 to
	 * 8 or -1 in mode 13.
	 */
	protected int _ctrlPt;
	/**
	 * Connection end being moved: 0 the first, 1 the second.
	 */
	protected int _endPt;
	/**
	 * Last cursor set, -1 before any.
	 */
	protected int _lastCursor = -1;
	protected ObjectId _actionId = null;
	/**
	 * Offset of the press point from the dragged entity's bounds at drag start.
	 */
	protected Point _dXY = null;
	/**
	 * Action id shared by a drag's start and its drop; null outside a drag.
	 */
	protected ObjectId _LastValidActionId = null;
	protected MyDragThread _dragThread = null;
	protected boolean _bResourceLinksVisible = false;

	protected I18N _i18N;
	
	protected boolean bPopupVisible = false;
	
	protected ObjectId _kbMoveActionId = new ObjectId();

	protected boolean _bLassoSelect = false;

	/**
	 * Opens a resource (or the target of a shortcut) off the event thread.
	 */
	public class OpenResourceThread extends Thread
	{
		GraphicalResourceLink _grl;
		ResourceLink _rl;
		ObjectId _pSvrId;
		ObjectId _pPrjId;
		CoreWnd 	_parent;
		
		/**
		 * Opens a plain link; _grl stays null.
		 */
		public OpenResourceThread(ResourceLink prl, ObjectId pSvrId, ObjectId pPrjId, CoreWnd parent)
		{
			_grl    = null;
			_rl     = prl;
			_pSvrId = pSvrId;
			_pPrjId = pPrjId;
			_parent = parent;
		}
		
		/**
		 * rgrl must not be null, since its link is read here.
		 */
		public OpenResourceThread(GraphicalResourceLink rgrl, ObjectId pSvrId, ObjectId pPrjId, CoreWnd parent)
		{
			_grl    = rgrl;
			_rl     = _grl.getResourceLinkRef();
			_pSvrId = pSvrId;
			_pPrjId = pPrjId;
			_parent = parent;
		}

		@Override
		public void run()
		{
			// Opening runs on this thread, not on the thread that delivered the mouse event.
			CMapEditMod.this.openResource(_grl, _rl, _pSvrId, _pPrjId, _parent);	
		}
	}

	/**
	 * Drives all mouse editing of concept maps as a state machine on _EditMode. An interaction in
	 * another component is settled first, then the event is dispatched on the mode. Most modes end
	 * by clearing _currentGe and _currentCMC and returning to 0. A failure to post an event is
	 * printed and does not stop the handler.
	 */
	public void hndlCMapMouseEvent(CMapMouseEvt evt)
	{
		CMapEntityEvt postMevt = null;
		
		// A keyboard move id equal to CMapEvt.ignoreActionId is replaced by a fresh one before any
		// mouse handling.
		if(_kbMoveActionId.equals(CMapEvt.ignoreActionId)) 
			_kbMoveActionId = new ObjectId();

		// Triple and higher clicks are ignored in every mode.
		if(evt._mevt.getClickCount() > 2)
			return;

		// An event from another component ends the interaction owned by _currentCMC. Moves, drags,
		// enter, exit and release are exempt, which lets a drag carry on into another map.
		if(_currentCMC != null && evt._cmapComp != _currentCMC && !(evt instanceof CMapMouseMovedEvt) && !(evt instanceof CMapMouseDraggedEvt) && !(evt instanceof CMapMouseEnteredEvt)
		   && !(evt instanceof CMapMouseExitedEvt) && !(evt instanceof CMapMouseReleasedEvt))
		{
			if(_bResourceLinksVisible)
			{
				_bResourceLinksVisible = false;
				CMapHideResourceLinksEvt evtx = new CMapHideResourceLinksEvt();
				evtx._cmapComp = _currentCMC;
				try
				{
					_core.postModuleEvt(evtx);
				}
				catch(Exception ex)
				{
					System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
					ex.printStackTrace();
				}
			}
			switch(_EditMode)
			{
				case 1:
				{
					postMevt = new CMapStopTextEditNodeEvt(_thisMod);
					postMevt._ge = _currentGe;
					postMevt._cmapComp = _currentCMC;
					try
					{
						_core.postModuleEvt(postMevt);
					}
					catch(Exception ex)
					{
						System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
						ex.printStackTrace();
					}
					changeCaseMenuEnableCheck(postMevt._cmapComp.getContainingCoreWnd());
					_currentGe = null;
					_currentCMC = null;
					_EditMode = 0;
				}
				break;
				
				case 2:
				case 3:
				case 5:
				case 6:
				case 8:
				case 9:
				case 10:
					// These modes end without posting a stop event.
					_dragThread.stop();
					_EditMode = 0;
					_LastValidActionId = null;
					_currentGe = null;
					_currentCMC = null;
				break;

				case 7:
				{
					// During a new connection, a press in another map keeps the rubber band alive.
					// Any other event type that reaches here cancels it with _iReason 0.
					if(!(evt instanceof CMapMousePressedEvt))
					{
						CMapStopNewConnectionEvt evtn = new CMapStopNewConnectionEvt(_thisMod);
						evtn._ge = _currentGe;
						evtn._cmapComp = _currentCMC;
						evtn._iReason = 0;
						try
						{
							_core.postModuleEvt(evtn);
						}
						catch(Exception ex)
						{
							System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
							ex.printStackTrace();
						}
						_currentGe = null;
						_currentCMC = null;
						_currentCMCInFocus = null;
						_EditMode = 0;
					}
				}
				break;

				case 11:
				{
					_dragThread.stop();
					CMapStopDragSelectEvt evtx = new CMapStopDragSelectEvt(_thisMod);
					evtx._cmapComp = _currentCMC;
					evtx._x = 0;
					evtx._y = 0;
					try
					{
						_core.postModuleEvt(evtx);
					}
					catch(Exception ex)
					{
						System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
						ex.printStackTrace();
					}
					_currentGe = null;
					_currentCMC = null;
					_EditMode = 0;
				}
				break;

				case 12:
				{
					_dragThread.stop();
					CMapStopLassoSelectEvt evtx = new CMapStopLassoSelectEvt(_thisMod);
					evtx._cmapComp = _currentCMC;
					evtx._x = 0;
					evtx._y = 0;
					try
					{
						_core.postModuleEvt(evtx);
					}
					catch(Exception ex)
					{
						System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
						ex.printStackTrace();
					}
					_currentGe = null;
					_currentCMC = null;
					_EditMode = 0;
				}
				break;

				case 13:
				{
					// leaving another map while repositioning the background keeps the current position
					try
					{
						_currentCMC.bRepositioningBackground = false;
						_currentCMC.setJScrollPaneArrowKeysEnabled(true);
						if(_lastCursor != Cursor.DEFAULT_CURSOR)
						{
							_currentCMC.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
							_lastCursor = Cursor.DEFAULT_CURSOR;
						}
						try
						{
							_currentCMC.getContainingCoreWnd().setMenuItemEnableVote(_thisMod, "Format/Background/Add", false);
							_currentCMC.getContainingCoreWnd().setMenuItemEnableVote(_thisMod, "Format/Background/Change", true);
							_currentCMC.getContainingCoreWnd().setMenuItemEnableVote(_thisMod, "Format/Background/Reposition", true);
							_currentCMC.getContainingCoreWnd().setMenuItemEnableVote(_thisMod, "Format/Background/Remove", true);
						}
						catch(Exception ex)
						{
							ex.printStackTrace();
						}
						CMapAddStylesEvt evtip;

						evtip = new CMapAddStylesEvt();
						evtip._ge = _currentCMC.getGraphicalConceptMapRef();
						evtip._cmapComp = _currentCMC;
						evtip._bModifyDefault = false;
						evtip._actionId = _actionId;

						evtip._styles = new StyleSheet();
						Integer x_1, y_1, x_2, y_2;
						x_1 = (Integer)_currentCMC.getGraphicalConceptMapRef().getStyleSheet().get("nlk.base.graphicalconceptmap.background.bitmap.x1");
						int ix_1 = (x_1 != null ? x_1.intValue() : 0);
						y_1 = (Integer)_currentCMC.getGraphicalConceptMapRef().getStyleSheet().get("nlk.base.graphicalconceptmap.background.bitmap.y1");
						int iy_1 = (y_1 != null ? y_1.intValue() : 0);
						x_2 = (Integer)_currentCMC.getGraphicalConceptMapRef().getStyleSheet().get("nlk.base.graphicalconceptmap.background.bitmap.x2");
						// With no corner values in the stylesheet, this commits 0,0 to 100,100,
						// not the image's drawn bounds.
						int ix_2 = (x_2 != null ? x_2.intValue() : 100);
						y_2 = (Integer)_currentCMC.getGraphicalConceptMapRef().getStyleSheet().get("nlk.base.graphicalconceptmap.background.bitmap.y2");
						int iy_2 = (y_2 != null ? y_2.intValue() : 100);
						evtip._styles.put("nlk.base.graphicalconceptmap.background.bitmap.x1", new Integer(ix_1));
						evtip._styles.put("nlk.base.graphicalconceptmap.background.bitmap.y1", new Integer(iy_1));
						evtip._styles.put("nlk.base.graphicalconceptmap.background.bitmap.x2", new Integer(ix_2));
						evtip._styles.put("nlk.base.graphicalconceptmap.background.bitmap.y2", new Integer(iy_2));
						try
						{
							_core.postModuleEvt(evtip);
						}
						catch(Exception ex)
						{
							System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
							ex.printStackTrace();
						}
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
					_currentGe = null;
					_currentCMC = null;
					_EditMode = 0;
				}
				break;
			}
		}
		Point lclPt;
		lclPt = evt._cmapComp.ComponentToMap(evt._mevt.getPoint());
		
		switch(_EditMode)
		{
			case 0:	// idle
			{
				// A resource link opens only on a plain left click: getModifiers exactly
				// BUTTON1_MASK and no extended modifiers.
				if(evt instanceof CMapMouseClickedResourceLinkEvt &&
					(evt._mevt.getModifiers() == InputEvent.BUTTON1_MASK) &&
					(evt._mevt.getModifiersEx() == 0))
				{
					// Open links are hidden, and the rollover moves to the map, before the link is
					// opened.
					if(_bResourceLinksVisible)
					{
						CMapEntityEvt postMevt1;
						CMapHideResourceLinksEvt postMevt2;
						
						_bResourceLinksVisible = false;

						postMevt1 = new CMapSetRolloverFocusEvt();
						postMevt1._cmapComp = evt._cmapComp;
						postMevt1._ge = evt._cmapComp.getGraphicalConceptMapRef();
						try
						{
							_core.postModuleEvt(postMevt1);
						}
						catch (Exception ex)
						{
							System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
							ex.printStackTrace();
						}

						postMevt2 = new CMapHideResourceLinksEvt();
						postMevt2._cmapComp = evt._cmapComp;
						try
						{
							_core.postModuleEvt(postMevt2);
						}
						catch (Exception ex)
						{
							System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
							ex.printStackTrace();
						}
					}
										
					GraphicalResourceLink grl;
					ResourceLink rl;
					
					grl = (GraphicalResourceLink)evt._ge;
					rl = grl.getResourceLinkRef();
					
					{
						// DO_NOT_SHOW_BY_DEFAULT equal to 1 suppresses opening. Any other value,
						// or none, opens the link.
						Integer iProvides = (Integer)rl.get("DO_NOT_SHOW_BY_DEFAULT");
						if(iProvides == null || (iProvides.intValue() != 1))
						{
							ResourceReference rr;
							
							rr = rl.getResourceReferenceRef();
							
							System.out.println("Need to show the Resource " + rl.getResourceName());
							System.out.println("              rid = " + rr.getResourceId());
							System.out.println("              fid = " + rr.getProjectId());
							System.out.println("              sid = " + rr.getServerId());
							
							ResourceInfo ri = evt._cmapComp.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();
							
							// Server and project come from the map's cached ResourceInfo when
							// present, else null.
							if(ri != null)
							{
								new OpenResourceThread(grl, ri.getCachedServerId(), ri.getCachedProjectId(), evt._cmapComp.getContainingCoreWnd()).start();
							}
							else
							{
								new OpenResourceThread(grl, null, null, evt._cmapComp.getContainingCoreWnd()).start();
							}
						}
						
					}
					
				}
				else 
				if(evt instanceof CMapMousePressedEvt)
				{
					// a single click elsewhere hides the visible resource links
					_lastMousePos = evt._mevt.getPoint();

					// A single press on anything but a resource link hides the open links; a
					// double press keeps them.
					if(_bResourceLinksVisible)
					{
						if(!(evt._ge instanceof GraphicalResourceLink) && evt._mevt.getClickCount() == 1)
						{
							CMapEntityEvt postMevt1;
							CMapHideResourceLinksEvt postMevt2;

							_bResourceLinksVisible = false;
							
							postMevt1 = new CMapSetRolloverFocusEvt();
							postMevt1._cmapComp = evt._cmapComp;
							postMevt1._ge = evt._ge;
							try
							{
								_core.postModuleEvt(postMevt1);
							}
							catch (Exception ex)
							{
								System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
								ex.printStackTrace();
							}
							
							postMevt2 = new CMapHideResourceLinksEvt();
							postMevt2._cmapComp = evt._cmapComp;
							try
							{
								_core.postModuleEvt(postMevt2);
							}
							catch (Exception ex)
							{
								System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
								ex.printStackTrace();
							}
						}
					}
					if(SysUtils.isRightClick(evt._mevt))
					{
						String sMenuid = null;
						Point loc = evt._mevt.getPoint();
						
						// A right click on the background clears the selection. The background
						// popup appears only when a bitmap is set and draw_mode is not 1. A
						// missing stylesheet or any error falls back to the no-background popup.
						if(evt._ge instanceof GraphicalConceptMap)
						{
							postMevt = new CMapDeselectAllEntitiesEvt(this);
							postMevt._cmapComp = evt._cmapComp;
							postMevt._ge = evt._ge;
							try
							{
								_core.postModuleEvt(postMevt);
							}
							catch(Exception ex)
							{
								System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
								ex.printStackTrace();
							}
							try
							{
								StyleSheet ss = evt._cmapComp.getGraphicalConceptMapRef().getStyleSheet();
								if(ss != null)
								{
									Integer iDrawMode = (Integer)ss.get("nlk.base.graphicalconceptmap.background.bitmap.draw_mode");
									if(ss.get("nlk.base.graphicalconceptmap.background.bitmap") != null &&
									   (iDrawMode == null || iDrawMode.intValue() != 1))
									{
										sMenuid = "CMapWndNoSelectionBackgroundPopup";
									}
									else
									{
										sMenuid = "CMapWndNoSelectionNoBackgroundPopup";
									}
								}
								else
								{
									sMenuid = "CMapWndNoSelectionNoBackgroundPopup";
								}
							}
							catch(Exception ex)
							{
								ex.printStackTrace();
								sMenuid = "CMapWndNoSelectionNoBackgroundPopup";
							}
						}
						else
						{
							if(!evt._cmapComp.isGraphicalEntitySelected(evt._ge)) // keep an existing extended selection
							{
								postMevt = new CMapDeselectAllEntitiesEvt(this);
								postMevt._cmapComp = evt._cmapComp;
								postMevt._ge = evt._ge;
								try
								{
									_core.postModuleEvt(postMevt);
								}
								catch(Exception ex)
								{
									System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
									ex.printStackTrace();
								}
								postMevt = null;
								if(evt._ge instanceof GraphicalConcept)
									postMevt = new CMapSelectConceptEvt(_thisMod);
								else
								if(evt._ge instanceof GraphicalConnection)
									postMevt = new CMapSelectConnectionEvt(_thisMod);
								else
								if(evt._ge instanceof GraphicalLinkingPhrase)
									postMevt = new CMapSelectLinkingPhraseEvt(_thisMod);
								else
									postMevt = new CMapSelectEntityEvt(_thisMod);
		
								if(postMevt != null)
								{
									postMevt._ge = evt._ge;
									postMevt._cmapComp = evt._cmapComp;
									_currentGe = evt._ge;
									try
									{
										_core.postModuleEvt(postMevt);
									}
									catch(Exception ex)
									{
										System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
										ex.printStackTrace();
									}
								}
							}
							// The popup follows the selection, not the pressed entity. More than
							// one entity gives the multiple popup; otherwise the first entity's
							// type decides. An empty selection or an unlisted type shows no popup.
							Enumeration enu = evt._cmapComp.getSelectedGraphicalEntitys();
							Object ge = null;
							if(enu != null && enu.hasMoreElements())
								ge = enu.nextElement();
							if(enu != null && ge != null && enu.hasMoreElements())
								sMenuid = "CMapWndMultipleEntitiesPopup";
							else
							if(ge instanceof GraphicalConcept)
								sMenuid = "CMapWndConceptPopup";
							else
							if(ge instanceof GraphicalConnection)
								sMenuid = "CMapWndConnectionPopup";
							else
							if(ge instanceof GraphicalLinkingPhrase)
								sMenuid = "CMapWndLinkingPhrasePopup";
							else
							if(ge instanceof GraphicalResourceGroup)
								sMenuid = "CMapWndResourceGroupPopup";
							else
							if(ge instanceof GraphicalResourceLink)
								sMenuid = "CMapWndResourceLinkPopup";
						}
						if(sMenuid != null)
						{
							try
							{
								_lastMousePos = evt._mevt.getPoint();
								_core.createPopup(evt._cmapComp.getContainingCoreWnd(), evt._cmapComp.getContainingCoreView(), sMenuid, evt._cmapComp, loc.x, loc.y);
								// While bPopupVisible is set, plain presses and moves in idle mode
								// return at once.
								bPopupVisible = true;
								_currentCMC = evt._cmapComp;
								_currentGe = evt._ge;
							}
							catch(Exception ex)
							{
								System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
								ex.printStackTrace();
							}
						}
					}
					else
					if(evt instanceof CMapMousePressedMiniBarEvt && (!SysUtils.anyModifiers(evt._mevt) || evt._mevt.isShiftDown()))
					{
						// A mini bar press, with no modifiers or shift only, prepares a new
						// connection from the node. It starts at the preferred from-position, and
						// the second end is the one that moves.
						_EditMode = 6;
						_currentGe = evt._ge;
						_currentCMC = evt._cmapComp;
						_ctrlPt = _epp._iFromPos;
						_endPt = 1;
					}
					else
					if(evt instanceof CMapMousePressedConnectionCtrlPtEvt && !SysUtils.anyModifiers(evt._mevt))
					{
						// A control point on a collapsed node resizes it, and the first position
						// is posted at once.
						if(evt._ge instanceof GraphicalNode && !((GraphicalNode)evt._ge).isExpanded())
						{
							_EditMode = 8;
							_currentGe = evt._ge;
							_currentCMC = evt._cmapComp;
							_currentCMCInFocus = evt._cmapComp;
							_ctrlPt = ((CMapMousePressedConnectionCtrlPtEvt)evt)._ctrlPt;
							CMapModifyEntityCtrlPtLocationEvt evtc = new CMapModifyEntityCtrlPtLocationEvt(this);
							evtc._ctrlPt = _ctrlPt;
							evtc._ge = _currentGe;
							evtc._cmapComp = _currentCMC;
							evtc._x = lclPt.x;
							evtc._y = lclPt.y;
							try
							{
								_core.postModuleEvt(evtc);
							}
							catch(Exception ex)
							{
								System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
								ex.printStackTrace();
							}
						}
						else
						if(evt._ge instanceof GraphicalConnection)
						{
							_EditMode = 8;
							_currentGe = evt._ge;
							_currentCMC = evt._cmapComp;
							_currentCMCInFocus = evt._cmapComp;
							_ctrlPt = ((CMapMousePressedConnectionCtrlPtEvt)evt)._ctrlPt;

							// Index 0, or an index past the connection's last control point, grabs
							// an end for re-routing in mode 6: 0 the first end, a missing index
							// the second. Example: with 3 control points, a press reported as 5
							// counts only to 3, so the second end is grabbed.
							if(_ctrlPt != 0)
							{
								Enumeration enu = ((GraphicalConnection)evt._ge).getControlPointRefs();
								int iCPCount = 0;
								while(enu.hasMoreElements())
								{
									enu.nextElement();
									iCPCount++;
									if(iCPCount == _ctrlPt) break;
								}
								if(iCPCount != _ctrlPt)
								{
									_EditMode = 6;
									_currentGe = evt._ge;
									_currentCMC = evt._cmapComp;
									_currentCMCInFocus = evt._cmapComp;
									_endPt = 1;
								}
							}
							else
							{
								_EditMode = 6;
								_currentGe = evt._ge;
								_currentCMC = evt._cmapComp;
								_currentCMCInFocus = evt._cmapComp;
								_endPt = 0;
							}
							if(_EditMode == 8)
							{
								CMapModifyConnectionCtrlPtLocationEvt evtc = new CMapModifyConnectionCtrlPtLocationEvt(this);
								evtc._ctrlPt = _ctrlPt;
								evtc._ge = _currentGe;
								evtc._cmapComp = _currentCMC;
								evtc._x = lclPt.x;
								evtc._y = lclPt.y;
								try
								{
									_core.postModuleEvt(evtc);
								}
								catch(Exception ex)
								{
									System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
									ex.printStackTrace();
								}
							}
						}
					}
					else
					if(SysUtils.isMultiSelect(evt._mevt))
					{
						// A multi-select press waits in mode 3 for the release or a drag.
						_currentGe = evt._ge;
						_currentCMC = evt._cmapComp;
						_EditMode = 3;
					}
					else
					{
						if(bPopupVisible) return;
						_currentGe = evt._ge;
						_currentCMC = evt._cmapComp;
						// A plain double click on a node starts text editing. The node must not be
						// an expanded big node, and the click must miss its buttons. On the
						// background, or inside an expanded big node, it creates a concept at the
						// point, adds it to the big node when needed, and makes it the only
						// selection.
						if(evt._mevt.getClickCount() == 2 && !SysUtils.anyModifiers(evt._mevt))
						{
							if(evt._ge instanceof GraphicalNode &&
							   (!((GraphicalNode)evt._ge).getNodeRef().isBigNode() || !((GraphicalNode)evt._ge).isExpanded()) &&
							   !((GraphicalNode)evt._ge).isPtInBigNodeExpandShrinkBtn(evt._cmapComp.getDrawingContext(), lclPt.x, lclPt.y)   &&
							   !((GraphicalNode)evt._ge).isPtInShortcutBtn(evt._cmapComp.getDrawingContext(), lclPt.x, lclPt.y)
							  )
							{
								postMevt = new CMapStartTextEditNodeEvt(_thisMod);
								postMevt._ge = evt._ge;
								postMevt._cmapComp = evt._cmapComp;
								try
								{
									_core.postModuleEvt(postMevt);
								}
								catch(Exception ex)
								{
									System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
									ex.printStackTrace();
								}
								changeCaseMenuEnableCheck(postMevt._cmapComp.getContainingCoreWnd());
								_EditMode = 1;
							}
							else
							if(evt._ge instanceof GraphicalConceptMap ||
							   (evt._ge instanceof GraphicalNode && ((GraphicalNode)evt._ge).getNodeRef().isBigNode() && ((GraphicalNode)evt._ge).isExpanded()))
							{
								evt._cmapComp.getGraphicalConceptMapRef();
								ObjectId actionId = new ObjectId();
								GraphicalConcept ge = createGraphicalConcept(evt._cmapComp, _i18N.getString("Default_New_Concept_Text"), lclPt, actionId);

								if(!(evt._ge instanceof GraphicalConceptMap))
								{
									CMapAddNodeToBigNodeEvt evtb = new CMapAddNodeToBigNodeEvt(_thisMod);
									evtb._actionId = actionId;
									evtb._cmapComp = _currentCMC;
									evtb._ge = ge;
									evtb._geBigNode = (GraphicalNode)evt._ge;
									try
									{
										_core.postModuleEvt(evtb);
									}
									catch(Exception ex)
									{
										System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
										ex.printStackTrace();
									}
								}

								postMevt = new CMapDeselectAllEntitiesEvt(_thisMod);
								postMevt._actionId = actionId;
								postMevt._ge = ge;
								postMevt._cmapComp = _currentCMC;
								try
								{
									_core.postModuleEvt(postMevt);
								}
								catch(Exception ex)
								{
									System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
									ex.printStackTrace();
								}

								postMevt = new CMapSelectConceptEvt(_thisMod);
								postMevt._actionId = actionId;
								postMevt._ge = ge;
								postMevt._cmapComp = _currentCMC;
								try
								{
									_core.postModuleEvt(postMevt);
								}
								catch(Exception ex)
								{
									System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
									ex.printStackTrace();
								}
							}
						}
						else
						{
							// A single plain press waits in mode 2 for the release or a drag.
							_EditMode = 2;
						}
					}
				}
				else 
				if(evt instanceof CMapMouseMovedEvt)
				{
					if(bPopupVisible) return;
					// The links flag is refreshed from the popup's visibility on every move.
					_bResourceLinksVisible = (evt._cmapComp.getResourceGroupLinksPopup() == null ? false : evt._cmapComp.getResourceGroupLinksPopup().isVisible());

					// Rollover moves only when the hovered entity changes. While links are shown,
					// only a resource group takes it.
					if(_currentGe != evt._ge && (evt._ge instanceof GraphicalResourceGroup || _bResourceLinksVisible == false))
					{
						postMevt = new CMapSetRolloverFocusEvt();
						postMevt._cmapComp = evt._cmapComp;
						postMevt._ge = evt._ge;
						try
						{
							_core.postModuleEvt(postMevt);
						}
						catch (Exception ex)
						{
							System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
							ex.printStackTrace();
						}

						// Hovering another resource group while links are open shows its links. It
						// also clears the rollover left in a different map.
						if(_bResourceLinksVisible == true && evt._ge instanceof GraphicalResourceGroup)
						{
							if(_currentCMC != null && (_currentCMC != evt._cmapComp))
							{
								postMevt = new CMapSetRolloverFocusEvt();
								postMevt._cmapComp = _currentCMC;
								postMevt._ge = _currentCMC.getGraphicalConceptMapRef();
								try
								{
									_core.postModuleEvt(postMevt);
								}
								catch (Exception ex)
								{
									System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
									ex.printStackTrace();
								}
							}

							postMevt = new CMapShowResourceLinksEvt(this);
							postMevt._cmapComp = evt._cmapComp;
							postMevt._ge = evt._ge;
							try
							{
								_core.postModuleEvt(postMevt);
							}
							catch (Exception ex)
							{
								System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
								ex.printStackTrace();
							}
						}
					}

					// Collapsed nodes show resize arrows on control points 1 (N) clockwise to 8
					// (NW) and a hand otherwise. Groups and node buttons show a hand, connection
					// control points a move cursor, and everything else the default. _lastCursor
					// skips repeated setCursor calls.
					if(evt._ge != null && evt._ge instanceof GraphicalNode && evt instanceof CMapMouseMovedConnectionCtrlPtEvt
					   && !((GraphicalNode)evt._ge).isExpanded())
					{										
						int iCPt = ((CMapMouseMovedConnectionCtrlPtEvt)evt)._ctrlPt;
						int iCursor = Cursor.HAND_CURSOR;

						switch(iCPt)
						{
							case 1: iCursor = Cursor.N_RESIZE_CURSOR; break;
							case 2: iCursor = Cursor.NE_RESIZE_CURSOR; break;
							case 3: iCursor = Cursor.E_RESIZE_CURSOR; break;
							case 4: iCursor = Cursor.SE_RESIZE_CURSOR; break;
							case 5: iCursor = Cursor.S_RESIZE_CURSOR; break;
							case 6: iCursor = Cursor.SW_RESIZE_CURSOR; break;
							case 7: iCursor = Cursor.W_RESIZE_CURSOR; break;
							case 8: iCursor = Cursor.NW_RESIZE_CURSOR; break;
						}
						if(_lastCursor != iCursor)
						{
							evt._cmapComp.setCursor(new Cursor(iCursor));
							_lastCursor = iCursor;
						}
					}
					else
					if(evt._ge != null &&
					  (
					    evt._ge instanceof GraphicalResourceGroup ||
					    (
					     evt._ge instanceof GraphicalNode &&
					     (
					       ((GraphicalNode)evt._ge).isPtInBigNodeExpandShrinkBtn(evt._cmapComp.getDrawingContext(), lclPt.x, lclPt.y) ||
					       ((GraphicalNode)evt._ge).isPtInShortcutBtn(evt._cmapComp.getDrawingContext(), lclPt.x, lclPt.y)
					     )
					    )
					  )
					  )
					{
						if(_lastCursor != Cursor.HAND_CURSOR)
						{
							evt._cmapComp.setCursor(new Cursor(Cursor.HAND_CURSOR));
							_lastCursor = Cursor.HAND_CURSOR;
						}
					}
					else
					if(evt._ge != null && evt._ge instanceof GraphicalConnection && evt instanceof CMapMouseMovedConnectionCtrlPtEvt)
					{
						if(_lastCursor != Cursor.MOVE_CURSOR)
						{
							evt._cmapComp.setCursor(new Cursor(Cursor.MOVE_CURSOR));
							_lastCursor = Cursor.MOVE_CURSOR;
						}
					}
					else
					{
						if(_lastCursor != Cursor.DEFAULT_CURSOR)
						{
							evt._cmapComp.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
							_lastCursor = Cursor.DEFAULT_CURSOR;
						}
					}
					
					// In idle mode _currentGe tracks the hovered entity, and the edit menu items
					// are refreshed whenever it changes.
					if(_currentGe != evt._ge)
					{
						_currentGe = evt._ge;
						_currentCMC = evt._cmapComp;
						fixEditMenuItems(_currentCMC.getContainingCoreWnd(), _currentCMC.getSelectedGraphicalEntitys(), _currentGe);						
					}
				}
			}
			break;
			case 1:	// editing the text of a node
			{
				// A press in another component, on another entity or on the mini bar ends text
				// editing. The same event is then handled again in idle mode so it also takes
				// effect. The recursion is one level deep because _EditMode is 0 by then.
				if((evt instanceof CMapMousePressedEvt) &&
				   (_currentCMC != evt._cmapComp || _currentGe != evt._ge || evt instanceof CMapMousePressedMiniBarEvt)
				  )
				{
					CMapEntityEvt postMevt1;

					postMevt1 = new CMapStopTextEditNodeEvt(_thisMod);
					postMevt1._ge = _currentGe;
					postMevt1._cmapComp = _currentCMC;
					try
					{
						_core.postModuleEvt(postMevt1);
					}
					catch(Exception ex)
					{
						System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
						ex.printStackTrace();
					}
					changeCaseMenuEnableCheck(postMevt1._cmapComp.getContainingCoreWnd());
					_currentGe = null;
					_currentCMC = null;
					_EditMode = 0;

					hndlCMapMouseEvent(evt); 
				}
			}
			break;
			
			case 2:	// pressed on an entity
			{
				// A release, or a drag starting on an unselected entity, makes the pressed entity
				// the only selection. This does not happen when the point is on a big node's
				// expand button or a shortcut button.
				if(((evt instanceof CMapMouseReleasedEvt) ||
					(evt instanceof CMapMouseDraggedEvt && !_currentCMC.isGraphicalEntitySelected(_currentGe)))
					&&
					(!(evt._ge instanceof GraphicalNode) ||
					 !(((GraphicalNode)evt._ge).isPtInBigNodeExpandShrinkBtn(evt._cmapComp.getDrawingContext(), lclPt.x, lclPt.y) ||
					   ((GraphicalNode)evt._ge).isPtInShortcutBtn(evt._cmapComp.getDrawingContext(), lclPt.x, lclPt.y)))
					)
				{
					postMevt = new CMapDeselectAllEntitiesEvt(_thisMod);
					postMevt._ge = _currentGe;
					postMevt._cmapComp = _currentCMC;
					try
					{
						_core.postModuleEvt(postMevt);
					}
					catch(Exception ex)
					{
						System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
						ex.printStackTrace();
					}
					postMevt = null;

					if(!(evt instanceof CMapMousePressedBackgroundEvt))
					{
						if(_currentGe instanceof GraphicalConcept)
							postMevt = new CMapSelectConceptEvt(_thisMod);
						else
						if(_currentGe instanceof GraphicalConnection)
							postMevt = new CMapSelectConnectionEvt(_thisMod);
						else
						if(_currentGe instanceof GraphicalLinkingPhrase)
							postMevt = new CMapSelectLinkingPhraseEvt(_thisMod);
						else
							postMevt = new CMapSelectEntityEvt(_thisMod);
	
						if(postMevt != null)
						{
							postMevt._ge = _currentGe;
							postMevt._cmapComp = _currentCMC;
							try
							{
								_core.postModuleEvt(postMevt);
							}
							catch(Exception ex)
							{
								System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
								ex.printStackTrace();
							}
						}
					}
				}				
				// A release on a resource group shows its links. The mode returns to idle only if
				// posting succeeds.
				if((evt instanceof CMapMouseReleasedEvt) &&
				   evt._ge instanceof GraphicalResourceGroup
				  )
				{
					CMapEntityEvt postMevt1;
						
					postMevt1 = new CMapShowResourceLinksEvt();
					_currentCMC = evt._cmapComp;
					postMevt1._cmapComp = evt._cmapComp;
					_currentGe = evt._ge;
					postMevt1._ge = evt._ge;
					try
					{
						_core.postModuleEvt(postMevt1);
						_bResourceLinksVisible = true;
						_EditMode = 0;
					}
					catch (Exception ex)
					{
						System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
						ex.printStackTrace();
					}
				}
				else
				if((evt instanceof CMapMouseReleasedEvt) &&
				   evt._ge instanceof GraphicalNode &&
				   (((GraphicalNode)evt._ge).isPtInShortcutBtn(evt._cmapComp.getDrawingContext(), lclPt.x, lclPt.y))
				  )
				{
					// A release on a node's shortcut button opens the shortcut on its own thread.
					ResourceLink rl;
					
					ResourceInfo ri = evt._cmapComp.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();
					rl = ((Node)evt._ge.getEntityRef()).getShortcut();
					System.out.println("***>>> Clicked on a ShortCut Node's btn.");
					
					if(ri != null)
					{
						new OpenResourceThread(rl, ri.getCachedServerId(), ri.getCachedProjectId(), evt._cmapComp.getContainingCoreWnd()).start();
					}
					else
					{
						new OpenResourceThread(rl, null, null, evt._cmapComp.getContainingCoreWnd()).start();
					}
					_currentGe = null;
					_currentCMC = null;
					_EditMode = 0;
				}
				else
				if(evt instanceof CMapMouseDraggedEvt && (!(_currentGe instanceof GraphicalConceptMap)) && (!(_currentGe instanceof GraphicalConnection)))
				{
					// Dragging a node or other entity moves the selection. Dragging the map or a
					// connection starts a rubber-band selection below.
					_EditMode = 4;
				}
				else
				if(evt instanceof CMapMouseDraggedEvt)
				{
					CMapEntityEvt postMevt1;
					CMapEvt postMevt2;

					postMevt1 = new CMapSetRolloverFocusEvt();
					postMevt1._cmapComp = evt._cmapComp;
					postMevt1._ge = evt._cmapComp.getGraphicalConceptMapRef();
					try
					{
						_core.postModuleEvt(postMevt1);
					}
					catch (Exception ex)
					{
						System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
						ex.printStackTrace();
					}

					_currentCMC = evt._cmapComp;
					_currentCMCInFocus = evt._cmapComp;
					_lastViewPos = null;
					postMevt2 = null;
					try
					{
						// The Edit/LassoSelection menu state chooses lasso (12) or rectangle (11)
						// selection.
						if(evt._cmapComp.getContainingCoreWnd().getMenuItemState(this, "Edit/LassoSelection"))
						{
							postMevt2 = new CMapStartLassoSelectEvt(_thisMod);
							postMevt2._cmapComp = _currentCMC;
							((CMapStartLassoSelectEvt)postMevt2)._x = lclPt.x;
							((CMapStartLassoSelectEvt)postMevt2)._y = lclPt.y;
							_EditMode = 12;
						}
						else
						{
							postMevt2 = new CMapStartDragSelectEvt(_thisMod);
							postMevt2._cmapComp = _currentCMC;
							((CMapStartDragSelectEvt)postMevt2)._x = lclPt.x;
							((CMapStartDragSelectEvt)postMevt2)._y = lclPt.y;
							_EditMode = 11;
						}
						_core.postModuleEvt(postMevt2);
					}
					catch (Exception ex)
					{
						System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
						ex.printStackTrace();
					}
				}
				else
				{
					// Any other event ends the press without action.
					_currentGe = null;
					_currentCMC = null;
					_EditMode = 0;
				}
			}
			break;
			case 3:	// multi-select press
			{
				// A multi-select click toggles the pressed entity's selection on release.
				if(evt instanceof CMapMouseReleasedEvt)
				{
					if(_currentCMC.isGraphicalEntitySelected(_currentGe))
					{
						if(_currentGe instanceof GraphicalConcept)
							postMevt = new CMapDeselectConceptEvt(_thisMod);
						else
						if(_currentGe instanceof GraphicalConnection)
							postMevt = new CMapDeselectConnectionEvt(_thisMod);
						else
						if(_currentGe instanceof GraphicalLinkingPhrase)
							postMevt = new CMapDeselectLinkingPhraseEvt(_thisMod);
						else
							postMevt = new CMapDeselectEntityEvt(_thisMod);
					}
					else
					{
						if(_currentGe instanceof GraphicalConcept)
							postMevt = new CMapSelectConceptEvt(_thisMod);
						else
						if(_currentGe instanceof GraphicalConnection)
							postMevt = new CMapSelectConnectionEvt(_thisMod);
						else
						if(_currentGe instanceof GraphicalLinkingPhrase)
							postMevt = new CMapSelectLinkingPhraseEvt(_thisMod);
						else
							postMevt = new CMapSelectEntityEvt(_thisMod);
					}

					if(postMevt != null)
					{
						postMevt._ge = _currentGe;
						postMevt._cmapComp = _currentCMC;
						try
						{
							_core.postModuleEvt(postMevt);
						}
						catch(Exception ex)
						{
							System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
							ex.printStackTrace();
						}
					}
					_EditMode = 0;
					_currentGe = null;
					_currentCMC = null;
				}
				else
				if(evt instanceof CMapMouseDraggedEvt && (_currentGe instanceof GraphicalNode))
				{
					// Dragging a node adds it to the selection without clearing the others, then
					// drags the whole selection.
					if(!_currentCMC.isGraphicalEntitySelected(_currentGe))
					{
  					  if(_currentGe instanceof GraphicalConcept)
  							postMevt = new CMapSelectConceptEvt(_thisMod);
  					  else
  						if(_currentGe instanceof GraphicalConnection)
  							postMevt = new CMapSelectConnectionEvt(_thisMod);
  						else
  							postMevt = new CMapSelectEntityEvt(_thisMod);
  					  postMevt._ge = _currentGe;
  					  postMevt._cmapComp = _currentCMC;
  					  try
  					  {
  						_core.postModuleEvt(postMevt);
  					  }
  					  catch(Exception ex)
  					  {
  						System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
  						ex.printStackTrace();
  					  }
					} // end of if(!_currentCMC.isGraphicalEntitySelected(_currentGe))
					_EditMode = 4;
				}
				else
				if(evt instanceof CMapMouseDraggedEvt)
				{
					CMapEntityEvt postMevt1;
					CMapEvt postMevt2;

					postMevt1 = new CMapSetRolloverFocusEvt();
					postMevt1._cmapComp = evt._cmapComp;
					postMevt1._ge = evt._cmapComp.getGraphicalConceptMapRef();
					try
					{
						_core.postModuleEvt(postMevt1);
					}
					catch (Exception ex)
					{
						System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
						ex.printStackTrace();
					}

					_currentCMC = evt._cmapComp;
					_currentCMCInFocus = evt._cmapComp;
					_lastViewPos = null;
					postMevt2 = null;
					try
					{
						if(evt._cmapComp.getContainingCoreWnd().getMenuItemState(_thisMod, "Edit/LassoSelection"))
						{
							postMevt2 = new CMapStartLassoSelectEvt(_thisMod);
							postMevt2._cmapComp = _currentCMC;
							((CMapStartLassoSelectEvt)postMevt2)._x = lclPt.x;
							((CMapStartLassoSelectEvt)postMevt2)._y = lclPt.y;
							_EditMode = 12;
						}
						else
						{
							postMevt2 = new CMapStartDragSelectEvt(_thisMod);
							postMevt2._cmapComp = _currentCMC;
							((CMapStartDragSelectEvt)postMevt2)._x = lclPt.x;
							((CMapStartDragSelectEvt)postMevt2)._y = lclPt.y;
							_EditMode = 11;
						}
						_core.postModuleEvt(postMevt2);
					}
					catch (Exception ex)
					{
						System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
						ex.printStackTrace();
					}
				}
				else
				{
					_currentGe = null;
					_currentCMC = null;
					_EditMode = 0;
				}
			}
			break;
			case 4:	// start dragging the selection
			{
				// Runs on the first event of any type after mode 4 is set, then moves on to mode
				// 5.
				Enumeration enu1 = _currentCMC.getSelectedGraphicalEntitys();
				_currentCMCInFocus = _currentCMC;
				_lastViewPos = null;
				Vector vTmp = new Vector(11);

				while(enu1.hasMoreElements())
					vTmp.addElement(enu1.nextElement());

				CMapDraggingEntityEvt evtd;
				if(vTmp.size() > 1)
				{
					evtd = new CMapDraggingVectorOfEntitiesEvt(this);
					((CMapDraggingVectorOfEntitiesEvt)evtd)._vEntities = vTmp;
				}
				else
				if(_currentGe instanceof GraphicalConcept)
					evtd = new CMapDraggingConceptEvt(this);
				else
				if(_currentGe instanceof GraphicalConnection)
					evtd = new CMapDraggingConnectionEvt(this);
				else
				if(_currentGe instanceof GraphicalLinkingPhrase)
					evtd = new CMapDraggingLinkingPhraseEvt(this);
				else
					evtd = new CMapDraggingEntityEvt(this);

				// One fresh action id ties this drag start to the final drop.
				_LastValidActionId = new ObjectId();
				evtd._cmapComp = _currentCMC;
				evtd._ge = _currentGe;
				evtd._mevt = evt._mevt;
				evtd._actionId = _LastValidActionId;

				try
				{
					_core.postModuleEvt(evtd);
				}
				catch(Exception ex)
				{
					System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvent");
					ex.printStackTrace();
				}

				try
				{
					// _dXY is the press point's offset from the entity bounds, measured once here
					// for the drift correction in mode 5. _lastMousePos is still the press point,
					// so this first relative move covers the whole distance from the press.
					Rectangle rect = _currentGe.getBounds(_currentCMC.getDrawingContext());
					Point pt = _currentCMC.ComponentToMap(_lastMousePos);
					_dXY = new Point(pt.x - rect.x, pt.y - rect.y);
					postMevt = new CMapModifySelectedRelativeLocationEvt(_thisMod);
					postMevt._actionId = evtd._actionId;
					postMevt._ge = _currentGe;
					postMevt._cmapComp = _currentCMC;
					Point pt1 = _currentCMC.ComponentToMap(evt._mevt.getX()-_lastMousePos.x,
										evt._mevt.getY()-_lastMousePos.y);
					((CMapModifySelectedRelativeLocationEvt)postMevt)._x = pt1.x;
					((CMapModifySelectedRelativeLocationEvt)postMevt)._y = pt1.y;
					_lastMousePos = evt._mevt.getPoint();

					JScrollPane jsp = _currentCMC.getContainingScrollPane();
					_lastViewPos = null;
					if(jsp != null)
						_lastViewPos = jsp.getViewport().getViewPosition();
					try
					{
						_core.postModuleEvt(postMevt);
					}
					catch(Exception ex)
					{
						System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
						ex.printStackTrace();
					}
				}
				catch(Exception ex)
				{
					System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
					ex.printStackTrace();
				}
				_EditMode = 5;
			}
			break;

			case 5:	// dragging the selection
			{
				_dragThread.stop();
				if(evt instanceof CMapMouseDraggedEvt)
				{
					try
					{
						Point oldVP = _lastViewPos;
						Point pt1 = getMouseDelta(evt._mevt.getPoint());
						Point pt = _currentCMC.ComponentToMap(pt1);
						// A zero delta in map units posts nothing and resets _lastMousePos to
						// _lastMousePosM1.
						if(pt.x == 0 && pt.y == 0)   // reset _lastMousePos
						{
							_lastMousePos = _lastMousePosM1;
						}
						if((pt.x != 0 || pt.y != 0) && _currentCMC == evt._cmapComp)
						{
							// Intermediate moves carry CMapEvt.ignoreActionId; only the drop
							// carries _LastValidActionId. Drags over another component move
							// nothing.
							CMapEntityEvt postMevt1 = new CMapModifySelectedRelativeLocationEvt(_thisMod);
							postMevt1._actionId = CMapEvt.ignoreActionId;
							postMevt1._ge = _currentGe;
							postMevt1._cmapComp = _currentCMC;
							((CMapModifySelectedRelativeLocationEvt)postMevt1)._x = pt.x;
							((CMapModifySelectedRelativeLocationEvt)postMevt1)._y = pt.y;
							try
							{
								_core.postModuleEvt(postMevt1);
							}
							catch(Exception ex)
							{
								System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
								ex.printStackTrace();
							}
	
							// keep the entity at the same offset from the cursor
							Rectangle rect = _currentGe.getBounds(_currentCMC.getDrawingContext());
							// A second move corrects drift against _dXY. With _dXY (10,5) and the
							// cursor now 13 right of the bounds, 3 is posted in x.
							Point pt2 = new Point(lclPt.x - rect.x, lclPt.y - rect.y);
							if((pt2.x - _dXY.x != 0) || (pt2.y - _dXY.y != 0))
							{
								postMevt1 = new CMapModifySelectedRelativeLocationEvt(_thisMod);
								postMevt1._actionId = CMapEvt.ignoreActionId;
								postMevt1._ge = _currentGe;
								postMevt1._cmapComp = _currentCMC;
								((CMapModifySelectedRelativeLocationEvt)postMevt1)._x = pt2.x - _dXY.x;
								((CMapModifySelectedRelativeLocationEvt)postMevt1)._y = pt2.y - _dXY.y;
								try
								{
									_core.postModuleEvt(postMevt1);
								}
								catch(Exception ex)
								{
									System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
									ex.printStackTrace();
								}
							}
							// postMevt1 is the last move event posted. The drag thread receives it
							// together with the raw delta.
							if(oldVP != null && (oldVP != _lastViewPos))	// Were we scrolling
							{
								_dragThread.start(postMevt1, pt1);
							}
						}
					}
					catch(Exception ex)
					{
						System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
						ex.printStackTrace();
					}
				}
				else
				if((evt instanceof CMapMouseReleasedEvt))
				{
					// The drop event type follows the selection. Several entities give the vector
					// event. One entity gives an event typed by that entity. None gives a plain
					// event with a null entity.
					Enumeration enu1 = _currentCMC.getSelectedGraphicalEntitys();
					Vector vTmp = new Vector(11);

					while(enu1.hasMoreElements())
						vTmp.addElement(enu1.nextElement());

					CMapDroppedEntityEvt postMevt1 = null;
					if(vTmp.size() > 1)
					{
						postMevt1 = new CMapDroppedVectorOfEntitiesEvt(this);
						((CMapDroppedVectorOfEntitiesEvt)postMevt1)._vEntities = vTmp;
					}
					else
					if(vTmp.size() > 0)
					{
						GraphicalEntity ge = (GraphicalEntity)vTmp.firstElement();
						if(ge instanceof GraphicalConcept)
							postMevt1 = new CMapDroppedConceptEvt(this);
						else
						if(ge instanceof GraphicalConnection)
							postMevt1 = new CMapDroppedConnectionEvt(this);
						else
						if(ge instanceof GraphicalLinkingPhrase)
							postMevt1 = new CMapDroppedLinkingPhraseEvt(this);
						else
							postMevt1 = new CMapDroppedEntityEvt(this);
						postMevt1._ge = ge;
					}
					else
					{
						postMevt1 = new CMapDroppedEntityEvt(this);
						postMevt1._ge = null;
					}
					postMevt1._actionId = _LastValidActionId;
					postMevt1._cmapComp = _currentCMC;
					GraphicalEntity ge = null;

					// The drop target is the topmost entity under the cursor that is not being
					// dragged, and the walk stops at the map background. A release over another
					// component leaves the target null.
					if(_currentCMC == evt._cmapComp)
						ge = _currentCMC.getEntityAt(lclPt);

					while(ge != null && !(ge instanceof GraphicalConceptMap) && (vTmp.contains(ge) || ge == _currentGe))
					{
						ge = _currentCMC.getNextEntityAt(lclPt, ge);
					}
					postMevt1._geDropTarget = ge;
					postMevt1._mevt = evt._mevt;

					try
					{
						_core.postModuleEvt(postMevt1);
					}
					catch(Exception ex)
					{
						System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvent");
						ex.printStackTrace();
					}
					_currentGe = null;
					_currentCMC = null;
					_currentCMCInFocus = null;
					_LastValidActionId = null;
					_EditMode = 0;
				}// end of release
			}
			break;

			case 6:	// about to start a new connection
			{
				// The first release or drag after the press starts the rubber band. Mode 7 is set
				// before posting, and everything returns to idle if posting fails.
				if((evt instanceof CMapMouseReleasedEvt) || (evt instanceof CMapMouseDraggedEvt))
				{
					CMapStartNewConnectionEvt evte;
					evte = new CMapStartNewConnectionEvt(_thisMod);
					evte._ge = _currentGe;
					evte._cmapComp = _currentCMC;
					_currentCMCInFocus = _currentCMC;
					_lastViewPos = null;

					_EditMode = 7;
					evte._pt = lclPt;
					evte._iEnd = _endPt;
					try
					{
						_core.postModuleEvt(evte);
					}
					catch(Exception ex)
					{
						System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
						ex.printStackTrace();
						_EditMode = 0;
						_currentGe = null;
						_currentCMC = null;
						_currentCMCInFocus = null;
					}
				}
			}
			break;

			case 7:	// routing a new connection
			{
				_dragThread.stop();
				// finish routing the connection
				if(evt instanceof CMapMouseReleasedEvt)
				{
					// The stop event is posted before the target is resolved. Its _iReason starts
					// at 2 and is set to 0 or 1 below, on the already posted object, when the
					// connection is rejected.
					postMevt = new CMapStopNewConnectionEvt(_thisMod);
					postMevt._ge = _currentGe;
					postMevt._cmapComp = _currentCMC;
					((CMapStopNewConnectionEvt)postMevt)._iReason = 2;

					try
					{
						_core.postModuleEvt(postMevt);
					}
					catch(Exception ex)
					{
						System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
						ex.printStackTrace();
					}

					GraphicalEntity geHit = evt._ge;
					// Without a node under the cursor, the connection point comes from the
					// preferences. It is the to-position when the second end is being placed and
					// the from-position otherwise.
					int iCtrlPt = (_endPt == 1 ? _epp._iToPos : _epp._iFromPos);
					
					// Make sure that you are over the correct node.
					while(geHit != null && !(geHit instanceof GraphicalNode) && !(geHit instanceof GraphicalConceptMap))
						geHit = evt._cmapComp.getNextEntityAt(evt._mevt.getPoint(), geHit);

					GraphicalEntity geTarget = geHit;
					if(geTarget instanceof GraphicalNode)
						iCtrlPt = evt._cmapComp.getClosestCtrlPoint((GraphicalNode)geTarget, lclPt, (_endPt == 1 ? _epp._iToPos : _epp._iFromPos));

					GraphicalConnection mod_gc = null;
					int iAddLP = 1;
					if(_currentGe instanceof GraphicalConnection)
					{
						mod_gc = (GraphicalConnection)_currentGe;
						GraphicalNode gn1 = mod_gc.getFirstGraphicalNodeRef();
						GraphicalNode gn2 = mod_gc.getSecondGraphicalNodeRef();
						int iNC1 = mod_gc.getFirstNodeConnectionPointPos();
						int iNC2 = mod_gc.getSecondNodeConnectionPointPos();
						boolean bHandledDisconnect = false;
						CMapModifyConnectionCtrlPtLocationEvt evtSave = null;

						// Dropping the moved end back on the node it already uses changes only its
						// connection point. An update with _x and _y of -1 is posted when the
						// point differs, and the mode ends without rebuilding the connection.
						// _ctrlPt 0 addresses the first end and 1 the second.
						if((geTarget instanceof GraphicalNode) && evt._cmapComp == _currentCMC)
						{
							if(_endPt == 0 && gn1 == geTarget)
							{
								if(iNC1 != iCtrlPt)
								{
									evtSave = new CMapModifyConnectionCtrlPtLocationEvt(_thisMod);
									evtSave._cmapComp = postMevt._cmapComp;
									evtSave._ge = mod_gc;
									evtSave._NodeConnectionPt = iCtrlPt;
									evtSave._x = -1;
									evtSave._y = -1;
									evtSave._ctrlPt = 0;
								}
								bHandledDisconnect = true;
							}
							else
							if(_endPt == 1 && gn2 == geTarget)
							{
								if(iNC2 != iCtrlPt)
								{
									evtSave = new CMapModifyConnectionCtrlPtLocationEvt(_thisMod);
									evtSave._cmapComp = postMevt._cmapComp;
									evtSave._ge = mod_gc;
									evtSave._NodeConnectionPt = iCtrlPt;
									evtSave._x = -1;
									evtSave._y = -1;
									evtSave._ctrlPt = 1;
								}
								bHandledDisconnect = true;
							}
						}
						if(bHandledDisconnect)
						{
							if(evtSave != null)
							{
								try
								{
									_core.postModuleEvt(evtSave);
								}
								catch(Exception ex)
								{
									ex.printStackTrace();
								}
							}

							_currentGe = null;
							_currentCMC = null;
							_currentCMCInFocus = null;
							_lastViewPos = null;
							_EditMode = 0;
							return;
						}
						// Otherwise the fixed end becomes the start node. The code below builds a
						// replacement connection from it to the new target and deletes mod_gc
						// afterwards.
						if(_endPt == 0)
							_currentGe = gn2;
						else
							_currentGe = gn1;
					}
					else
						_endPt = 1;

					// A new connection always moves its second end, since _endPt is forced to 1
					// just above. If the start is not a node, it is recovered from the component's
					// new-connection info. If that also fails, the connection is rejected below.
					if(_currentGe == null || !(_currentGe instanceof GraphicalNode))
					{
						System.out.println("***>>> HEY I'm Making a connection here and _currentGe is not pointing to a NODE.");
						System.out.println("***>>>      _currentGe = " + (_currentGe == null ? "NULL" : _currentGe.getClass().getName()));
						_currentGe = null;
						if(_currentCMC != null)
						{
							GraphicalConnection gcNew = _currentCMC.getNewConnectionInfo();
							if(gcNew != null)
							{
								_currentGe = gcNew.getFirstGraphicalNodeRef();
							}
						}
					}
					boolean bValid = true;
					if(_currentGe == null)
					{
						System.out.println("***>>>");
						System.out.println("***>>> Error the starting node of the new connection was lost.");
						System.out.println("***>>> Why?  I do not know yet.");
						System.out.println("***>>>");
						((CMapStopNewConnectionEvt)postMevt)._iReason = 0;
						bValid = false;
						System.out.println("***>>>");
						System.out.println("***>>> unusable 1");
						System.out.println("***>>>");
					}
					// && binds tighter than ||. The connection is rejected when the target is the
					// start node, or when modifiers are held without shift.
					if(_currentGe == geTarget || SysUtils.anyModifiers(evt._mevt) && !evt._mevt.isShiftDown())
					{
						((CMapStopNewConnectionEvt)postMevt)._iReason = 0;
						bValid = false;
						System.out.println("***>>>");
						System.out.println("***>>> unusable 2");
						System.out.println("***>>>");
					}
					// A linking phrase is accepted as a target only from a concept, unless shift
					// plus control or meta is held without alt. This rejection uses _iReason 1.
					// The candidate highlight in the moved branch below follows the same key rule.
					if(!(_currentGe instanceof GraphicalConcept) && geTarget instanceof GraphicalLinkingPhrase)
					{
						if(	!evt._mevt.isShiftDown() ||
							(!evt._mevt.isControlDown() && !evt._mevt.isMetaDown()) ||
							evt._mevt.isAltDown()
						  )
						{
							System.out.println("***>>>");
							System.out.println("***>>> unusable 3");
							System.out.println("***>>>");
							((CMapStopNewConnectionEvt)postMevt)._iReason = 1;
							bValid = false;
						}
					}
					if(bValid == false)
					{
						_currentGe = null;
						_currentCMC = null;
						_currentCMCInFocus = null;
						_lastViewPos = null;
						_EditMode = 0;
						return;
					}
					CMapEntityEvt postMevt1;
					CMapEntityEvt postMevt2;
					ObjectId actionId = new ObjectId();
					
					// test for a link between two maps
					if(evt._cmapComp != _currentCMC)
					{
						// Linking to a node in another map creates two shortcut nodes. One is a
						// copy of the start node placed in the target map, pointing back to the
						// first map. The other is a copy of the target placed in the first map,
						// pointing to the second. The target map side is wired here. The rest of
						// the method then connects the start node to the copied target inside the
						// first map. Linking phrases at either end are refused.
						System.out.println("***>>>");
						System.out.println("***>>>  Trying to connect to a node in another map!");
						System.out.println("***>>>");
						if((_currentGe instanceof GraphicalLinkingPhrase) ||
						   (geTarget instanceof GraphicalLinkingPhrase)
						  )
						{
							System.out.println("***>>> Not sure how to handle this yet. (LF -> C or C -> LF in other map)");
							_currentGe = null;
							_currentCMC = null;
							_currentCMCInFocus = null;
							_lastViewPos = null;
							_EditMode = 0;
							return;
						}
						boolean bContinue = false;
						try
						{
							// Both maps must report SAVED_ONCE as absent or 1. A missing
							// ResourceInfo throws here and counts as not saved.
							Integer iT1 = (Integer)_currentCMC.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef().getTrans("SAVED_ONCE");
							Integer iT2 = (Integer)evt._cmapComp.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef().getTrans("SAVED_ONCE");
							
							if((iT1 == null || iT1.intValue() == 1) && (iT2 == null || iT2.intValue() == 1))
							{
								bContinue = true;
							}
						}
						catch(Exception ex)
						{
							ex.printStackTrace();
							bContinue = false;
						}
						if(bContinue == false)
						{
							System.out.println("***>>>");
							System.out.println("***>>> Both maps need to be saved before you can make the link.");
							System.out.println("***>>>");
							CoreOptionPane.showMessage(evt._cmapComp.getContainingCoreWnd(), _i18N.getString("SaveMapsFirst_Dialog_Title"), _i18N.getString("SaveMapsFirst_Dialog_Text"), 0);
							_currentGe = null;
							_currentCMC = null;
							_currentCMCInFocus = null;
							_lastViewPos = null;
							_EditMode = 0;
							return;
						}
						
						ResourceInfo ri1 = _currentCMC.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();
						ResourceReference rr1 = new ResourceReference(ri1.getCachedServerId(), ri1.getCachedProjectId(), ri1.getResourceId());
						ResourceLink rl1 = new ResourceLink();
						
						rl1.setResourceReferenceRef(rr1);
						rl1.setResourceDescription(ri1.getResourceDescription());
						rl1.setResourceName(ri1.getResourceName());
						rl1.setCachedResourceMIMEType(ri1.getResourceMIMETypeRef());
						rl1.setCachedResourceName(ri1.getResourceName());

						ResourceInfo ri2 = evt._cmapComp.getGraphicalConceptMapRef().getConceptMapRef().getResourceInfoRef();
						ResourceReference rr2 = new ResourceReference(ri2.getCachedServerId(), ri2.getCachedProjectId(), ri2.getResourceId());
						ResourceLink rl2 = new ResourceLink();

						rl2.setResourceReferenceRef(rr2);
						rl2.setResourceDescription(ri2.getResourceDescription());
						rl2.setResourceName(ri2.getResourceName());
						rl2.setCachedResourceMIMEType(ri2.getResourceMIMETypeRef());
						rl2.setCachedResourceName(ri2.getResourceName());

						// Positions are compared in screen coordinates because the two nodes live
						// in different components.
						Point lclPtG1 = new Point(((GraphicalNode)_currentGe).getX(), ((GraphicalNode)_currentGe).getY());
						Point lclPtS1 = _currentCMC.MapToComponent(lclPtG1);
						SwingUtilities.convertPointToScreen(lclPtS1, _currentCMC);
						Point lclPtC2;
						Point lclPtS2;

						double dSlope;
						if(!(geTarget instanceof GraphicalNode))
						{
							geTarget = createGraphicalConcept(evt._cmapComp, _i18N.getString("Default_New_Concept_Text"), lclPt, actionId);
							lclPtC2 = lclPt;
						}
						else
						{	
							lclPt.x = ((GraphicalNode)geTarget).getX();
							lclPt.y = ((GraphicalNode)geTarget).getY();
							lclPtC2 = lclPt;
						}
						lclPtS2 = evt._cmapComp.MapToComponent(lclPtC2);
						SwingUtilities.convertPointToScreen(lclPtS2, evt._cmapComp);
						// place each shortcut about 200 pixels beyond the other node along the line between them
						dSlope = Math.atan2((double)(lclPtS2.y - lclPtS1.y), (double)(lclPtS2.x - lclPtS1.x));
						double dSlope1 = Math.atan2((double)(lclPtS1.y - lclPtS2.y), (double)(lclPtS1.x - lclPtS2.x));
						double dY1 = 200.0;
						
						// (int) truncates toward zero, so the + 0.5 rounds only positive offsets.
						// Example: S1 (100,100) and S2 (500,100) give dSlope 0 and dSlope1 π. The
						// start's copy is offset by 200 * cos(π) + 0.5 = -199.5, stored as -199,
						// while the target's copy is offset by +200.
						lclPtC2.x = lclPtC2.x + (int)(dY1 * Math.cos(dSlope1) + 0.5);
						lclPtC2.y = lclPtC2.y + (int)(dY1 * Math.sin(dSlope1) + 0.5);

						lclPtG1.x = lclPtG1.x + (int)(dY1 * Math.cos(dSlope) + 0.5);
						lclPtG1.y = lclPtG1.y + (int)(dY1 * Math.sin(dSlope) + 0.5);
				
						// _positionalClue stores the id of the node each shortcut copies.
						rl1.put("_positionalClue", _currentGe.getEntityRef().getId());
						rl2.put("_positionalClue", geTarget.getEntityRef().getId());

						GraphicalNode gnNew1;
						try
						{
							Node n1;
							Rectangle r;

							// The copy drops its big node children and has its graphical
							// representation moved to the other map before the shortcut is
							// attached. If any step throws, a plain concept is created instead,
							// with the node's label or else the default text.
							n1 = (Node)_currentGe.getEntityRef().copyForGUICutCopyPaste(null);
							n1.removeAllNodesFromBigNode();
							n1.replaceGraphicalRep(_currentCMC.getGraphicalConceptMapRef().getId(), evt._cmapComp.getGraphicalConceptMapRef());
							n1.setShortCut(rl1);
							gnNew1 = (GraphicalNode)n1.getSelectedGraphicalRepRef();
							r = gnNew1.getBounds(_currentCMC.getDrawingContext());

							// Keeps x - width/2 from going below 0: a node 80 wide aimed at x 30
							// is placed at 40. The same rule applies to y.
							gnNew1.setX((lclPtC2.x - (1.0 * r.width)/2.0 < 0 ? (r.width)/2 : lclPtC2.x));
							gnNew1.setY((lclPtC2.y - (1.0 * r.height)/2.0 < 0 ? (r.height)/2 : lclPtC2.y));

							postMevt1 = new CMapAddConceptEvt(_thisMod);
							postMevt1._actionId = actionId;
							postMevt1._ge = gnNew1;
							postMevt1._cmapComp = evt._cmapComp;
							_core.postModuleEvt(postMevt1);
						}
						catch(Exception ex)
						{
							System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
							ex.printStackTrace();
							try
							{
								gnNew1 = createGraphicalConcept(evt._cmapComp, ((GraphicalNode)_currentGe).getNodeLabel(), lclPtC2, actionId);
							}
							catch(Exception exx)
							{
								exx.printStackTrace();
								gnNew1 = createGraphicalConcept(evt._cmapComp, _i18N.getString("Default_New_Concept_Text"), lclPtC2, actionId);
							}
						}
						// Shift inverts the preference here. A linking phrase is inserted when
						// _bDoNotAddLinkingPhrases and shift agree, that is, both set or both
						// clear.
						if(_epp._bDoNotAddLinkingPhrases && evt._mevt.isShiftDown() ||
						   !_epp._bDoNotAddLinkingPhrases && !evt._mevt.isShiftDown())
						{
							Point pt1 = new Point(0, 0);
							try
							{
								Point2D pt = CoreGraphicsUtils.getMidPoint(new Point(gnNew1.getX(), gnNew1.getY()), new Point(((GraphicalNode)geTarget).getX(), ((GraphicalNode)geTarget).getY()));
								pt1.x = (int)pt.getX();
								pt1.y = (int)pt.getY();
							}
							catch(Exception ex)
							{
								System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
								ex.printStackTrace();
							}
							GraphicalNode ge = createGraphicalLinkingPhrase(evt._cmapComp, _i18N.getString("Default_New_LinkingPhrase_Text"), pt1, actionId);
							createGraphicalConnection(evt._cmapComp , gnNew1, ge, actionId);
							// After a phrase is inserted, the final connection runs from the
							// phrase to the target.
							gnNew1 = ge;
						}

						createGraphicalConnection(evt._cmapComp , gnNew1, _epp._iFromPos.intValue(), (GraphicalNode)geTarget, iCtrlPt, actionId);

						GraphicalNode gnNew2;
						try
						{
							Node n1;
							Rectangle r;

							n1 = (Node)geTarget.getEntityRef().copyForGUICutCopyPaste(null);
							// clear the BigNode hierarchy
							n1.removeAllNodesFromBigNode();
							// move the graphical representation over to the first map
							n1.replaceGraphicalRep(evt._cmapComp.getGraphicalConceptMapRef().getId(), _currentCMC.getGraphicalConceptMapRef());
							n1.setShortCut(rl2);
							gnNew2 = (GraphicalNode)n1.getSelectedGraphicalRepRef();
							r = gnNew2.getBounds(_currentCMC.getDrawingContext());
							gnNew2.setX((lclPtG1.x - (1.0 * r.width)/2.0 < 0 ? (r.width)/2 : lclPtG1.x));
							gnNew2.setY((lclPtG1.y - (1.0 * r.height)/2.0 < 0 ? (r.height)/2 : lclPtG1.y));
							postMevt2 = new CMapAddConceptEvt(_thisMod);
							postMevt2._actionId = actionId;
							postMevt2._ge = gnNew2;
							postMevt2._cmapComp = _currentCMC; // put this one in the first map
							_core.postModuleEvt(postMevt2);
						}
						catch(Exception exxx)
						{
							System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
							exxx.printStackTrace();
							try
							{
								gnNew2 = createGraphicalConcept(evt._cmapComp, ((GraphicalNode)_currentGe).getNodeLabel(), lclPtC2, actionId);
							}
							catch(Exception exx)
							{
								exx.printStackTrace();
								gnNew2 = createGraphicalConcept(evt._cmapComp, _i18N.getString("Default_New_Concept_Text"), lclPtC2, actionId);
							}
						}
						geTarget = gnNew2;          // the shortcut in the first map becomes the target
						lclPt = lclPtG1;
					} // end of if(evt._cmapComp != _currentCMC)
					GraphicalEntity geNew = _currentGe;
					// An expanded big node that already contains the start node is not a valid
					// end. Such a drop, like a drop on the map background, creates a new node at
					// the cursor, inside the big node in the first case.
					boolean bInBigNode = geTarget instanceof GraphicalNode && ((GraphicalNode)geTarget).isExpanded() && ((GraphicalNode)geTarget).getNodeRef().containsNodeInBigNode(_currentGe.getEntityRef().getId());

					if(!(geTarget instanceof GraphicalNode) || bInBigNode)
					{
						// Shift plus control or meta without alt makes the new node a linking
						// phrase; otherwise it is a concept.
						if(evt._mevt.isShiftDown() && (evt._mevt.isControlDown() || evt._mevt.isMetaDown()) && !evt._mevt.isAltDown())
						{
							geNew = createGraphicalLinkingPhrase(_currentCMC, _i18N.getString("Default_New_LinkingPhrase_Text"), lclPt, actionId);
						}
						else
							geNew = createGraphicalConcept(_currentCMC, _i18N.getString("Default_New_Concept_Text"), lclPt, actionId);

						if(bInBigNode)
						{
							CMapAddNodeToBigNodeEvt evtb = new CMapAddNodeToBigNodeEvt(_thisMod);
							evtb._actionId = actionId;
							evtb._cmapComp = _currentCMC;
							evtb._ge = geNew;
							evtb._geBigNode = (GraphicalNode)geTarget;
							try
							{
								_core.postModuleEvt(evtb);
							}
							catch(Exception ex)
							{
								System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
								ex.printStackTrace();
                            }
						}
						geTarget = geNew;
					}

					GraphicalLinkingPhrase glp = null;
					
					boolean bAdd = true;

					// Here any modifier inverts the preference, not only shift as in the cross-map
					// branch. A phrase is added between two concepts when the preference is true
					// and a modifier is held, or when it is false and none is held.
					if(_epp._bDoNotAddLinkingPhrases.booleanValue() == true && SysUtils.anyModifiers(evt._mevt))
						bAdd = true;
					else
					if(_epp._bDoNotAddLinkingPhrases.booleanValue() == false && !SysUtils.anyModifiers(evt._mevt))
						bAdd = true;
					else
						bAdd = false;
					
					if((_currentGe instanceof GraphicalConcept) &&
					   (geTarget   instanceof GraphicalConcept) &&
					   bAdd
					  )
					{
						Point pt1 = new Point(0, 0);
						iAddLP = 0;
						try
						{
							Point2D pt = CoreGraphicsUtils.getMidPoint(new Point(((GraphicalNode)_currentGe).getX(), ((GraphicalNode)_currentGe).getY()), new Point(((GraphicalNode)geTarget).getX(), ((GraphicalNode)geTarget).getY()));
							pt1.x = (int)pt.getX();
							pt1.y = (int)pt.getY();
						}
						catch(Exception ex)
						{
							System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
							ex.printStackTrace();
						}
						glp = createGraphicalLinkingPhrase(_currentCMC, _i18N.getString("Default_New_LinkingPhrase_Text"), pt1, actionId);
						// When both concepts sit in the same big node, the new phrase joins it
						// too. A failed lookup of that big node's representation leaves the phrase
						// outside.
						if(((GraphicalNode)_currentGe).getNodeRef().getParentBigNodeRef() != null &&
						   ((GraphicalNode)_currentGe).getNodeRef().getParentBigNodeRef() == ((GraphicalNode)geTarget).getNodeRef().getParentBigNodeRef())
						{
							GraphicalNode gnBB = null;

							try
							{
								gnBB = (GraphicalNode)((GraphicalNode)geTarget).getNodeRef().getParentBigNodeRef().getGraphicalRepRef(_currentCMC.getGraphicalConceptMapRef().getId());
							}
							catch(Exception ex2)
							{
							}
							if(gnBB != null)
							{
								CMapAddNodeToBigNodeEvt evtb = new CMapAddNodeToBigNodeEvt(_thisMod);
								evtb._actionId = actionId;
								evtb._cmapComp = _currentCMC;
								evtb._ge = glp;
								evtb._geBigNode = gnBB;
								try
								{
									_core.postModuleEvt(evtb);
								}
								catch(Exception ex)
								{
									System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
									ex.printStackTrace();
								}
							}
						}
						// _endPt decides direction. With 0 the moved end is the first, so the
						// phrase leads into the start node. With 1 the start node leads into the
						// phrase.
						if(_endPt == 0)
							createGraphicalConnection(_currentCMC , glp, (GraphicalNode)_currentGe, actionId);
						else
							createGraphicalConnection(_currentCMC , (GraphicalNode)_currentGe, glp, actionId);
						geNew = glp;
						_currentGe = glp;
					}
					// A new connection, or one that now passes through a phrase, is created
					// plainly. Otherwise the replacement for mod_gc keeps the connection point of
					// its unchanged end.
					if(mod_gc == null || iAddLP == 0)
					{
						if(_endPt == 0)
							createGraphicalConnection(_currentCMC , (GraphicalNode)geTarget, iCtrlPt, (GraphicalNode)_currentGe, 0, actionId);
						else
							createGraphicalConnection(_currentCMC , (GraphicalNode)_currentGe, _epp._iFromPos.intValue(), (GraphicalNode)geTarget, iCtrlPt, actionId);
					}
					else
					{
						if(_endPt == 0)
							createGraphicalConnection(_currentCMC , mod_gc, (GraphicalNode)geTarget, iCtrlPt, (GraphicalNode)_currentGe, mod_gc.getSecondNodeConnectionPointPos(), actionId);
						else
							createGraphicalConnection(_currentCMC , mod_gc, (GraphicalNode)_currentGe, mod_gc.getFirstNodeConnectionPointPos(), (GraphicalNode)geTarget, iCtrlPt, actionId);
					}

					// The old connection is deleted only after its replacement exists. The
					// creations and this delete share actionId.
					if(mod_gc != null)
					{
						CMapDeleteEntityEvt evtd = new CMapDeleteEntityEvt(_thisMod);
						evtd._actionId = actionId;
						evtd._cmapComp = _currentCMC;
						evtd._ge = mod_gc;
						try
						{
							_core.postModuleEvt(evtd);
						}
						catch(Exception ex)
						{
							ex.printStackTrace();
						}
					}
					// The new node or phrase ends up as the only selection.
					postMevt1 = new CMapDeselectAllEntitiesEvt(_thisMod);
					postMevt1._cmapComp = _currentCMC;
					try
					{
						_core.postModuleEvt(postMevt1);
					}
					catch(Exception ex)
					{
						System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
						ex.printStackTrace();
					}

					// select the new node
					_currentGe = geNew;
					if(_currentGe instanceof GraphicalConcept)
						postMevt2 = new CMapSelectConceptEvt(_thisMod);
					else
						postMevt2 = new CMapSelectLinkingPhraseEvt(_thisMod);

					postMevt2._ge = _currentGe;
					postMevt2._cmapComp = _currentCMC;
					try
					{
						_core.postModuleEvt(postMevt2);
					}
					catch(Exception ex)
					{
						System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
						ex.printStackTrace();
					}
					_EditMode = 0;
				}
				else
				if((evt instanceof CMapMouseMovedEvt) || (evt instanceof CMapMouseDraggedEvt))
				{
					// The rubber band may move into another map. Switching maps clears
					// _lastViewPos, so the old viewport position is never compared with the new
					// map's.
					if(_currentCMCInFocus != evt._cmapComp)
					{
						_currentCMCInFocus = evt._cmapComp;
						_lastViewPos = null;
					}
					
					Point oldVP     = _lastViewPos;
					Point viewDelta = getMouseDelta(evt._mevt.getPoint());

					// The previous candidate highlight is cleared. All of it goes when several
					// entities are selected. A single one goes when it is not the hovered entity,
					// or when it is the start node.
					Enumeration enu1 = evt._cmapComp.getSelectedGraphicalEntitys();
					GraphicalEntity tmp = null;
					postMevt = null;
					if(enu1.hasMoreElements())
					{
						tmp = (GraphicalEntity)enu1.nextElement();
						if(enu1.hasMoreElements())
						{
							tmp = null;
							postMevt = new CMapDeselectAllEntitiesEvt(_thisMod);
						}
						else
						if(tmp != evt._ge || tmp == _currentGe)
							postMevt = new CMapDeselectEntityEvt(_thisMod);
					}
					if(postMevt != null)
					{
						postMevt._cmapComp = evt._cmapComp;
						postMevt._ge = tmp;
						try
						{
							_core.postModuleEvt(postMevt);
						}
						catch(Exception ex)
						{
							ex.printStackTrace();
						}
					}
					CMapEntityEvt evtm = null;
					// Hovered nodes other than the start are highlighted as candidates under the
					// same linking-phrase rule used on release. The rubber band end snaps to the
					// node's closest connection point.
					if(evt._ge instanceof GraphicalNode && evt._ge != _currentGe)
					{
						if(evt._ge != tmp)
						{
							if(evt._ge instanceof GraphicalConcept)
								evtm = new CMapSelectConceptEvt(_thisMod);
							else
							if(_currentGe instanceof GraphicalConnection ||
									(evt._cmapComp == _currentCMC &&
									 (_currentGe instanceof GraphicalConcept ||
									  (evt._ge instanceof GraphicalLinkingPhrase &&
									   evt._mevt.isShiftDown() &&
									   (evt._mevt.isControlDown() ||
										evt._mevt.isMetaDown()) &&
									   !evt._mevt.isAltDown())
									 )
									)
							  )
							{
								evtm = new CMapSelectLinkingPhraseEvt(_thisMod);
							}
						}
						int iCtrlPt = evt._cmapComp.getClosestCtrlPoint((GraphicalNode)evt._ge, lclPt, (_endPt == 1 ? _epp._iToPos : _epp._iFromPos));
						lclPt = ((GraphicalNode)evt._ge).getConnectionPoint(evt._cmapComp.getDrawingContext(), iCtrlPt);
					}
					// Updates are posted only for a non-zero delta. The drag thread starts when
					// the viewport position changed, as it does in modes 5, 8, 11 and 12.
					if(viewDelta.x != 0 || viewDelta.y != 0)
					{
						CMapUpdateNewConnectionEvt postMevt1 = new CMapUpdateNewConnectionEvt(_thisMod);
						postMevt1._ge = _currentGe;
						postMevt1._cmapComp = evt._cmapComp;
						postMevt1._pt = lclPt;
						try
						{
							_core.postModuleEvt(postMevt1);
						}
						catch(Exception ex)
						{
							System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
							ex.printStackTrace();
						}

						if(oldVP != null && (oldVP != _lastViewPos))	// Were we scrolling
						{
							_dragThread.start(postMevt1, viewDelta);
						}
					}
					if(evtm != null)
					{
						evtm._cmapComp = evt._cmapComp;
						evtm._ge = evt._ge;
						try
						{
							_core.postModuleEvt(evtm);
						}
						catch(Exception ex)
						{
							ex.printStackTrace();
						}
					}
				} 
			}
			break;

			case 8:	// dragging a control point
			{
				_dragThread.stop();
				if(evt instanceof CMapMouseReleasedEvt)
				{
					CMapDroppedConnectionCtrlPointEvt evte;
					evte = new CMapDroppedConnectionCtrlPointEvt(_thisMod);
					evte._ge = _currentGe;
					evte._ctrlPt = _ctrlPt;
					evte._x = lclPt.x;
					evte._y = lclPt.y;
					// The drop target of a control point is always the map itself.
					evte._geDropTarget = _currentCMC.getGraphicalConceptMapRef();
					evte._mevt = evt._mevt;
					evte._cmapComp = _currentCMC;
					try
					{
						_core.postModuleEvt(evte);
					}
					catch(Exception ex)
					{
						ex.printStackTrace();
					}
					_EditMode = 0;
				}
				else
				{
					// Moves over another component are ignored. _x and _y are absolute map
					// positions, not deltas.
					if(_currentCMC == evt._cmapComp)
					{
						Point oldVP = _lastViewPos;
						Point pt1 = getMouseDelta(evt._mevt.getPoint());
						
						if(pt1.x != 0 || pt1.y != 0)
						{
							CMapModifyEntityCtrlPtLocationEvt postMevt1;
							{
								if(_currentGe instanceof GraphicalConnection)
									postMevt1 = new CMapModifyConnectionCtrlPtLocationEvt(_thisMod);
								else
									postMevt1 = new CMapModifyEntityCtrlPtLocationEvt(_thisMod);

								postMevt1._actionId = CMapEvt.ignoreActionId;
								postMevt1._ctrlPt = _ctrlPt;
								postMevt1._ge = _currentGe;
								postMevt1._cmapComp = _currentCMC;
								postMevt1._x = lclPt.x;
								postMevt1._y = lclPt.y;
								try
								{
									_core.postModuleEvt(postMevt1);
								}
								catch(Exception ex)
								{
									System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
									ex.printStackTrace();
								}
							}
							if(oldVP != null && (oldVP != _lastViewPos))	// Were we scrolling
							{
								_dragThread.start(postMevt1, pt1);
							}
						}
					}
				}
			}
			break;

			case 9:
			case 10:
				// Any event returns modes 9 and 10 to idle.
				_EditMode = 0;
			break;

			case 11:	// drag selection
			case 12:	// lasso selection
			{
				_dragThread.stop();
				if(evt instanceof CMapMouseReleasedEvt)
				{
					CMapEvt evts = null;
					if(_EditMode == 12)
					{
						evts = new CMapStopLassoSelectEvt(_thisMod);
						evts._cmapComp = _currentCMC;
						((CMapStopLassoSelectEvt)evts)._x = lclPt.x;
						((CMapStopLassoSelectEvt)evts)._y = lclPt.y;
						_bLassoSelect = false;
					}
					else
					{
						evts = new CMapStopDragSelectEvt(_thisMod);
						evts._cmapComp = _currentCMC;
						((CMapStopDragSelectEvt)evts)._x = lclPt.x;
						((CMapStopDragSelectEvt)evts)._y = lclPt.y;
					}

					try
					{
						_core.postModuleEvt(evts);
					}
					catch(Exception ex)
					{
						System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
						ex.printStackTrace();
					}
					_EditMode = 0;
					_currentCMC = null;
					_currentCMCInFocus = null;
					_currentGe = null;
				}
				else
				{	// we are in a drag selection mode
					// Only non-zero deltas on the same component update the selection rectangle.
					if(_currentCMC == evt._cmapComp)
					{
						Point oldVP = _lastViewPos;
						Point pt1 = getMouseDelta(evt._mevt.getPoint());
						
						if(pt1.x != 0 || pt1.y != 0)
						{
							CMapEvt postMevt1;
							{
								if(_EditMode == 12)
								{
									postMevt1 = new CMapUpdateLassoSelectEvt(_thisMod);
									postMevt1._cmapComp = _currentCMC;
									((CMapUpdateLassoSelectEvt)postMevt1)._x = lclPt.x;
									((CMapUpdateLassoSelectEvt)postMevt1)._y = lclPt.y;
								}
								else
								{
									postMevt1 = new CMapUpdateDragSelectEvt(_thisMod);
									postMevt1._cmapComp = _currentCMC;
									((CMapUpdateDragSelectEvt)postMevt1)._x = lclPt.x;
									((CMapUpdateDragSelectEvt)postMevt1)._y = lclPt.y;
								}
								try
								{
									_core.postModuleEvt(postMevt1);
								}
								catch(Exception ex)
								{
									System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
									ex.printStackTrace();
								}
							}
							if(oldVP != null && (oldVP != _lastViewPos))	// Were we scrolling
							{
								_dragThread.start(postMevt1, pt1);
							}
						}
					}
				}
			}
			break;

			case 13:	// repositioning the background image
			{
				// Only events from the map being repositioned are handled here. Presses and clicks
				// from another map end the mode in the check at the top.
				if(_currentCMC == evt._cmapComp)
				{
					Rectangle2D.Double r2d = null;
					try
					{
						r2d      = _currentCMC.getGraphicalConceptMapRef().getBackgroundImageBounds2D(_currentCMC.getDrawingContext());
					}
					catch(Exception ex)
					{
						_currentGe = null;
						_currentCMC = null;
						_EditMode = 0;
						return;
					}
					
					// Null bounds ignore the event and leave mode 13 active. An exception while
					// reading the bounds ends the mode.
					if(r2d == null)
						return;
					// A handle is iHandle map units deep. Below scale 1 the depth is divided by
					// the scale so the handle does not shrink on screen. At 0.5 it becomes 12; at
					// 0.7 it becomes 8, since the cast truncates 8.57. At scale 1 or above it
					// stays 6.
					int iHandle = 6;
					double dScale = 1;

					dScale = _currentCMC.getScaleFactor();
					if(dScale < 1.0)
						iHandle = (int)(((double)iHandle) / dScale);
					if(evt instanceof CMapMouseMovedEvt)
					{
						// Handles are hit-tested only while no press is tracked, so the handle
						// chosen before the press stays fixed for the whole drag.
						if(_lastMousePos == null)
						{
							_ctrlPt = -1;
							if(r2d.width > 0 && r2d.height > 0)
							{
								if(r2d.contains(lclPt))
								{
									_ctrlPt = 0;	// move
									if(_lastCursor != Cursor.HAND_CURSOR)
									{
										_currentCMC.setCursor(new Cursor(Cursor.HAND_CURSOR));
										_lastCursor = Cursor.HAND_CURSOR;
									}
								}
								else
								{
									// Background handles are numbered clockwise from the top-left:
									// 1 NW, 2 N, 3 NE, 4 E, 5 SE, 6 S, 7 SW, 8 W. 0 is a point
									// inside the image and -1 is no handle. The node control
									// points in the idle cursor switch start with 1 at N instead,
									// so the two numberings must not be mixed. Corner and side
									// bands lie just outside the bounds. Middle bands span
									// iHandle/2 either side of the edge centre: x 100, width 200
									// and iHandle 6 make the top handle 197 < x < 203, because
									// iHandle/2 is the integer 3.
									if(		lclPt.x < r2d.x &&
											lclPt.x > (r2d.x - iHandle))
									{
										if(lclPt.y < r2d.y &&
												lclPt.y > (r2d.y - iHandle))
										{
											_ctrlPt = 1;
											if(_lastCursor != Cursor.NW_RESIZE_CURSOR)
											{
												_currentCMC.setCursor(new Cursor(Cursor.NW_RESIZE_CURSOR));
												_lastCursor = Cursor.NW_RESIZE_CURSOR;
											}
										}
										else
										if(lclPt.y > (r2d.y + (r2d.height)/2.0 - iHandle/2) &&
												lclPt.y < (r2d.y + (r2d.height)/2.0 + iHandle/2))
										{
											_ctrlPt = 8;
											if(_lastCursor != Cursor.W_RESIZE_CURSOR)
											{
												_currentCMC.setCursor(new Cursor(Cursor.W_RESIZE_CURSOR));
												_lastCursor = Cursor.W_RESIZE_CURSOR;
											}
										}
										else
										if(lclPt.y > (r2d.y + r2d.height) &&
												lclPt.y < (r2d.y + r2d.height + iHandle))
										{
											_ctrlPt = 7;
											if(_lastCursor != Cursor.SW_RESIZE_CURSOR)
											{
												_currentCMC.setCursor(new Cursor(Cursor.SW_RESIZE_CURSOR));
												_lastCursor = Cursor.SW_RESIZE_CURSOR;
											}
										}
									}
									else
									if(lclPt.x > (r2d.x + (r2d.width)/2.0 - iHandle/2) &&
											lclPt.x < (r2d.x + (r2d.width)/2.0 + iHandle/2))
									{
										if(lclPt.y < (r2d.y) &&
												lclPt.y > (r2d.y - iHandle))
										{
											_ctrlPt = 2;
											if(_lastCursor != Cursor.N_RESIZE_CURSOR)
											{
												_currentCMC.setCursor(new Cursor(Cursor.N_RESIZE_CURSOR));
												_lastCursor = Cursor.N_RESIZE_CURSOR;
											}
										}
										else
										if(lclPt.y > (r2d.y + r2d.height) &&
												lclPt.y < (r2d.y + r2d.height + iHandle))
										{
											_ctrlPt = 6;
											if(_lastCursor != Cursor.S_RESIZE_CURSOR)
											{
												_currentCMC.setCursor(new Cursor(Cursor.S_RESIZE_CURSOR));
												_lastCursor = Cursor.S_RESIZE_CURSOR;
											}
										}
									}
									else
									if(lclPt.x > (r2d.x + r2d.width) &&
											lclPt.x < (r2d.x + r2d.width + iHandle))
									{
										if(lclPt.y < (r2d.y) &&
												lclPt.y > (r2d.y - iHandle))
										{
											_ctrlPt = 3;
											if(_lastCursor != Cursor.NE_RESIZE_CURSOR)
											{
												_currentCMC.setCursor(new Cursor(Cursor.NE_RESIZE_CURSOR));
												_lastCursor = Cursor.NE_RESIZE_CURSOR;
											}
										}
										else
										if(lclPt.y > (r2d.y + (r2d.height)/2.0 - iHandle/2) &&
												lclPt.y < (r2d.y + (r2d.height)/2.0 + iHandle/2))
										{
											_ctrlPt = 4;
											if(_lastCursor != Cursor.E_RESIZE_CURSOR)
											{
												_currentCMC.setCursor(new Cursor(Cursor.E_RESIZE_CURSOR));
												_lastCursor = Cursor.E_RESIZE_CURSOR;
											}
										}
										else
										if(lclPt.y > (r2d.y + r2d.height) &&
												lclPt.y < (r2d.y + r2d.height + iHandle))
										{
											_ctrlPt = 5;
											if(_lastCursor != Cursor.SE_RESIZE_CURSOR)
											{
												_currentCMC.setCursor(new Cursor(Cursor.SE_RESIZE_CURSOR));
												_lastCursor = Cursor.SE_RESIZE_CURSOR;
											}
										}
									}
								}
							}
							if(_ctrlPt == -1)
							{
								if(_lastCursor != Cursor.DEFAULT_CURSOR)
								{
									_currentCMC.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
									_lastCursor = Cursor.DEFAULT_CURSOR;
								}
							}
						}
					}
					else
					if(SysUtils.isRightClick(evt._mevt))
					{
						_core.createPopup(_currentCMC.getContainingCoreWnd(), _currentCMC.getContainingCoreView(), "CMapWndRepositionBackgroundPopup", _currentCMC, evt._mevt.getX(), evt._mevt.getY());
					}
					else
					if(evt instanceof CMapMousePressedMiniBarEvt ||
					   (evt instanceof CMapMouseClickedEvt && evt._mevt.getClickCount() == 2))
					{
						// The mini bar supplies the command, and a double click counts as
						// "bg.change.accept". Any other command undoes the last entry of the map's
						// UNDO_ENTRIES instead of committing.
						String sOp = "bg.change.accept";
						
						if(evt instanceof CMapMousePressedMiniBarEvt)
							sOp = ((CMapMousePressedMiniBarEvt)evt)._command;
						
						try
						{
							_currentCMC.getContainingCoreWnd().setMenuItemEnableVote(_thisMod, "Format/Background/Add", false);
							_currentCMC.getContainingCoreWnd().setMenuItemEnableVote(_thisMod, "Format/Background/Change", true);
							_currentCMC.getContainingCoreWnd().setMenuItemEnableVote(_thisMod, "Format/Background/Reposition", true);
							_currentCMC.getContainingCoreWnd().setMenuItemEnableVote(_thisMod, "Format/Background/Remove", true);
						}
						catch(Exception ex)
						{
							ex.printStackTrace();
						}
						_currentCMC.bRepositioningBackground = false;
						_currentCMC.setJScrollPaneArrowKeysEnabled(true);
						if(_lastCursor != Cursor.DEFAULT_CURSOR)
						{
							_currentCMC.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
							_lastCursor = Cursor.DEFAULT_CURSOR;
						}
						if(sOp.equalsIgnoreCase("bg.change.accept"))
						{	// post an add bitmap change event
							CMapAddStylesEvt evtip;

							evtip = new CMapAddStylesEvt();
							evtip._ge = _currentCMC.getGraphicalConceptMapRef();
							evtip._cmapComp = _currentCMC;
							evtip._bModifyDefault = false;
							evtip._actionId = _actionId;

							evtip._styles = new StyleSheet();
							Integer x_1, y_1, x_2, y_2;
							x_1 = (Integer)_currentCMC.getGraphicalConceptMapRef().getStyleSheet().get("nlk.base.graphicalconceptmap.background.bitmap.x1");
							int ix_1 = (x_1 != null ? x_1.intValue() : 0);
							y_1 = (Integer)_currentCMC.getGraphicalConceptMapRef().getStyleSheet().get("nlk.base.graphicalconceptmap.background.bitmap.y1");
							int iy_1 = (y_1 != null ? y_1.intValue() : 0);
							x_2 = (Integer)_currentCMC.getGraphicalConceptMapRef().getStyleSheet().get("nlk.base.graphicalconceptmap.background.bitmap.x2");
							// Here a missing second corner defaults to the image's current far
							// edge. The leave-map path at the top of this method uses 100 instead.
							int ix_2 = (x_2 != null ? x_2.intValue() : (int)(r2d.x + r2d.width));
							y_2 = (Integer)_currentCMC.getGraphicalConceptMapRef().getStyleSheet().get("nlk.base.graphicalconceptmap.background.bitmap.y2");
							int iy_2 = (y_2 != null ? y_2.intValue() : (int)(r2d.y + r2d.height));
							evtip._styles.put("nlk.base.graphicalconceptmap.background.bitmap.x1", new Integer(ix_1));
							evtip._styles.put("nlk.base.graphicalconceptmap.background.bitmap.y1", new Integer(iy_1));
							evtip._styles.put("nlk.base.graphicalconceptmap.background.bitmap.x2", new Integer(ix_2));
							evtip._styles.put("nlk.base.graphicalconceptmap.background.bitmap.y2", new Integer(iy_2));
							try
							{
								_core.postModuleEvt(evtip);
							}
							catch(Exception ex)
							{
								System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
								ex.printStackTrace();
							}
						}
						else
						{
							{
								Vector v;

								v = (Vector)_currentCMC.getGraphicalConceptMapRef().getTrans("UNDO_ENTRIES");
								if(v != null && !v.isEmpty())
								{
									handleUndoRedoLastAction(_currentCMC.getContainingCoreWnd(), _currentCMC, v, "Edit/Undo", "UNDO_ACTION");
								}
							}

						}
						_currentGe = null;
						_currentCMC = null;
						_EditMode = 0;
					}
					else
					if(evt instanceof CMapMousePressedEvt)
					{
						// A press records a start point only over a handle or the image. Elsewhere
						// _lastMousePos stays null and the following drags do nothing.
						if(_ctrlPt != -1)
							_lastMousePos = evt._mevt.getPoint();
					}
					else
					if(evt instanceof CMapMouseReleasedEvt)
					{
						_lastMousePos = null;
					}
					else
					if(_lastMousePos != null && evt instanceof CMapMouseDraggedEvt)
					{
						// dx and dy are last position minus current position, and the move below
						// subtracts them. A drag to the right makes dx negative, so both corners
						// move right. Handles other than 0 ignore dx and dy and take the cursor's
						// map position directly.
						int dx = _lastMousePos.x - evt._mevt.getX();
						int dy = _lastMousePos.y - evt._mevt.getY();
						_lastMousePos = evt._mevt.getPoint();

						Point pt0  = new Point();
						Point pt00 = new Point();

						// A missing first corner falls back to 0,0. A missing second corner falls
						// back to the far edge of the image bounds.
						Integer x_1, y_1, x_2, y_2;
						x_1 = (Integer)_currentCMC.getGraphicalConceptMapRef().getStyleSheet().get("nlk.base.graphicalconceptmap.background.bitmap.x1");
						pt0.x = (x_1 != null ? x_1.intValue() : 0);
						y_1 = (Integer)_currentCMC.getGraphicalConceptMapRef().getStyleSheet().get("nlk.base.graphicalconceptmap.background.bitmap.y1");
						pt0.y = (y_1 != null ? y_1.intValue() : 0);
						x_2 = (Integer)_currentCMC.getGraphicalConceptMapRef().getStyleSheet().get("nlk.base.graphicalconceptmap.background.bitmap.x2");
						pt00.x = (x_2 != null ? x_2.intValue() : (int)(r2d.x + r2d.width));
						y_2 = (Integer)_currentCMC.getGraphicalConceptMapRef().getStyleSheet().get("nlk.base.graphicalconceptmap.background.bitmap.y2");
						pt00.y = (y_2 != null ? y_2.intValue() : (int)(r2d.y + r2d.height));

						switch(_ctrlPt)
						{
							case 0:
							{
								// move image to follow cursor
								Point omD = new Point(dx, dy);
								Point mD = _currentCMC.ComponentToMap(omD);
								pt0.x -= mD.x;
								pt0.y -= mD.y;
								pt00.x -= mD.x;
								pt00.y -= mD.y;
							}
							break;
							case 1:
								pt0.x = lclPt.x;
								pt0.y = lclPt.y;
								break;
							case 2:
								pt0.y = lclPt.y;
								break;
							case 3:
								pt0.y = lclPt.y;
								pt00.x = lclPt.x;
								break;
							case 4:
								pt00.x = lclPt.x;
								break;
							case 5:
								pt00.x = lclPt.x;
								pt00.y = lclPt.y;
								break;
							case 6:
								pt00.y = lclPt.y;
								break;
							case 7:
								pt0.x = lclPt.x;
								pt00.y = lclPt.y;
								break;
							case 8:
								pt0.x = lclPt.x;
								break;
						}
						// After a resize handle is dragged past the opposite side, the corners are
						// swapped. pt0 stays the top-left corner, pt00 stays the bottom-right, and
						// _ctrlPt is renamed to the handle now under the cursor. Example: pt0
						// (100,100), pt00 (200,200), and handle 5 dragged to (50,50) gives pt00
						// (50,50). Both iW and iH are then -50, so the corners become (50,50) and
						// (100,100) and the handle becomes 1. The next drag step keeps moving the
						// corner the cursor holds.
						if(_ctrlPt != 0)
						{
							// a handle dragged past the opposite side flips the rectangle
							int iW = pt00.x - pt0.x;
							int iH = pt00.y - pt0.y;
							if(iW < 0 && iH < 0)
							{
								int ix = pt0.x;

								int iy = pt0.y;
								pt0.x = pt00.x;
								pt0.y = pt00.y;
								pt00.x = ix;
								pt00.y = iy;
								switch(_ctrlPt)
								{
									case 1:
										_ctrlPt = 5;
										break;
									case 3:
										_ctrlPt = 7;
										break;
									case 5:
										_ctrlPt = 1;
										break;
									case 7:
										_ctrlPt = 3;
										break;
								}
							}
							else
							if(iW < 0)
							{
								// Only the width went negative. The x values swap and the handles
								// mirror left to right: 1 and 3, 5 and 7, 4 and 8. Handles 2 and 6
								// never change x and keep their numbers.
								int ix = pt0.x;
								pt0.x = pt00.x;
								pt00.x = ix;
								switch(_ctrlPt)
								{
									case 1:
										_ctrlPt = 3;
										break;
									case 3:
										_ctrlPt = 1;
										break;
									case 5:
										_ctrlPt = 7;
										break;
									case 7:
										_ctrlPt = 5;
										break;
									case 4:
										_ctrlPt = 8;
										break;
									case 8:
										_ctrlPt = 4;
										break;
								}
							}
							else
							if(iH < 0)
							{
								// Only the height went negative. The y values swap and the handles
								// mirror top to bottom: 1 and 7, 3 and 5, 2 and 6. Handles 4 and 8
								// keep their numbers.
								int iy = pt0.y;
								pt0.y = pt00.y;
								pt00.y = iy;
								switch(_ctrlPt)
								{
									case 1:
										_ctrlPt = 7;
										break;
									case 3:
										_ctrlPt = 5;
										break;
									case 5:
										_ctrlPt = 3;
										break;
									case 7:
										_ctrlPt = 1;
										break;
									case 6:
										_ctrlPt = 2;
										break;
									case 2:
										_ctrlPt = 6;
										break;
								}
							}
						}
					// post a temp bitmap change event
						CMapAddStylesEvt evtip;
						evtip = new CMapAddStylesEvt();
						evtip._ge = _currentCMC.getGraphicalConceptMapRef();
						evtip._cmapComp = _currentCMC;
						// Intermediate rectangles carry CMapEvt.ignoreActionId. Only the accept
						// path posts the final rectangle under _actionId.
						evtip._actionId = CMapEvt.ignoreActionId;
						evtip._bModifyDefault = false;

						evtip._styles = new StyleSheet();
						evtip._styles.put("nlk.base.graphicalconceptmap.background.bitmap.x1", new Integer(pt0.x));
						evtip._styles.put("nlk.base.graphicalconceptmap.background.bitmap.y1", new Integer(pt0.y));
						evtip._styles.put("nlk.base.graphicalconceptmap.background.bitmap.x2", new Integer(pt00.x));
						evtip._styles.put("nlk.base.graphicalconceptmap.background.bitmap.y2", new Integer(pt00.y));
						try
						{
							_core.postModuleEvt(evtip);
						}
						catch(Exception ex)
						{
							System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
							ex.printStackTrace();
						}
					}
				}
			}
			break;

			default:
			break;
		}
	}

}
