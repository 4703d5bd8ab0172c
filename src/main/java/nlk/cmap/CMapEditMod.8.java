package nlk.cmap;
import core.base.Core;
import core.base.CoreWnd;
import core.base.MenuItemParams;
import core.base.MenuParams;
import core.base.MenuSeparatorParams;
import core.base.Module;
import core.event.MenuItemChosenEvt;
import java.awt.Cursor;
import java.awt.event.KeyEvent;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;
import java.util.Vector;
import javax.swing.KeyStroke;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalNode;
import nlk.base.GraphicalResourceGroup;
import nlk.base.GraphicalResourceLink;
import nlk.base.ObjectId;
import nlk.base.StyleSheet;
import nlk.event.cmap.CMapAddEditMenusEvt;
import nlk.event.cmap.CMapAddStylesEvt;
import nlk.event.cmap.CMapCopySelectedEvt;
import nlk.event.cmap.CMapDeleteResourceGroupEvt;
import nlk.event.cmap.CMapDeleteResourceLinkEvt;
import nlk.event.cmap.CMapDeleteSelectedEntitiesEvt;
import nlk.event.cmap.CMapEntityEvt;
import nlk.event.cmap.CMapEvt;
import nlk.event.cmap.CMapHideResourceLinksEvt;
import nlk.event.cmap.CMapKeyPressedEvt;
import nlk.event.cmap.CMapModifySelectedRelativeLocationEvt;
import nlk.event.cmap.CMapPasteFromClipboardEvt;
import nlk.event.cmap.CMapStartTextEditNodeEvt;
import nlk.event.cmap.CMapStopNewConnectionEvt;
import nlk.event.cmap.CMapStopTextEditNodeEvt;
import nlk.util.CMapComponent;

/**
 * Edit module for concept map windows. It turns key presses into posted map events according to
 * _EditMode, and it adds the Edit menu to the window types the core knows.
 */
public class CMapEditMod implements Module {
	protected Core _core;
	protected Module _thisMod = this;
	protected CMapComponent _currentCMC = null;
	protected CMapComponent _currentCMCInFocus = null;
	/**
	 * Edit state. 0 is idle, 1 is node text editing, 6 and 7 are drawing a new connection, and 13
	 * is repositioning the background image; other values get no key handling here.
	 */
	protected int _EditMode = 0;
	protected GraphicalEntity _currentGe = null;
	protected int _lastCursor = -1;
	protected ObjectId _actionId = null;
	protected ObjectId _kbMoveActionId = new ObjectId();

	// Keyboard short cuts
	protected String FitInWindow = null;
	protected KeyStroke _ZoomFitInWndShortCut = null;

