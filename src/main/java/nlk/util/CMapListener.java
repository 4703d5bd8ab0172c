/*
 * Turns Swing mouse, key, menu-action and drag-and-drop input on a concept-map component into
 * module events, each posted through the core. Each mouse handler takes the pointer position into
 * map coordinates and hit-tests the component for a mini-bar command, a connection control point
 * and an entity, then picks the event class by that priority. State shared across calls includes
 * the last hit entity, which is fed back into hit testing, and a static "current component" that
 * press, enter and move set and that release and drag use to retarget their events. During a drag,
 * the listener remembers the highlight event it posted so it can undo it when the pointer moves on
 * or leaves; which drop actions are accepted is decided by a static list of drag-over listeners
 * shared by every instance.
 */
package nlk.util;

import core.base.Core;
import core.base.Module;

import java.awt.Component;
import java.awt.Point;
import java.awt.dnd.DnDConstants;
import java.awt.dnd.DropTargetDragEvent;
import java.awt.dnd.DropTargetDropEvent;
import java.awt.dnd.DropTargetEvent;
import java.awt.dnd.DropTargetListener;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

import javax.swing.SwingUtilities;

import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalResourceGroup;
import nlk.base.GraphicalResourceLink;
import nlk.event.cmap.CMapDeselectConceptEvt;
import nlk.event.cmap.CMapDeselectLinkingPhraseEvt;
import nlk.event.cmap.CMapDroppedObjectEvt;
import nlk.event.cmap.CMapEntityEvt;
import nlk.event.cmap.CMapKeyPressedEvt;
import nlk.event.cmap.CMapKeyReleasedEvt;
import nlk.event.cmap.CMapKeyTypedEvt;
import nlk.event.cmap.CMapMouseClickedBackgroundEvt;
import nlk.event.cmap.CMapMouseClickedConceptEvt;
import nlk.event.cmap.CMapMouseClickedConnectionCtrlPtEvt;
import nlk.event.cmap.CMapMouseClickedConnectionEvt;
import nlk.event.cmap.CMapMouseClickedLinkingPhraseEvt;
import nlk.event.cmap.CMapMouseClickedMiniBarEvt;
import nlk.event.cmap.CMapMouseClickedResourceGroupEvt;
import nlk.event.cmap.CMapMouseClickedResourceLinkEvt;
import nlk.event.cmap.CMapMouseDraggedBackgroundEvt;
import nlk.event.cmap.CMapMouseDraggedConceptEvt;
import nlk.event.cmap.CMapMouseDraggedConnectionCtrlPtEvt;
import nlk.event.cmap.CMapMouseDraggedConnectionEvt;
import nlk.event.cmap.CMapMouseDraggedLinkingPhraseEvt;
import nlk.event.cmap.CMapMouseDraggedMiniBarEvt;
import nlk.event.cmap.CMapMouseDraggedResourceGroupEvt;
import nlk.event.cmap.CMapMouseDraggedResourceLinkEvt;
import nlk.event.cmap.CMapMouseEnteredEvt;
import nlk.event.cmap.CMapMouseEvt;
import nlk.event.cmap.CMapMouseExitedEvt;
import nlk.event.cmap.CMapMouseMovedBackgroundEvt;
import nlk.event.cmap.CMapMouseMovedConceptEvt;
import nlk.event.cmap.CMapMouseMovedConnectionCtrlPtEvt;
import nlk.event.cmap.CMapMouseMovedConnectionEvt;
import nlk.event.cmap.CMapMouseMovedLinkingPhraseEvt;
import nlk.event.cmap.CMapMouseMovedMiniBarEvt;
import nlk.event.cmap.CMapMouseMovedResourceGroupEvt;
import nlk.event.cmap.CMapMouseMovedResourceLinkEvt;
import nlk.event.cmap.CMapMousePressedBackgroundEvt;
import nlk.event.cmap.CMapMousePressedConceptEvt;
import nlk.event.cmap.CMapMousePressedConnectionCtrlPtEvt;
import nlk.event.cmap.CMapMousePressedConnectionEvt;
import nlk.event.cmap.CMapMousePressedLinkingPhraseEvt;
import nlk.event.cmap.CMapMousePressedMiniBarEvt;
import nlk.event.cmap.CMapMousePressedResourceGroupEvt;
import nlk.event.cmap.CMapMousePressedResourceLinkEvt;
import nlk.event.cmap.CMapMouseReleasedBackgroundEvt;
import nlk.event.cmap.CMapMouseReleasedConceptEvt;
import nlk.event.cmap.CMapMouseReleasedConnectionCtrlPtEvt;
import nlk.event.cmap.CMapMouseReleasedConnectionEvt;
import nlk.event.cmap.CMapMouseReleasedLinkingPhraseEvt;
import nlk.event.cmap.CMapMouseReleasedMiniBarEvt;
import nlk.event.cmap.CMapMouseReleasedResourceGroupEvt;
import nlk.event.cmap.CMapMouseReleasedResourceLinkEvt;
import nlk.event.cmap.CMapSelectConceptEvt;
import nlk.event.cmap.CMapSelectLinkingPhraseEvt;
import nlk.event.cmap.CMapSetRolloverFocusEvt;

