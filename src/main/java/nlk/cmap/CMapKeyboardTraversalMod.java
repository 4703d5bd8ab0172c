package nlk.cmap;

import core.base.Core;
import core.base.Module;
import core.util.I18N;

import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.geom.Point2D;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import javax.swing.JScrollPane;

import nlk.base.DrawingContext;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalNode;
import nlk.base.ObjectId;
import nlk.event.cmap.CMapDeselectAllEntitiesEvt;
import nlk.event.cmap.CMapDeselectConnectionEvt;
import nlk.event.cmap.CMapDeselectEntityEvt;
import nlk.event.cmap.CMapExpandShrinkBigNode;
import nlk.event.cmap.CMapSelectConnectionEvt;
import nlk.event.cmap.CMapSelectEntityEvt;
import nlk.util.CMapComponent;

/*
 *  provides keyboard traversal of concept map
 *  nodes and connections
 */

public class CMapKeyboardTraversalMod implements Module {

  protected Core _core;
  
  public void initialize(Core core) throws Exception {
    _core = core;
  }
  
  @Override
  public String getName() {
    return "CMapKeyboardTraversalMod";
  }
    
  public String getVersion() {
    String v = "$Revision: 1.3 $";
    // Strips the 11-character "$Revision: " prefix and the trailing " $". For example, "$Revision:
    // 1.3 $" gives "1.3".
    return v.substring(11, v.length() - 2);
  }
  
  public String getDescription() {
    return "CMapKeyboardTraversalMod";
  }
  
  public void registerDSTypes() throws Exception {
  }
  
  public void registerPopupTypes() throws Exception {
  } 
  
  public void addMenus() throws Exception {
  }
  
  public void addEvtHandlers() throws Exception {
    int priority = 17;

	// The handler is named by a string, so renaming the method means changing this string too.
	_core.registerForModuleEvt(this, 
	new nlk.event.cmap.CMapKeyPressedEvt(), 
	this, 
	"hndlCMapKeyPressedEvent", 
	5);
  }
  
  public void addDSInstances() throws Exception {
  }
  
  public void getFromCore() throws Exception {
  }
  
  public void initCompleted() {
  }
  
  public boolean okToTerminate() {
    return true;
  }
  
  public void preliminaryCleanup() throws Exception {
  }
  
  public void finalCleanup() {
  }
  
  public String getAuthorAddress() {
    return "author@mail.example";
  }
  
  /**
   * Pairs a connection with its angle in degrees, which is used only while sorting.
   */
  protected class ConAngle {
    public GraphicalConnection _gcon = null;
    public double _dAngle = 0;
  }
  
  ////////////////////////////////////////////////////////////////////////

  protected Module _thisMod = this;
  protected I18N _i18N;