	public void hndlCMapKeyPressedEvent(CMapKeyPressedEvt evt) {
		if ( _EditMode == 0 ) {
			boolean handledDelete = false;
			switch ( evt._kevt.getKeyCode() ) {
			// Backspace deletes the same way as Delete.
			case KeyEvent.VK_BACK_SPACE:
			case KeyEvent.VK_DELETE:
			{
				ObjectId actionId = new ObjectId();

				// Shift+Delete without Ctrl is a cut. The copy is posted with the same actionId as
				// the delete below, and it is posted first so it runs while the selection still
				// exists.
				if ( KeyEvent.VK_DELETE == evt._kevt.getKeyCode()
					&& evt._kevt.isShiftDown() && !evt._kevt.isControlDown() ) {
					System.out.println("\r\n***>>> Posting a Cut Event because of Shift+Delete.\r\n");
					CMapCopySelectedEvt tempcut = new CMapCopySelectedEvt(_thisMod);
					tempcut._actionId = actionId;
					tempcut._cmapComp = evt._cmapComp;

					try {
						_core.postModuleEvt(tempcut);
					} catch ( Exception ex ) {
						System.out.println("stack trace in CMapEditMod::handleMenuItemChosenEvents");
						ex.printStackTrace();
					}
				}

				CMapEntityEvt evtToPost = null;
				if ( _currentGe instanceof GraphicalResourceGroup ) {
					evtToPost = new CMapDeleteResourceGroupEvt(_thisMod);
					((CMapDeleteResourceGroupEvt)evtToPost)._ge = _currentGe;
				} else if ( _currentGe instanceof GraphicalResourceLink ) {
					GraphicalResourceLink grl = (GraphicalResourceLink)_currentGe;
					// Deleting the last link of a resource group (count 0 or 1) deletes the whole
					// group instead of leaving it empty.
					if ( grl.getGraphicalResourceGroupRef() != null
						&& grl.getGraphicalResourceGroupRef().getResourceGroupRef().getAllResourceLinksCount() <= 1 ) {
						evtToPost = new CMapDeleteResourceGroupEvt(_thisMod);
						((CMapDeleteResourceGroupEvt)evtToPost)._ge = grl.getGraphicalResourceGroupRef();
					} else {
						evtToPost = new CMapDeleteResourceLinkEvt(_thisMod);
						((CMapDeleteResourceLinkEvt)evtToPost)._ge = _currentGe;
					}
				} else
					evtToPost = new CMapDeleteSelectedEntitiesEvt(_thisMod);

				if ( evtToPost != null ) {
					try {
						evtToPost._actionId = actionId;
						evtToPost._cmapComp = evt._cmapComp;
						_core.postModuleEvt(evtToPost);
					} catch ( Exception ex ) {
						System.out.println("stack trace in CMapEditMod::hndlCMapKeyPressedEvent");
						ex.printStackTrace();
					}
				}
				handledDelete = true;
				break;
			}
			// These keys are swallowed in idle mode with no effect.
			case KeyEvent.VK_PAGE_UP:
			case KeyEvent.VK_PAGE_DOWN:
			case KeyEvent.VK_END:
			case KeyEvent.VK_ESCAPE:
				break;
			case KeyEvent.VK_TAB:
				if ( evt._kevt.isShiftDown() ) {
				}
				break;

			case KeyEvent.VK_CONTROL:
			case KeyEvent.VK_SHIFT:
			case KeyEvent.VK_ALT:
			case KeyEvent.VK_F1:
			case KeyEvent.VK_F2:
			case KeyEvent.VK_F3:
			case KeyEvent.VK_F4:
			case KeyEvent.VK_F5:
			case KeyEvent.VK_F6:
			case KeyEvent.VK_F7:
			case KeyEvent.VK_F8:
			case KeyEvent.VK_F9:
			case KeyEvent.VK_F10:
			case KeyEvent.VK_F11:
			case KeyEvent.VK_F12:
				break;

			case KeyEvent.VK_LEFT:
			case KeyEvent.VK_UP:
			case KeyEvent.VK_RIGHT:
			case KeyEvent.VK_DOWN:
			// With a null component an arrow key posts nothing.
			if ( evt._cmapComp != null ) {
				_currentCMC = evt._cmapComp;
				CMapModifySelectedRelativeLocationEvt moveevt = new CMapModifySelectedRelativeLocationEvt(_thisMod);
				moveevt._actionId = _kbMoveActionId;
				// Only the first arrow move carries the id held in _kbMoveActionId. Every later
				// move carries CMapEvt.ignoreActionId unless _kbMoveActionId is assigned again.
				_kbMoveActionId = CMapEvt.ignoreActionId;
				moveevt._ge = null;
				moveevt._cmapComp = _currentCMC;
				moveevt._x = 0;
				moveevt._y = 0;
				switch ( evt._kevt.getKeyCode() ) {
				case KeyEvent.VK_LEFT:
					moveevt._x = -1;
					break;

				case KeyEvent.VK_UP:
					moveevt._y = -1;
					break;

				case KeyEvent.VK_RIGHT:
					moveevt._x = 1;
					break;

				case KeyEvent.VK_DOWN:
					moveevt._y = 1;
					break;

				default:
					break;
				}

				try {
					_core.postModuleEvt(moveevt);
				} catch ( Exception ex ) {
					System.out.println("stack trace in CMapEditMod::hndlCMapKeyPressedEvt");
					ex.printStackTrace();
				}
			}
				break;

			// Ctrl+Insert copies, Shift+Insert pastes
			case KeyEvent.VK_INSERT:
				if ( evt._kevt.isControlDown() ) {
					// Ctrl+Insert copies only without Shift; Ctrl+Shift+Insert is ignored.
					if ( !evt._kevt.isShiftDown() ) {
						CMapCopySelectedEvt cmcse = new CMapCopySelectedEvt(_thisMod);
						cmcse._cmapComp = evt._cmapComp;

						try {
							_core.postModuleEvt(cmcse);
						} catch ( Exception ex ) {
							System.out.println("stack trace in CMapEditMod::handleMenuItemChosenEvents");
							ex.printStackTrace();
						}
						handledDelete = true;
					}
				} else {
					if ( evt._kevt.isShiftDown() ) {
						CMapPasteFromClipboardEvt cmpfce = new CMapPasteFromClipboardEvt(_thisMod);
						cmpfce._cmapComp = evt._cmapComp;

						try {
							_core.postModuleEvt(cmpfce);
						} catch ( Exception ex ) {
							System.out.println("stack trace in CMapEditMod::handleMenuItemChosenEvents");
							ex.printStackTrace();
						}
						handledDelete = true;
					}
				}
				break;

			default:
				if ( _ZoomFitInWndShortCut != null
					&& evt._kevt.getKeyCode() == _ZoomFitInWndShortCut.getKeyCode()
					&& evt._kevt.getModifiers()+evt._kevt.getModifiersEx() == _ZoomFitInWndShortCut.getModifiers() ) {
					// This default branch assumes evt._cmapComp is non-null.
					Enumeration ene = evt._cmapComp.getContainingCoreWnd().getToolBarItems();
					while ( ene.hasMoreElements() ) {
						CoreWnd.ToolbarCompInfo tbci = (CoreWnd.ToolbarCompInfo)ene.nextElement();
						if ( tbci.comp instanceof ZoomComboBox ) {
							((ZoomComboBox)tbci.comp)._cb.setSelectedItem(FitInWindow);
							handledDelete = true;
							// Returns without reaching the popup-hiding step at the end, even
							// though the key was handled.
							return;
						}
					}
				}

				// Keys held with Alt, Ctrl or Meta return here, so they never start text editing
				// and never hide the links popup.
				if ( evt._kevt.isAltDown() ||
					evt._kevt.isControlDown() || evt._kevt.isMetaDown() )
					return;

				// A plain key on a single selected node starts text editing
				Enumeration ene = evt._cmapComp.getSelectedGraphicalEntitys();
				Object ge = null;
				if ( ene.hasMoreElements() )
					ge = ene.nextElement();
				// Editing starts only when exactly one entity is selected; an empty or multiple
				// selection does nothing.
				if ( ge != null && !ene.hasMoreElements() ) {
					if ( ge instanceof GraphicalNode ) {
						GraphicalNode gn = (GraphicalNode)ge;
						// An expanded big node is not text-edited. The break still reaches the
						// popup step, but handledDelete is false there.
						if ( gn.isExpanded() && gn.getNodeRef().isBigNode() )
							break;

						CMapStartTextEditNodeEvt cmapevtEdit = new CMapStartTextEditNodeEvt(_thisMod);
						cmapevtEdit._ge = (GraphicalEntity)ge;
						cmapevtEdit._cmapComp = evt._cmapComp;
						cmapevtEdit._kevt = evt._kevt;

						// Remember the node and component so that Escape in mode 1 can stop
						// editing on them.
						_currentGe = cmapevtEdit._ge;
						_currentCMC = cmapevtEdit._cmapComp;

						try {
							_core.postModuleEvt(cmapevtEdit);
						} catch ( Exception ex ) {
							System.out.println("stack trace in CMapEditMod::hndlCMapKeyPressedEvent");
							ex.printStackTrace();
						}

						changeCaseMenuEnableCheck(evt._cmapComp.getContainingCoreWnd());
						_EditMode = 1;
					}
				}
				break;
			}

			// Delete, copy, paste and the zoom shortcut set handledDelete, and each of them closes
			// an open resource links popup.
			if ( handledDelete && null != evt._cmapComp.getResourceGroupLinksPopup() ) {
				CMapEvt cmapevt = new CMapHideResourceLinksEvt(_thisMod);
				cmapevt._cmapComp = evt._cmapComp;
				try {
					_core.postModuleEvt(cmapevt);
				} catch ( Exception ex ) {
					ex.printStackTrace();
				}
				if ( _EditMode == 15
					|| _EditMode == 14 )
					_EditMode = 0;
			}
		} else if ( _EditMode == 6 ||
			_EditMode == 7 ) {
			// Escape cancels the connection being drawn
			if ( evt._kevt.getKeyCode() == KeyEvent.VK_ESCAPE ) {
				CMapStopNewConnectionEvt cmapevt = new CMapStopNewConnectionEvt(_thisMod);
				cmapevt._ge = _currentGe;
				cmapevt._cmapComp = _currentCMC;
				cmapevt._iReason = 0;	// 0 = cancel

				try {
					_core.postModuleEvt(cmapevt);
				} catch ( Exception ex ) {
					System.out.println("stack trace in CMapEditMod::hndlCMapKeyPressedEvent");
					ex.printStackTrace();
				}

				// Escape cancels the connection and resets all tracking, including the focused
				// component.
				_EditMode = 0;
				_currentGe = null;
				_currentCMC = null;
				_currentCMCInFocus = null;
			}
		} else if ( _EditMode == 1 ) {
			// Node text editing
			if ( evt._kevt.getKeyCode() == KeyEvent.VK_ESCAPE ) {
				CMapStopTextEditNodeEvt cmapevt = new CMapStopTextEditNodeEvt(_thisMod);
				cmapevt._ge = _currentGe;
				cmapevt._cmapComp = _currentCMC;

				try {
					_core.postModuleEvt(cmapevt);
				} catch ( Exception ex ) {
					System.out.println("stack trace in CMapEditMod::hndlCMapKeyPressedEvent");
					ex.printStackTrace();
				}

				evt._bHandled = true;
				// cmapevt._cmapComp still refers to the editing component here, because
				// _currentCMC is cleared only after this line.
				changeCaseMenuEnableCheck(cmapevt._cmapComp.getContainingCoreWnd());
				// cleanup
				_currentGe = null;
				_currentCMC = null;
				_EditMode = 0;
			} else if (KeyEvent.VK_DELETE == evt._kevt.getKeyCode()) {
				if (evt._kevt.isShiftDown() && !evt._kevt.isControlDown()) {
					ObjectId actionId = new ObjectId();
					CMapCopySelectedEvt tempcut = new CMapCopySelectedEvt(_thisMod);
					tempcut._actionId = actionId;
					tempcut._cmapComp = evt._cmapComp;

					try {
						_core.postModuleEvt(tempcut);
					} catch ( Exception ex ) {
						System.out.println("stack trace in CMapEditMod::handleMenuItemChosenEvents");
						ex.printStackTrace();
					}

					CMapDeleteSelectedEntitiesEvt evtToPost = new CMapDeleteSelectedEntitiesEvt(_thisMod);
					evtToPost._actionId = actionId;
					evtToPost._cmapComp = evt._cmapComp;
					try {
						_core.postModuleEvt(evtToPost);
					} catch ( Exception ex ) {
						System.out.println("stack trace in CMapEditMod::hndlCMapKeyPressedEvent");
						ex.printStackTrace();
					}
				}
			} else if (KeyEvent.VK_INSERT == evt._kevt.getKeyCode()) {
				// Ctrl+Shift+Insert matches neither branch and does nothing.
				if (evt._kevt.isControlDown() && !evt._kevt.isShiftDown()) {
					CMapCopySelectedEvt cmcse = new CMapCopySelectedEvt(_thisMod);
					cmcse._cmapComp = evt._cmapComp;

					try {
						_core.postModuleEvt(cmcse);
					} catch ( Exception ex ) {
						System.out.println("stack trace in CMapEditMod::handleMenuItemChosenEvents");
						ex.printStackTrace();
					}
				} else if (!evt._kevt.isControlDown() && evt._kevt.isShiftDown()) {
					CMapPasteFromClipboardEvt cmpfce = new CMapPasteFromClipboardEvt(_thisMod);
					cmpfce._cmapComp = evt._cmapComp;

					try {
						_core.postModuleEvt(cmpfce);
					} catch ( Exception ex ) {
						System.out.println("stack trace in CMapEditMod::handleMenuItemChosenEvents");
						ex.printStackTrace();
					}
				}
			}
		} else if ( _EditMode == 13 ) {
			// Repositioning the background image: Enter commits, Escape undoes, arrows move it
			if ( evt._kevt.getKeyCode() == KeyEvent.VK_ENTER ) {
				// Mode 13 requires _currentCMC to be non-null; every branch below dereferences it.
				_currentCMC.bRepositioningBackground = false;
				_currentCMC.setJScrollPaneArrowKeysEnabled(true);
				// _lastCursor starts at -1 and so never equals DEFAULT_CURSOR, which means the
				// first check always sets the cursor.
				if ( _lastCursor != Cursor.DEFAULT_CURSOR ) {
					_currentCMC.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
					_lastCursor = Cursor.DEFAULT_CURSOR;
				}
				try {
					_currentCMC.getContainingCoreWnd().setMenuItemEnableVote(_thisMod, "Format/Background/Add", false);
					_currentCMC.getContainingCoreWnd().setMenuItemEnableVote(_thisMod, "Format/Background/Change", true);
					_currentCMC.getContainingCoreWnd().setMenuItemEnableVote(_thisMod, "Format/Background/Reposition", true);
					_currentCMC.getContainingCoreWnd().setMenuItemEnableVote(_thisMod, "Format/Background/Remove", true);
				} catch ( Exception ex ) {
					ex.printStackTrace();
				}
				CMapAddStylesEvt asevt = new CMapAddStylesEvt();
				asevt._ge = _currentCMC.getGraphicalConceptMapRef();
				asevt._cmapComp = _currentCMC;
				asevt._bModifyDefault = false;
				asevt._actionId = _actionId;
				asevt._styles = new StyleSheet();
				// Enter records the current bounds under _actionId. A missing key falls back to 0,
				// 0, 100, 100, so an unset x2 is written as 100.
				Integer ix1 = (Integer)_currentCMC.getGraphicalConceptMapRef().getStyleSheet().get("nlk.base.graphicalconceptmap.background.bitmap.x1");
				int x1 = ( ix1 != null ) ? ix1.intValue() : 0;
				Integer iy1 = (Integer)_currentCMC.getGraphicalConceptMapRef().getStyleSheet().get("nlk.base.graphicalconceptmap.background.bitmap.y1");
				int y1 = ( iy1 != null ) ? iy1.intValue() : 0;
				Integer ix2 = (Integer)_currentCMC.getGraphicalConceptMapRef().getStyleSheet().get("nlk.base.graphicalconceptmap.background.bitmap.x2");
				int x2 = ( ix2 != null ) ? ix2.intValue() : 100;
				Integer iy2 = (Integer)_currentCMC.getGraphicalConceptMapRef().getStyleSheet().get("nlk.base.graphicalconceptmap.background.bitmap.y2");
				int y2 = ( iy2 != null ) ? iy2.intValue() : 100;
				asevt._styles.put("nlk.base.graphicalconceptmap.background.bitmap.x1", new Integer(x1));
				asevt._styles.put("nlk.base.graphicalconceptmap.background.bitmap.y1", new Integer(y1));
				asevt._styles.put("nlk.base.graphicalconceptmap.background.bitmap.x2", new Integer(x2));
				asevt._styles.put("nlk.base.graphicalconceptmap.background.bitmap.y2", new Integer(y2));
				try {
					_core.postModuleEvt(asevt);
				} catch ( Exception ex ) {
					System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
					ex.printStackTrace();
				}
				// This must run before _currentCMC is cleared two lines below.
				_currentCMC.getContainingScrollPane().setEnabled(true);
				_currentGe = null;
				_currentCMC = null;
				_EditMode = 0;
			} else if ( evt._kevt.getKeyCode() == KeyEvent.VK_ESCAPE ) {
				_currentCMC.bRepositioningBackground = false;
				_currentCMC.setJScrollPaneArrowKeysEnabled(true);
				if ( _lastCursor != Cursor.DEFAULT_CURSOR ) {
					_currentCMC.setCursor(new Cursor(Cursor.DEFAULT_CURSOR));
					_lastCursor = Cursor.DEFAULT_CURSOR;
				}
				try {
					_currentCMC.getContainingCoreWnd().setMenuItemEnableVote(_thisMod, "Format/Background/Add", false);
					_currentCMC.getContainingCoreWnd().setMenuItemEnableVote(_thisMod, "Format/Background/Change", true);
					_currentCMC.getContainingCoreWnd().setMenuItemEnableVote(_thisMod, "Format/Background/Reposition", true);
					_currentCMC.getContainingCoreWnd().setMenuItemEnableVote(_thisMod, "Format/Background/Remove", true);
				} catch ( Exception ex ) {
					ex.printStackTrace();
				}
				// Escape reverts the repositioning by undoing the last recorded action, if the
				// undo list has any entries.
				Vector undoEntries = (Vector)_currentCMC.getGraphicalConceptMapRef().getTrans("UNDO_ENTRIES");
				if ( undoEntries != null && !undoEntries.isEmpty() )
					handleUndoRedoLastAction(_currentCMC.getContainingCoreWnd(), _currentCMC, undoEntries, "Edit/Undo", "UNDO_ACTION");
				_currentCMC.getContainingScrollPane().setEnabled(true);
				_currentGe = null;
				_currentCMC = null;
				_EditMode = 0;
			} else if ( evt._kevt.getKeyCode() == KeyEvent.VK_UP
				|| evt._kevt.getKeyCode() == KeyEvent.VK_DOWN
				|| evt._kevt.getKeyCode() == KeyEvent.VK_LEFT
				|| evt._kevt.getKeyCode() == KeyEvent.VK_RIGHT ) {
				// A missing corner falls back to the drawn image bounds. Example: bounds x=10,
				// width=100 give x1=10 and x2=110, and Left makes them 9 and 109.
				Rectangle2D.Double rect = _currentCMC.getGraphicalConceptMapRef().getBackgroundImageBounds2D(_currentCMC.getDrawingContext());
				Integer ix1 = (Integer)_currentCMC.getGraphicalConceptMapRef().getStyleSheet().get("nlk.base.graphicalconceptmap.background.bitmap.x1");
				int x1 = ( ix1 != null ) ? ix1.intValue() : (int)rect.x;
				Integer iy1 = (Integer)_currentCMC.getGraphicalConceptMapRef().getStyleSheet().get("nlk.base.graphicalconceptmap.background.bitmap.y1");
				int y1 = ( iy1 != null ) ? iy1.intValue() : (int)rect.y;
				Integer ix2 = (Integer)_currentCMC.getGraphicalConceptMapRef().getStyleSheet().get("nlk.base.graphicalconceptmap.background.bitmap.x2");
				int x2 = ( ix2 != null ) ? ix2.intValue() : (int)(rect.x+rect.width);
				Integer iy2 = (Integer)_currentCMC.getGraphicalConceptMapRef().getStyleSheet().get("nlk.base.graphicalconceptmap.background.bitmap.y2");
				int y2 = ( iy2 != null ) ? iy2.intValue() : (int)(rect.y+rect.height);
				if ( evt._kevt.getKeyCode() == KeyEvent.VK_DOWN ) {
					++y1;
					// -99999 in x2 or y2 is left unchanged and is not written back, so only the
					// first corner moves.
					if ( y2 != -99999 )
						++y2;
				} else if ( evt._kevt.getKeyCode() == KeyEvent.VK_UP ) {
					--y1;
					if ( y2 != -99999 )
						--y2;
				} else if ( evt._kevt.getKeyCode() == KeyEvent.VK_LEFT ) {
					--x1;
					if ( x2 != -99999 )
						--x2;
				} else if ( evt._kevt.getKeyCode() == KeyEvent.VK_RIGHT ) {
					++x1;
					if ( x2 != -99999 )
						++x2;
				}
				CMapAddStylesEvt asevt = new CMapAddStylesEvt();
				asevt._ge = _currentCMC.getGraphicalConceptMapRef();
				asevt._cmapComp = _currentCMC;
				// Each one-unit arrow step is posted with ignoreActionId; only the Enter commit
				// carries _actionId.
				asevt._actionId = CMapEvt.ignoreActionId;
				asevt._bModifyDefault = false;
				asevt._styles = new StyleSheet();
				asevt._styles.put("nlk.base.graphicalconceptmap.background.bitmap.x1", new Integer(x1));
				asevt._styles.put("nlk.base.graphicalconceptmap.background.bitmap.y1", new Integer(y1));
				if ( x2 != -99999 )
					asevt._styles.put("nlk.base.graphicalconceptmap.background.bitmap.x2", new Integer(x2));
				if ( y2 != -99999 )
					asevt._styles.put("nlk.base.graphicalconceptmap.background.bitmap.y2", new Integer(y2));
				try {
					_core.postModuleEvt(asevt);
				} catch ( Exception ex ) {
					System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
					ex.printStackTrace();
				}
			}
		}
	}