/**
 * Adapter between AWT listener callbacks and the core's module event queue; each instance is bound
 * to one component, core and module for its lifetime.
 */
public class CMapListener 
  implements ActionListener, MouseListener, MouseMotionListener, KeyListener, 
             DropTargetListener 
{
  /**
   * Stores its collaborators and passes itself to the component's setDropTarget, so the
   * drag-and-drop callbacks in this class serve that component.
   */
  public CMapListener(CMapComponent cmp, Core c, Module m)
  {
    _cmc = cmp;
    _core = c;
    _mod = m;
    _cmc.setDropTarget(this);
  }

  /**
   * A choice on a resource-link popup menu item is replayed as a press, release and click on that
   * item's resource link, in that order, so handlers that react to mouse events treat the menu
   * choice like a click; actions from any other source are ignored.
   */
  public void actionPerformed(ActionEvent ae)
  { 
    if(ae.getSource() instanceof CMapRLPopupMenuItem) {
      CMapMouseEvt cmap_evt = null;
      GraphicalResourceLink gev = ((CMapRLPopupMenuItem)ae.getSource()).getGraphicalResourceLinkRef();
      // Focus is set once, before the three events are posted, so each of them sees the resource
      // link as the current focus.
      _cmc.setLastFocusOfMouseEvent(gev);

      cmap_evt = new CMapMousePressedResourceLinkEvt(_mod);
      cmap_evt._cmapComp = _cmc;
      cmap_evt._ge = gev;
      // Synthetic event with id 0, time 0, no modifiers, position (0,0) on the component, click
      // count 1 and no popup trigger; each of the three posted events gets its own instance of
      // this shape.
      cmap_evt._mevt = new MouseEvent(_cmc, 0, 0, 0, 0, 0, 1, false);
      // Each post has its own try, so a failure in posting the press still lets the release and
      // click be posted.
      try {
        _core.postModuleEvt(cmap_evt);
      } catch (Exception e) { e.printStackTrace(); }

      cmap_evt = new CMapMouseReleasedResourceLinkEvt(_mod);
      cmap_evt._cmapComp = _cmc;
      cmap_evt._ge = gev;
      cmap_evt._mevt = new MouseEvent(_cmc, 0, 0, 0, 0, 0, 1, false);
      try {
        _core.postModuleEvt(cmap_evt);
      } catch (Exception e) { e.printStackTrace(); }

      cmap_evt = new CMapMouseClickedResourceLinkEvt(_mod);
      cmap_evt._cmapComp = _cmc;
      cmap_evt._ge = gev;
      cmap_evt._mevt = new MouseEvent(_cmc, 0, 0, 0, 0, 0, 1, false);
      try {
        _core.postModuleEvt(cmap_evt);
      } catch (Exception e) { e.printStackTrace(); }
    }
  }

  public void mouseClicked(MouseEvent me) { 
    GraphicalEntity ge = null;
    String command = null;
    CMapMouseEvt cmap_evt = null;
    Point pt;
    int ctrl_pt = -1;

    // For a popup item the entity comes from the item itself and no hit test is done, so no
    // mini-bar command or control point can be chosen; the point goes through screen coordinates
    // into component coordinates and the event is rebuilt with the component as its source,
    // keeping the original button.
    if(me.getSource() instanceof CMapRLPopupMenuItem) {
      ge = ((CMapRLPopupMenuItem)me.getSource()).getGraphicalResourceLinkRef();
      pt = me.getPoint();
      SwingUtilities.convertPointToScreen(pt, (Component)(me.getSource()));
      SwingUtilities.convertPointFromScreen(pt, _cmc);
      me = new MouseEvent(_cmc, me.getID(), me.getWhen(), me.getModifiersEx(), 
                          pt.x, pt.y, me.getClickCount(), me.isPopupTrigger(), me.getButton());
    } else {
      // Hit testing works in map coordinates; the previous hit is passed as the second argument to
      // getEntityAt and then replaced by the new result for the next callback.
      pt = _cmc.ComponentToMap(me.getPoint());
      ge = _cmc.getEntityAt(pt, _geLastFocus); 
      _geLastFocus = ge;
      // A result of -1 means no control point; any index of 0 or more selects the control-point
      // event.
      ctrl_pt = _cmc.getCtrlPointAt(pt); 
      command = _cmc.isPtInMiniBar(pt); 
    }

    // Priority is mini-bar, then control point, then entity type, and background last for a null
    // or unlisted entity; for example, a point that lies both inside the mini-bar and over a
    // concept yields a mini-bar event carrying the command, with the concept still set as its
    // entity.
    if(null != command) {
      cmap_evt = new CMapMouseClickedMiniBarEvt(_mod);
      ((CMapMouseClickedMiniBarEvt)cmap_evt)._command = command;
    } else if(ctrl_pt >= 0) {
      cmap_evt = new CMapMouseClickedConnectionCtrlPtEvt(_mod);
      ((CMapMouseClickedConnectionCtrlPtEvt)cmap_evt)._ctrlPt = ctrl_pt;
    } else if(ge instanceof GraphicalConcept) {
      cmap_evt = new CMapMouseClickedConceptEvt(_mod);
    } else if(ge instanceof GraphicalConnection) {
      cmap_evt = new CMapMouseClickedConnectionEvt(_mod);
    } else if(ge instanceof GraphicalLinkingPhrase) {
      cmap_evt = new CMapMouseClickedLinkingPhraseEvt(_mod);
    } else if(ge instanceof GraphicalResourceGroup) {
      cmap_evt = new CMapMouseClickedResourceGroupEvt(_mod);
    } else if(ge instanceof GraphicalResourceLink) {
      cmap_evt = new CMapMouseClickedResourceLinkEvt(_mod);
    } else {
      cmap_evt = new CMapMouseClickedBackgroundEvt(_mod);
    }

    // -- Post the event. --
    _cmc.setLastFocusOfMouseEvent(ge);
    // The entity is stored even for mini-bar and control-point events, and it is null for a
    // background click.
    cmap_evt._ge = ge;
    cmap_evt._mevt = me; 
    cmap_evt._cmapComp = _cmc;

    // Posting failures are printed and swallowed, so the exception never reaches the AWT event
    // dispatch.
    try { 
      _core.postModuleEvt(cmap_evt); 
    } catch (Exception e) { e.printStackTrace(); }
  }
  
  public void mousePressed(MouseEvent me) { 
    // Records this listener's component as the one where the gesture began; the field is static,
    // so release and drag handlers on any listener compare against it.
    _currentCMC = _cmc; 
    GraphicalEntity ge = null;
    String command = null;
    CMapMouseEvt cmap_evt = null;
    Point pt;
    int ctrl_pt = -1;

    if(me.getSource() instanceof CMapRLPopupMenuItem) {
      ge = ((CMapRLPopupMenuItem)me.getSource()).getGraphicalResourceLinkRef();
      pt = me.getPoint();
      SwingUtilities.convertPointToScreen(pt, (Component)(me.getSource()));
      SwingUtilities.convertPointFromScreen(pt, _cmc);
      me = new MouseEvent(_cmc, me.getID(), me.getWhen(), me.getModifiersEx(), 
                          pt.x, pt.y, me.getClickCount(), me.isPopupTrigger(), me.getButton());
    } else {
      pt = _cmc.ComponentToMap(me.getPoint());
      ge = _cmc.getEntityAt(pt, _geLastFocus); 
      _geLastFocus = ge;
      ctrl_pt = _cmc.getCtrlPointAt(pt);
      command = _cmc.isPtInMiniBar(pt);
    }

    if(null != command) {
      cmap_evt = new CMapMousePressedMiniBarEvt(_mod);
      ((CMapMousePressedMiniBarEvt)cmap_evt)._command = command;
    } else if(ctrl_pt >= 0) {
      cmap_evt = new CMapMousePressedConnectionCtrlPtEvt(_mod);
      ((CMapMousePressedConnectionCtrlPtEvt)cmap_evt)._ctrlPt = ctrl_pt;
    } else if(ge instanceof GraphicalConcept) {
      cmap_evt = new CMapMousePressedConceptEvt(_mod);
    } else if(ge instanceof GraphicalConnection) {
      cmap_evt = new CMapMousePressedConnectionEvt(_mod);
    } else if(ge instanceof GraphicalLinkingPhrase) {
      cmap_evt = new CMapMousePressedLinkingPhraseEvt(_mod);
    } else if(ge instanceof GraphicalResourceGroup) {
      cmap_evt = new CMapMousePressedResourceGroupEvt(_mod);
    } else if(ge instanceof GraphicalResourceLink) {
      cmap_evt = new CMapMousePressedResourceLinkEvt(_mod);
    } else {
      cmap_evt = new CMapMousePressedBackgroundEvt(_mod);
    }

    _cmc.setLastFocusOfMouseEvent(ge);
    cmap_evt._ge = ge;
    cmap_evt._mevt = me; 
    cmap_evt._cmapComp = _cmc;
    cmap_evt._cmapComp = _cmc;

    try { 
      _core.postModuleEvt(cmap_evt); 
    } catch (Exception e) { e.printStackTrace(); }
  }
  
  public void mouseReleased(MouseEvent me) { 
    GraphicalEntity ge = null;
    String command = null;
    CMapMouseEvt cmap_evt = null;
    Point pt;
    int ctrl_pt = -1;
    // Defaults to this listener's component; it may be swapped below for the static current
    // component.
    CMapComponent cmc = _cmc;

    if(me.getSource() instanceof CMapRLPopupMenuItem) {
      pt = me.getPoint();
      SwingUtilities.convertPointToScreen(pt, (Component)(me.getSource()));
      SwingUtilities.convertPointFromScreen(pt, cmc);
      ge = ((CMapRLPopupMenuItem)me.getSource()).getGraphicalResourceLinkRef();
      me = new MouseEvent(cmc, me.getID(), me.getWhen(), me.getModifiersEx(), 
                          pt.x, pt.y, me.getClickCount(), me.isPopupTrigger(), me.getButton());
    } else {
      pt = me.getPoint();
      // If the static current component is visible and is not this one, the point is moved via
      // screen coordinates from this component into that one, and the event is rebuilt with that
      // component as its source; hit testing, focus and the posted event then all refer to that
      // component.
      if(null != _currentCMC && _currentCMC.isVisible() && _currentCMC != cmc) {
        cmc = _currentCMC;
        SwingUtilities.convertPointToScreen(pt, _cmc);
        SwingUtilities.convertPointFromScreen(pt, cmc);
        me = new MouseEvent(cmc, me.getID(), me.getWhen(), me.getModifiersEx(), 
                            pt.x, pt.y, me.getClickCount(), me.isPopupTrigger());
      }

      // Reads the point from the possibly rebuilt event, so it is in the chosen component's
      // coordinates before being turned into map coordinates.
      pt = cmc.ComponentToMap(me.getPoint());
      ge = cmc.getEntityAt(pt, _geLastFocus); 
      _geLastFocus = ge;
      ctrl_pt = cmc.getCtrlPointAt(pt); 
      command = cmc.isPtInMiniBar(pt); 
    }

    if(null != command) {
      cmap_evt = new CMapMouseReleasedMiniBarEvt(_mod);
      ((CMapMouseReleasedMiniBarEvt)cmap_evt)._command = command;
    } else if(ctrl_pt >= 0) {
      cmap_evt = new CMapMouseReleasedConnectionCtrlPtEvt(_mod);
      ((CMapMouseReleasedConnectionCtrlPtEvt)cmap_evt)._ctrlPt = ctrl_pt;
    } else if(ge instanceof GraphicalConcept) {
      cmap_evt = new CMapMouseReleasedConceptEvt(_mod);
    } else if(ge instanceof GraphicalConnection) {
      cmap_evt = new CMapMouseReleasedConnectionEvt(_mod);
    } else if(ge instanceof GraphicalLinkingPhrase) {
      cmap_evt = new CMapMouseReleasedLinkingPhraseEvt(_mod);
    } else if(ge instanceof GraphicalResourceGroup) {
      cmap_evt = new CMapMouseReleasedResourceGroupEvt(_mod);
    } else if(ge instanceof GraphicalResourceLink) {
      cmap_evt = new CMapMouseReleasedResourceLinkEvt(_mod);
    } else {
      cmap_evt = new CMapMouseReleasedBackgroundEvt(_mod);
    }

    // Focus and the event's component go to the chosen component, which is not always the one this
    // listener was built for.
    cmc.setLastFocusOfMouseEvent(ge);
    cmap_evt._ge = ge;
    cmap_evt._mevt = me; 
    cmap_evt._cmapComp = cmc;

    try { 
      _core.postModuleEvt(cmap_evt); 
    } catch (Exception e) { e.printStackTrace(); }
  }

  public void mouseEntered(MouseEvent me) { 
    // Entering sets the static current component, which later release and drag events on other
    // listeners may be redirected to.
    _currentCMC = _cmc;
    CMapMouseEnteredEvt cmap_evt = new CMapMouseEnteredEvt(_mod);
    // Enter and exit events carry the whole concept map reference as their entity instead of
    // hit-testing a point.
    cmap_evt._ge = _cmc.getGraphicalConceptMapRef();
    cmap_evt._mevt = me; 
    cmap_evt._cmapComp = _cmc;

    try { 
      _core.postModuleEvt(cmap_evt); 
    } catch (Exception e) { e.printStackTrace(); }
  }

  public void mouseExited(MouseEvent me) { 
    // Leaving does not clear the static current component, so it keeps pointing at the last
    // component that was entered, pressed or moved over.
    CMapMouseExitedEvt cmap_evt = new CMapMouseExitedEvt(_mod);
    cmap_evt._ge = _cmc.getGraphicalConceptMapRef();
    cmap_evt._mevt = me; 
    cmap_evt._cmapComp = _cmc;

    try { 
      _core.postModuleEvt(cmap_evt); 
    } catch (Exception e) { e.printStackTrace(); }
  }

  public void mouseDragged(MouseEvent me) { 
    GraphicalEntity ge = null;
    CMapMouseEvt cmap_evt = null;
    String command = null;
    CMapComponent cmc = _cmc;
    Point pt;
    int ctrl_pt = -1;

    // For a popup item the original event and point are kept unchanged, and, unlike click, press
    // and release, no rebuild with the component as source is done here.
    if(me.getSource() instanceof CMapRLPopupMenuItem) {
      pt = me.getPoint();
      ge = ((CMapRLPopupMenuItem)me.getSource()).getGraphicalResourceLinkRef();
    } else {
      pt = me.getPoint();
      // Same retargeting rule as in mouseReleased: a visible current component other than this one
      // receives the converted point and becomes the source of the rebuilt event.
      if(null != _currentCMC && _currentCMC.isVisible() && _currentCMC != cmc) {
        cmc = _currentCMC;
        SwingUtilities.convertPointToScreen(pt, _cmc);
        SwingUtilities.convertPointFromScreen(pt, cmc);
        me = new MouseEvent(cmc, me.getID(), me.getWhen(), me.getModifiersEx(), 
                            pt.x, pt.y, me.getClickCount(), me.isPopupTrigger());
      }

      // The converted point is used directly here, which matches the rebuilt event's coordinates
      // when a retarget took place.
      pt = cmc.ComponentToMap(pt);
      ge = cmc.getEntityAt(pt, _geLastFocus); 
      _geLastFocus = ge;
      ctrl_pt = cmc.getCtrlPointAt(pt); 
      command = cmc.isPtInMiniBar(pt); 
    }

    if(null != command) {
      cmap_evt = new CMapMouseDraggedMiniBarEvt(_mod);
      ((CMapMouseDraggedMiniBarEvt)cmap_evt)._command = command;
    } else if(ctrl_pt >= 0) {
      cmap_evt = new CMapMouseDraggedConnectionCtrlPtEvt(_mod);
      ((CMapMouseDraggedConnectionCtrlPtEvt)cmap_evt)._ctrlPt = ctrl_pt;
    } else if(ge instanceof GraphicalConcept) {
      cmap_evt = new CMapMouseDraggedConceptEvt(_mod);
    } else if(ge instanceof GraphicalConnection) {
      cmap_evt = new CMapMouseDraggedConnectionEvt(_mod);
    } else if(ge instanceof GraphicalLinkingPhrase) {
      cmap_evt = new CMapMouseDraggedLinkingPhraseEvt(_mod);
    } else if (ge instanceof GraphicalResourceGroup) {
      cmap_evt = new CMapMouseDraggedResourceGroupEvt(_mod);
    } else if (ge instanceof GraphicalResourceLink) {
      cmap_evt = new CMapMouseDraggedResourceLinkEvt(_mod);
    } else {
      cmap_evt = new CMapMouseDraggedBackgroundEvt(_mod);
    }

    cmc.setLastFocusOfMouseEvent(ge);
    cmap_evt._ge = ge;
    cmap_evt._mevt = me; 
    cmap_evt._cmapComp = cmc;

    try { 
      _core.postModuleEvt(cmap_evt); 
    } catch (Exception e) { e.printStackTrace(); }
  }

  public void mouseMoved(MouseEvent me) { 
    // Moving over this component makes it the static current component, for use by later release
    // and drag events.
    _currentCMC = _cmc; 
    GraphicalEntity ge = null;
    CMapMouseEvt cmap_evt = null;
    String command = null;
    Point pt;
    int ctrl_pt = -1;

    if(me.getSource() instanceof CMapRLPopupMenuItem) {
      pt = me.getPoint();
      ge = ((CMapRLPopupMenuItem)me.getSource()).getGraphicalResourceLinkRef();
    } else {
      pt = _cmc.ComponentToMap(me.getPoint());
      ge = _cmc.getEntityAt(pt, _geLastFocus); 
      _geLastFocus = ge;
      ctrl_pt = _cmc.getCtrlPointAt(pt);
      command = _cmc.isPtInMiniBar(pt); 
    }
    
    if(null != command) {
      cmap_evt = new CMapMouseMovedMiniBarEvt(_mod);
      ((CMapMouseMovedMiniBarEvt)cmap_evt)._command = command;
    } else if(ctrl_pt >= 0) {
      cmap_evt = new CMapMouseMovedConnectionCtrlPtEvt(_mod);
      ((CMapMouseMovedConnectionCtrlPtEvt)cmap_evt)._ctrlPt = ctrl_pt;
    } else if(ge instanceof GraphicalConcept) {
      cmap_evt = new CMapMouseMovedConceptEvt(_mod);
    } else if(ge instanceof GraphicalConnection) {
      cmap_evt = new CMapMouseMovedConnectionEvt(_mod);
    } else if(ge instanceof GraphicalLinkingPhrase) {
      cmap_evt = new CMapMouseMovedLinkingPhraseEvt(_mod);
    } else if(ge instanceof GraphicalResourceGroup) {
      cmap_evt = new CMapMouseMovedResourceGroupEvt(_mod);
    } else if(ge instanceof GraphicalResourceLink) {
      cmap_evt = new CMapMouseMovedResourceLinkEvt(_mod);
    } else {
      cmap_evt = new CMapMouseMovedBackgroundEvt(_mod);
    }

    // Unlike the other mouse handlers, this one never calls setLastFocusOfMouseEvent, so hovering
    // changes the last hit entity but not the component's focus.
    cmap_evt._ge = ge;
    cmap_evt._mevt = me; 
    cmap_evt._cmapComp = _cmc;

    try { 
      _core.postModuleEvt(cmap_evt); 
    } catch (Exception e) { e.printStackTrace(); }
  }

  public void keyTyped(KeyEvent ke) { 
    // Key events are forwarded with only the component and the raw key event; no hit test is done
    // and no entity is set.
    CMapKeyTypedEvt cmap_evt = new CMapKeyTypedEvt(_mod);
    cmap_evt._cmapComp = _cmc;
    cmap_evt._kevt = ke;

    try { 
      _core.postModuleEvt(cmap_evt); 
    } catch (Exception e) { e.printStackTrace(); }
  }

  public void keyPressed(KeyEvent ke) { 
    CMapKeyPressedEvt cmap_evt = new CMapKeyPressedEvt(_mod);
    cmap_evt._cmapComp = _cmc;
    cmap_evt._kevt = ke;

    try { 
      _core.postModuleEvt(cmap_evt); 
    } catch (Exception e) { e.printStackTrace(); }
  }
  public void keyReleased(KeyEvent ke) { 
    CMapKeyReleasedEvt cmap_evt = new CMapKeyReleasedEvt(_mod);
    cmap_evt._cmapComp = _cmc;
    cmap_evt._kevt = ke;

    try { 
      _core.postModuleEvt(cmap_evt); 
    } catch (Exception e) { e.printStackTrace(); }
  }

  public void dragEnter(DropTargetDragEvent dtde) 
  { 
    // Accepts with the combined action of all registered listeners; with no listeners, or none
    // offering an action, this is 0, which is ACTION_NONE.
    dtde.acceptDrag(getAcceptType(dtde));
  }

  // Combines the drop actions offered by all registered drag-over listeners.
  private int getAcceptType(DropTargetDragEvent dtde) 
  { 
    // Bitwise OR of each listener's answer; for example ACTION_COPY (1) from one listener and
    // ACTION_MOVE (2) from another gives 3, ACTION_COPY_OR_MOVE.
    int dnd_type = 0;
    for (int i = 0; i < _dragOverListeners.size(); i++)
    {
      DragOverListener dol;
      dol = ((DragOverListener)(_dragOverListeners.elementAt(i)));
      dnd_type = dnd_type | dol.getDropAction(dtde);
    }
    return dnd_type;
  }
  
  public void dragOver(DropTargetDragEvent dtde) 
  { 
    Point pt = _cmc.ComponentToMap(dtde.getLocation());
    // Uses the one-argument getEntityAt, so drag hit testing neither reads nor updates the last
    // hit entity.
    GraphicalEntity ge = _cmc.getEntityAt(pt);
    CMapEntityEvt cmap_evt = null;
    int dnd_type = getAcceptType(dtde);
    dtde.acceptDrag(dnd_type);

    // While the pointer stays over the entity already highlighted, nothing is posted, so repeated
    // dragOver callbacks do not repost the same highlight.
    if(ge != null && _dragOverSelectEvt != null && ge.equals(_dragOverSelectEvt._ge))
      return;

    // Undoes the previous highlight: selected concepts and linking phrases get a matching deselect
    // event for the old entity and component, while a rollover focus is replaced by a new rollover
    // focus on the entity now under the pointer, which may be null.
    if(_dragOverSelectEvt != null) {
      if(_dragOverSelectEvt instanceof CMapSelectConceptEvt) {
        cmap_evt = new CMapDeselectConceptEvt(_mod);
        cmap_evt._ge = _dragOverSelectEvt._ge;
        cmap_evt._cmapComp = _dragOverSelectEvt._cmapComp;
      }
      else if(_dragOverSelectEvt instanceof CMapSelectLinkingPhraseEvt) {
        cmap_evt = new CMapDeselectLinkingPhraseEvt(_mod);
        cmap_evt._ge = _dragOverSelectEvt._ge;
        cmap_evt._cmapComp = _dragOverSelectEvt._cmapComp;
      }
      else if(_dragOverSelectEvt instanceof CMapSetRolloverFocusEvt) {
        cmap_evt = new CMapSetRolloverFocusEvt(_mod);
	cmap_evt._ge = ge;
	cmap_evt._cmapComp = _dragOverSelectEvt._cmapComp;
      }

      if(cmap_evt != null) {
        try { 
          _core.postModuleEvt(cmap_evt); 
        } catch (Exception e) { 
          System.out.println("stack trace #1 in CMapListener::dragOver");
          e.printStackTrace(); 
        }
      }
      // Cleared whether or not an undo event was built, so the highlight is undone at most once.
      _dragOverSelectEvt = null;
    }

    // A new highlight is posted only when some listener accepts the drag: concepts and linking
    // phrases are selected, and resource groups get rollover focus; any other entity, or none,
    // gets no highlight.
    if (dnd_type != DnDConstants.ACTION_NONE)
    {
      cmap_evt = null;
      if (ge instanceof GraphicalConcept) 
        cmap_evt = new CMapSelectConceptEvt(_mod);
      else if (ge instanceof GraphicalLinkingPhrase) 
        cmap_evt = new CMapSelectLinkingPhraseEvt(_mod);
      else if (ge instanceof GraphicalResourceGroup)
        cmap_evt = new CMapSetRolloverFocusEvt(_mod);

      if(cmap_evt != null) {
        _cmc.setLastFocusOfMouseEvent(ge);
        cmap_evt._ge = ge;
        cmap_evt._cmapComp = _cmc;

       try { 
         _core.postModuleEvt(cmap_evt); 
       } catch (Exception e) { 
         System.out.println("stack trace in CMapEditMod::hndlCMapMouseEvt");
         e.printStackTrace(); 
       }
      }
      // Stored even when null, so the next dragOver or dragExit finds nothing left to undo.
      _dragOverSelectEvt = cmap_evt;
    }
  }

  public void dropActionChanged(DropTargetDragEvent dtde) 
  { 
  }

  /**
   * Undoes a remaining concept or linking-phrase selection when the drag leaves; a rollover focus
   * leaves no event to post, and in every case the remembered highlight is cleared.
   */
  public void dragExit(DropTargetEvent dte) 
  { 
    CMapEntityEvt cmap_evt = null;

    if(null != _dragOverSelectEvt) {
      if(_dragOverSelectEvt instanceof CMapSelectConceptEvt)
        cmap_evt = new CMapDeselectConceptEvt(_mod);
      else if(_dragOverSelectEvt instanceof CMapSelectLinkingPhraseEvt)
        cmap_evt = new CMapDeselectLinkingPhraseEvt(_mod);
      else if(_dragOverSelectEvt instanceof CMapSetRolloverFocusEvt) {
      }

      if(null != cmap_evt) {
        cmap_evt._ge = _dragOverSelectEvt._ge;
        cmap_evt._cmapComp = _dragOverSelectEvt._cmapComp;

        try { 
          _core.postModuleEvt(cmap_evt); 
        } catch (Exception e) { 
          System.out.println("stack trace #1 in CMapListener::dragExit");
          e.printStackTrace(); 
        }
      }
    }
    _dragOverSelectEvt = null;
  }

  public void drop(DropTargetDropEvent dtde) 
  { 
    // Hit testing uses the drop location in map coordinates, in the same way as dragOver.
    Point pt = _cmc.ComponentToMap(dtde.getLocation());
    GraphicalEntity ge = _cmc.getEntityAt(pt);

    try {
      _cmc.setLastFocusOfMouseEvent(ge);
      // The dropped-object event carries the raw drop event, the entity under the drop point
      // (possibly null) and the component, for the module's handlers.
      CMapDroppedObjectEvt cmap_evt = new CMapDroppedObjectEvt(_mod, dtde, ge, _cmc);
      _core.postModuleEvt(cmap_evt); 
      // The drop is reported complete only after posting succeeds; if posting throws, dropComplete
      // is never reached.
      dtde.dropComplete(true);
    } catch(Exception ex) { 
      System.out.println("Printing exception in CMapListener::drop"); 
      ex.printStackTrace();
    }
  }

  /**
   * Static registration: a listener added here decides drop acceptance for every concept-map
   * component, not just one.
   */
  public static void addDragOverListener(DragOverListener dol) 
  {
    _dragOverListeners.addElement(dol);
  }

  public static void removeDragOverListener(DragOverListener dol) 
  {
    _dragOverListeners.removeElement(dol);
  }

  /**
   * Holds DragOverListener instances; order does not affect the result because their drop actions
   * are OR-ed together.
   */
  private static Vector _dragOverListeners = new Vector();
  // ---------------------------------------------------------------------------
  protected CMapComponent _cmc = null;
  protected Core _core = null;
  protected Module _mod = null;
  /**
   * The select or rollover event last posted by dragOver, kept so the highlight can be undone;
   * null when nothing is highlighted.
   */
  protected CMapEntityEvt _dragOverSelectEvt = null;
  /**
   * Entity found by the last mouse hit test, passed back as the second argument to getEntityAt on
   * the next one.
   */
  protected GraphicalEntity _geLastFocus = null;
  /**
   * Static across all listeners: the component where the last press, enter or move happened, used
   * by release and drag to retarget their events.
   */
  protected static CMapComponent _currentCMC = null;
}