  /*
   *  events
   */
  public void hndlCMapKeyPressedEvent(nlk.event.cmap.CMapKeyPressedEvt evt) {
	if (evt._cmapComp.isEditInProgress()) {
	  return;  // ignore this if editing is in progress
	}
	
	if (evt._bHandled)
	  return;
		  
	Module mod = null;
	switch (evt._kevt.getKeyCode()) {
		case KeyEvent.VK_A:
		case KeyEvent.VK_D:
			// handle "A" and "D" keys
			// select the node at the first/second end of the selected connection
			boolean bPrevious = evt._kevt.getKeyCode() == KeyEvent.VK_A;

		    Enumeration entities = evt._cmapComp.getSelectedGraphicalEntitys();
			GraphicalNode graphicalNode = null;
			GraphicalConnection graphicalConnection = null;
		    int nNodeCnt = 0;
		    int nConnectionCnt = 0;
		    int nOtherEntityCnt = 0;
		    while (entities.hasMoreElements()) {
		      GraphicalEntity ge = (GraphicalEntity)entities.nextElement ();
		      if (ge instanceof GraphicalConceptMap) { //ignore this one
		      } else if (ge instanceof GraphicalNode) {
			    nNodeCnt++;
				graphicalNode = (GraphicalNode)ge;
		      } else if (ge instanceof GraphicalConnection) {
			    GraphicalConnection conn = (GraphicalConnection)ge;
				nConnectionCnt++;
				graphicalConnection = conn;
		      } else {
		        nOtherEntityCnt++;
				// This break leaves only the while loop. The count check after the loop is what
				// leaves the switch.
				break;  // cannot handle this selection
		      }
		    }

			if (nOtherEntityCnt != 0)
			  break;  // cannot handle this selection
			if (nConnectionCnt != 1)
			  break; // need exactly one selected connection
			  
		    GraphicalNode newNode = null;
		    if (bPrevious) {
			  newNode = graphicalConnection.getFirstGraphicalNodeRef();
			} else {
  			  newNode = graphicalConnection.getSecondGraphicalNodeRef();
			}
			// A hidden end node is replaced by the root collapsed big node that contains it.
			if (newNode != null && !newNode.isVisible())
			  newNode = GraphicalNode.getRootCollapsedBigNode(newNode);

			// Nothing happens when the target end is the node that is already selected.
			if (newNode == null || newNode == graphicalNode)
			  break; // have not found the right node

			// deselect old entity if necessary
			if (graphicalNode != null) {				
				// Only the last node found in the selection is deselected. The connection stays
				// selected.
				CMapDeselectEntityEvt desEnt = new CMapDeselectEntityEvt (_thisMod);
				desEnt._cmapComp = evt._cmapComp;
				desEnt._ge = graphicalNode;
				try {
					_core.postModuleEvt(desEnt);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			
			CMapSelectEntityEvt cm = new CMapSelectEntityEvt (_thisMod);
			cm._cmapComp = evt._cmapComp;
			cm._ge = newNode;
			try {
			  _core.postModuleEvt (cm);
			} catch (Exception e) {
			  e.printStackTrace();
			}
						
			evt._bHandled = true;
			break;
		case KeyEvent.VK_W:
		case KeyEvent.VK_S:
			// handle "W" and "S" keys
			// select prior/next connection of the selected node in clockwise order
		    entities = evt._cmapComp.getSelectedGraphicalEntitys();
			graphicalNode = null;
			graphicalConnection = null;
		    nNodeCnt = 0;
		    nConnectionCnt = 0;
		    nOtherEntityCnt = 0;
		    while (entities.hasMoreElements()) {
		      GraphicalEntity ge = (GraphicalEntity)entities.nextElement ();
		      if (ge instanceof GraphicalConceptMap) { //ignore this one
		      } else if (ge instanceof GraphicalNode) {
			    nNodeCnt++;
				graphicalNode = (GraphicalNode)ge;
		      } else if (ge instanceof GraphicalConnection) {
			    GraphicalConnection conn = (GraphicalConnection)ge;
				nConnectionCnt++;
				graphicalConnection = conn;
		      } else {
		        nOtherEntityCnt++;
			    break;  // cannot handle this selection
		      }

		    }
			if (nOtherEntityCnt != 0)
			  break;  // cannot handle this selection

			if (nNodeCnt != 1)
			  break; // need exactly one selected node

    		Vector vecConnections = getClockwiseOrderedConnections (
				graphicalNode, 
				evt._cmapComp.getGraphicalConceptMapRef().getId(),
				evt._cmapComp.getDrawingContext());
									  
			if (vecConnections.isEmpty())
			  break;
			
			GraphicalConnection newConn = null;
			// Two or more selected connections also take the else branch, which clears them all
			// and starts again from the first connection.
			if (nConnectionCnt == 1) {
		      // find previous/next vector element from position of graphicalConnection
			  int nStartPos = vecConnections.indexOf(graphicalConnection);
			  // If the selected connection is not in the list, indexOf gives -1. The walk then
			  // starts at the first element for S, or the last for W.
			  int nNextPos = nStartPos; 
			  int nIncrement = evt._kevt.getKeyCode() == KeyEvent.VK_W ? -1 : 1;
				newConn = null;
			  nNextPos += nIncrement;
			  while (nNextPos != nStartPos ) {
			    if (nNextPos >= vecConnections.size())
			      nNextPos = 0; // wrap around at top
			    else if (nNextPos <= -1)
			      nNextPos = vecConnections.size() - 1;  // wrap around at bottom
				newConn = (GraphicalConnection)vecConnections.elementAt (nNextPos);
			    if (newConn != null && newConn.isVisible()) {
			      break; // found next visible connection
				}
			    nNextPos+=nIncrement;
			  }
			  // With a single connection, the walk wraps straight back to it. newConn then equals
			  // the start, and the key is ignored.
			  if (newConn != graphicalConnection) {
			    // deselect previously selected connection
			    CMapDeselectConnectionEvt desConn = new CMapDeselectConnectionEvt (_thisMod);
			    desConn._cmapComp = evt._cmapComp;
			    desConn._name = evt._name;
			    desConn._ge = graphicalConnection;
			    try {
			      _core.postModuleEvt (desConn);
			    } catch (Exception e) {
			      e.printStackTrace();
			    }
			  } else
			    newConn = null; // if no new connection then ignore ('W' or 'S') event
			} else {
			  // select first connection in list sorted in clockwise direction
			  // use first element in vector (default behavior)
			  newConn = (GraphicalConnection)vecConnections.firstElement();

			  // select provided node first
			  CMapDeselectAllEntitiesEvt desEnt = new CMapDeselectAllEntitiesEvt (_thisMod);
			  desEnt._cmapComp = evt._cmapComp;
			  desEnt._name = evt._name;
			  try {
			    // The posting order is deselect all, then reselect the node, then select the
			    // connection. Moving the deselect-all later could clear the new selections.
			    _core.postModuleEvt (desEnt);
			  } catch (Exception e) {
			    e.printStackTrace();
			  }

			  CMapSelectEntityEvt cmNode = new CMapSelectEntityEvt (_thisMod);
			  cmNode._cmapComp = evt._cmapComp;
			  cmNode._name = evt._name;
			  cmNode._ge = graphicalNode;
			  try {
			    _core.postModuleEvt (cmNode);
			  } catch (Exception e) {
			    e.printStackTrace();
			  }
			}
			
			if (newConn == null) 
			  break;
			
			// do the connection selection
			CMapSelectConnectionEvt cmConn = new CMapSelectConnectionEvt (_thisMod);
			cmConn._cmapComp = evt._cmapComp;
			cmConn._name = evt._name;
			cmConn._ge = newConn;
			try {
			  _core.postModuleEvt (cmConn);
			} catch (Exception e) {
			  e.printStackTrace();
			}
						
			evt._bHandled = true;
			break;
		case KeyEvent.VK_TAB:
			// handle "TAB" and "shift TAB" key
			// select next node in left-to-right/top-to-bottom order in graphicalEntities
		    entities = evt._cmapComp.getSelectedGraphicalEntitys();
			graphicalNode = null;
			newNode = null;
		    nNodeCnt = 0;
		    nConnectionCnt = 0;
		    nOtherEntityCnt = 0;
			
		    while (entities.hasMoreElements()) {
		      GraphicalEntity ge = (GraphicalEntity)entities.nextElement ();
		      if (ge instanceof GraphicalConceptMap) { //ignore this one
		      } else if (ge instanceof GraphicalNode) {
			    nNodeCnt++;
				graphicalNode = (GraphicalNode)ge;
		      } else if (ge instanceof GraphicalConnection) {
			    GraphicalConnection conn = (GraphicalConnection)ge;
				nConnectionCnt++;
		      } else {
		        nOtherEntityCnt++;
			    break;  // cannot handle this selection
		      }
		    }

			if (nOtherEntityCnt != 0)
			  break;  // cannot handle this selection

			JScrollPane scroller = evt._cmapComp.getContainingScrollPane();
			if (scroller == null)
			  break;

			if (!(nNodeCnt == 1 || nNodeCnt == 0))
			  break;  // cannot handle this selection
			  
			// get list of nodes in left-to-right/top-to-bottom order
			Vector vecNodes = getNodeGridList (evt._cmapComp);
			newNode = null;
			Rectangle viewPortRect = scroller.getViewport().getViewRect();
		    // With no node selected, the first visible node wholly inside the viewport wins.
		    // Failing that, the first node in grid order is used, even if it is off-screen.
		    if (nNodeCnt == 0) {
			  // no node is selected so find first node in view in left-to-right/top-to-bottom order
			  int nPos = 0;
			  for ( ; nPos < vecNodes.size(); nPos++) {
			    newNode = (GraphicalNode)vecNodes.elementAt (nPos);
			    if (newNode != null && newNode.isVisible() &&
			        viewPortRect.contains (newNode.getBounds (
			        evt._cmapComp.getDrawingContext()))) {
			      break; // found first node in view
				}
				newNode = null;
			  }

			  if (newNode == null && !vecNodes.isEmpty()) {
			    // still no node in view so set to unseen node at start of list
			    newNode = (GraphicalNode)vecNodes.firstElement(); 
			  }
			} else if (nNodeCnt == 1) {
		      // find next vector element from position of graphicalNode
			  int nStartPos = vecNodes.indexOf (graphicalNode);
			  // If the node is not in the grid list, indexOf gives -1. The walk then starts at the
			  // first node, or at the last node with Shift.
			  int nNextPos = nStartPos; 
			  int nIncrement = (evt._kevt.isShiftDown() ? -1 : 1);
				newNode = null;
			  nNextPos += nIncrement;
			  while (nNextPos != nStartPos ) {
			    if (nNextPos >= vecNodes.size())
			      nNextPos = 0; // wrap around at top
			    else if (nNextPos <= -1)
			      nNextPos = vecNodes.size() - 1;  // wrap around at bottom
				newNode = (GraphicalNode)vecNodes.elementAt (nNextPos);
			    if (newNode != null && newNode.isVisible())
			      break; // found next visible node
			    nNextPos+=nIncrement;
			  }
			  if (newNode != graphicalNode) {
			    // deselect previously selected node
			    CMapDeselectEntityEvt desNode = new CMapDeselectEntityEvt (_thisMod);
			    desNode._cmapComp = evt._cmapComp;
			    desNode._ge = graphicalNode;
			    desNode._name = evt._name;
			    try {
			      _core.postModuleEvt (desNode);
			    } catch (Exception e) {
			      e.printStackTrace();
			    }
			  } else
			    newNode = null; // if no new node then ignore TAB event
			}

			// Deselect-all also drops the current node, even when no new node is selected below.
			if (nConnectionCnt != 0) {
			  // deselect connections
			  CMapDeselectAllEntitiesEvt desEnt = new CMapDeselectAllEntitiesEvt (_thisMod);
			  desEnt._cmapComp = evt._cmapComp;
			  desEnt._name = evt._name;
			  try {
			    _core.postModuleEvt (desEnt);
			  } catch (Exception e) {
			    e.printStackTrace();
			  }
			}

			if (newNode == null) 
			  break;
			  
			// do the node selection
			CMapSelectEntityEvt cm2 = new CMapSelectEntityEvt (_thisMod);
			cm2._cmapComp = evt._cmapComp;
			cm2._ge = newNode;
			cm2._name = evt._name;
			try {
			  _core.postModuleEvt (cm2);
			} catch (Exception e) {
			  e.printStackTrace();
			}
						
			evt._bHandled = true;
							  
			Rectangle newNodeRect = newNode.getBounds (evt._cmapComp.getDrawingContext());
			if (!viewPortRect.contains (newNodeRect)) {
			  // center in view port
			  int wd = viewPortRect.width;
			  int ht = viewPortRect.height;	
			  // These are the node's top-left corner plus half the viewport size. For example, a
			  // node at (900, 300) with a 400x200 viewport gives (1100, 400).
			  int x = newNodeRect.x + wd / 2;
			  int y = newNodeRect.y + ht / 2;
			  nlk.event.cmap.CMapCenterViewPortEvt evt2 = 
			  new nlk.event.cmap.CMapCenterViewPortEvt (_thisMod, evt._cmapComp, x, y);
			  evt2._name = evt._name;
			  try {
			    _core.postModuleEvt(evt2);
			  } catch (Exception e) {
			    e.printStackTrace();
			  }
			}
			break;
		case KeyEvent.VK_ESCAPE:
			// handle "escape" key
			// deselect all
			if (evt._cmapComp.getSelectedGraphicalEntitys().hasMoreElements()) {
			  // if any graphicalEntity or connection is selected then deselect
			  CMapDeselectAllEntitiesEvt desEnt = new CMapDeselectAllEntitiesEvt (_thisMod);
			  desEnt._cmapComp = evt._cmapComp;
			  try {
			    _core.postModuleEvt (desEnt);
			  } catch (Exception e) {
			    e.printStackTrace();
			  }
			  // The key is consumed only when something was selected, so other handlers still see
			  // Escape otherwise.
			  evt._bHandled = true;
			}
			break;
		case KeyEvent.VK_B:
			// handle CTRL-B key
			if (!evt._kevt.isControlDown())
			  break;

			entities = evt._cmapComp.getSelectedGraphicalEntitys();
		    GraphicalNode gn = null;
		    nNodeCnt = 0;
		    nConnectionCnt = 0;
		    nOtherEntityCnt = 0;

		    while (entities.hasMoreElements()) {
		      GraphicalEntity ge = (GraphicalEntity)entities.nextElement ();
		      // Non-node entities, the concept map included, are only counted. A second node
		      // clears gn, so nothing happens.
		      if (ge instanceof GraphicalNode) {
			    if (nNodeCnt != 0) {
				  gn = null; // too many nodes
				  break;
				}
			    nNodeCnt++;
				gn = (GraphicalNode)ge;
		      } else { // ignore entities other than nodes
		        nOtherEntityCnt++;
		      }
		    }
			
		    if (gn == null)
			  break; // need exactly one graphical node selected
			  
			// only handle big nodes
			if (!gn.getNodeRef().isBigNode())
			  break;
			  
			// we have one node selected so generate expand/shrink event
			CMapExpandShrinkBigNode bign = new CMapExpandShrinkBigNode (_thisMod);
			bign._cmapComp = evt._cmapComp;
			bign._ge = gn;
			bign._name = evt._name;
			// This toggles the big node: it expands if currently shrunk, and otherwise shrinks.
			bign._bExpand = !gn.isExpanded();
			try {
			  _core.postModuleEvt (bign);
			} catch (Exception e) {
			  e.printStackTrace();
			}
			
			evt._bHandled = true;
							
			break;
    }
  }
  
  /*
   *  return vector of graphical nodes from component in
   *  left-to-right/top-to-bottom order; 
   */
   protected Vector getNodeGridList (CMapComponent comp) {
     Vector vec = new Vector(11);
	 GraphicalNode gn = null;
	 Rectangle nRect = null;
     // Rows are 50-pixel bands of y. For example, y=120 and y=149 both fall in row 2, y=150 falls
     // in row 3, and nodes in the same row sort by x.
     int nX=0, nY=0, nHt = 50;
	 Object o = null;

     Enumeration entities = comp.getGraphicalEntities();
     while (entities.hasMoreElements()) {
       o = entities.nextElement ();
	     GraphicalEntity ge = (GraphicalEntity)o;
		 // Hidden entities never enter the list, so TAB can never land on them.
		 if (!ge.isVisible())
		   continue;

		 if (ge instanceof GraphicalNode) {
		   gn = (GraphicalNode)ge;

		   // Expanded big nodes are placed by the centre of their big-node bounds rather than by
		   // getX/getY.
		   if (gn.getNodeRef().isBigNode() && gn.isExpanded()) {
		     nRect = gn.getBigNodeBounds (comp.getDrawingContext());
			 nX = (int)nRect.getCenterX();
			 nY = (int)nRect.getCenterY();
		   } else {		   
		     nX = gn.getX();
			 nY = gn.getY() / nHt;
		   }

		   // find where this element belongs
		   int nPos = 0;
		   for ( ; nPos < vec.size(); nPos++) {
		     GraphicalNode gn2 = (GraphicalNode)vec.elementAt (nPos);
			 int nY2 = gn2.getY() / nHt;
			 // A node is inserted before the first node in a later row, or in the same row further
			 // right. Exact ties go after the nodes already placed.
			 if (nY < nY2)
			   break;
			else if (nY == nY2 && nX < gn2.getX())
			   break; 
		   }
		   vec.insertElementAt (ge, nPos);
		 } 
		 // ignore connections for now
	 }
		
	 return vec;
   }
  
  
      
  /**
   * Returns the node's visible connections in the map, sorted by the angle of their first path
   * point around the node's x/y. W/S navigation relies on this order.
   */
  protected Vector getClockwiseOrderedConnections (
                                  GraphicalNode gn, 
				  ObjectId cmapid, 
				  DrawingContext context) {
		Vector vecConnections = gn.getAllVisibleCons (cmapid);
		Vector vec = new Vector(11);
		double dX = 0;
		double dY = 0;
      dX = gn.getX();
	  dY = gn.getY();

	  int nPos = 0;
	  Enumeration connections = vecConnections.elements();
	  while (connections.hasMoreElements()) {
	    ConAngle ca = new ConAngle();
	    ca._gcon = (GraphicalConnection)connections.nextElement();
		if (!ca._gcon.isVisible())
		  continue;
		  
        Object o = ca._gcon.getTrans(context);
		if (o == null)
		  continue;
		  
        Hashtable ht = (Hashtable)o;
		Vector pointvec = (Vector)ht.get ("points_vector");
		// Only the first point of the connection's path is used as its direction from the node.
		// The transform must hold a non-empty "points_vector", or this call throws.
		Point2D point = (Point2D)pointvec.firstElement();
        double dX2 = point.getX();
		double dY2 = point.getY();
        // The angle runs over (0, 360] and grows clockwise on screen, where y points down. With
        // the node at (100, 100), a first point at (50, 100) gives 90, (100, 50) gives 180, (150,
        // 100) gives 270 and (100, 150) gives 360. So the list starts left of the node and goes
        // up, right, then down.
        ca._dAngle = Math.toDegrees (Math.atan2 (-1.0 * (dX - dX2), dY - dY2)) + 180.0;

		nPos = 0;
		for ( ; nPos < vec.size(); nPos++) {
		  ConAngle ca2 = (ConAngle)vec.elementAt (nPos);
		  // Strict comparison puts a connection with an angle equal to an earlier one after it, so
		  // ties keep their enumeration order.
		  if (ca2._dAngle > ca._dAngle)
		    break;
		}

		vec.insertElementAt (ca, nPos);
	  }

	  // make into element of connections
	  for (int n = 0; n < vec.size(); n++) {
	    // Each ConAngle is swapped in place for its connection, so callers get a Vector of
	    // GraphicalConnection sorted by angle.
	    ConAngle ca = (ConAngle)vec.elementAt (n);
        vec.setElementAt (ca._gcon, n);
	  }
		
	  return vec;
   }
    
}