	/**
	 * Adds the Edit menu, a Delete item and a separator, then registers handleMenuItemChosenEvents
	 * for Delete at priority 17.
	 */
	public void hndlAddEditMenusEvt(CMapAddEditMenusEvt evt) {
		try {
			int priority = 17;

			// Only add the menu items when it applies to this window.
			String wndTypes[] = _core.getWndTypes();
			boolean bFound = false;
			for ( int i = 0; i < wndTypes.length; ++i ) {
				if ( wndTypes[i].equalsIgnoreCase(evt._wndType) ) {
					bFound = true;
					break;
				}
			}
			// Window types the core does not list get no Edit menu.
			if ( !bFound )
				return;

			// A failure adding the top-level menu is caught on its own, so the items below are
			// still attempted.
			try {
				// Add the top level menu first
				MenuParams mnuParam = new MenuParams("Edit", 1000, KeyEvent.VK_E);
				_core.addWndMenu(this, evt._wndType, "Edit", mnuParam);
			} catch (Exception ex) {
				System.out.println("stack trace in CMapEditMod::hndlAddEditMenusEvt");
				ex.printStackTrace();
			}

			// Now add the submenu items
			MenuItemParams mnuItemParam = new MenuItemParams("Delete", 10000, KeyEvent.VK_D);
			_core.addWndMenuItem(this, evt._wndType, "Edit/Delete", mnuItemParam);
			MenuSeparatorParams mnuSepParam = new MenuSeparatorParams(20000);
			_core.addWndMenuItem(this, evt._wndType, "Edit/-", mnuSepParam);

			// Register the menu item callbacks
			_core.registerForWndMenuItemEvt(this, evt._wndType, "Edit/Delete", new MenuItemChosenEvt(),
				this, "handleMenuItemChosenEvents", priority);
		} catch ( Exception ex ) {
			System.out.println("stack trace in CMapEditMod::hndlAddEditMenusEvt");
			ex.printStackTrace();
		}
	}
}
