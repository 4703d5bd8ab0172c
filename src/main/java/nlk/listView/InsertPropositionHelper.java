package nlk.listView;

import core.base.Core;

import java.awt.Point;
import java.awt.Rectangle;
import java.util.Enumeration;

import nlk.base.Concept;
import nlk.base.ConceptMap;
import nlk.base.Connection;
import nlk.base.DrawingContext;
import nlk.base.GraphicalConcept;
import nlk.base.GraphicalConceptMap;
import nlk.base.GraphicalConnection;
import nlk.base.GraphicalEntity;
import nlk.base.GraphicalLinkingPhrase;
import nlk.base.GraphicalNode;
import nlk.base.LinkingPhrase;
import nlk.base.Node;
import nlk.event.cmap.CMapAddConceptEvt;
import nlk.event.cmap.CMapAddConnectionEvt;
import nlk.event.cmap.CMapAddEntityEvt;
import nlk.util.CMapComponent;

public class InsertPropositionHelper
{
	/**
	 * The ConceptMap the Proposition will be inserted into.
	 */
	protected ConceptMap _cmap;

	/**
	 * The GraphicalConceptMap shown by the CMapComponent.
	 */
	private GraphicalConceptMap _gcm;

	/**
	 * Stores a reference to the CMapComponent that the Proposition
	 * will be inserted on.
	 */
	private CMapComponent _cmc;
        private Core _core;

	
	
	public InsertPropositionHelper(CMapComponent cmc, Core core){
		_cmc = cmc;
		
		// obtain references to the maps of the CMapComponent where
		// Proposition will be inserted into
		_gcm = _cmc.getGraphicalConceptMapRef();
		_cmap = _gcm.getConceptMapRef();
                _core = core;
	}
	
	/**
	 * Inserts the proposition "source label target", reusing concepts and
	 * linking phrases already on the map where they match.
	 */
        public void insertProposition(String source, String label, String target) {
		Concept concept01 = findMatchingConcept(source);
		Concept concept02 = findMatchingConcept(target);
		
		GraphicalConcept graphicalConcept01 = null;
		
		if (concept01 == null){
			concept01 = new Concept(source);
			graphicalConcept01 = new GraphicalConcept(concept01);
			
			if (concept02 != null){
				// The source concept is new but the target exists, so an incoming phrase with the
				// same label can be reused. The new concept is hung above that phrase as a parent
				// and nothing else is added.
				LinkingPhrase linkingPhrase = findLinkingPhrase(label, concept02.getIncomingConnectionRefs(), true);
				
				if (linkingPhrase != null){
					GraphicalLinkingPhrase glp = (GraphicalLinkingPhrase) linkingPhrase.getGraphicalRepRefs().nextElement(); 
					
					addParentNode(graphicalConcept01, glp);
					return;
				}	
			}
			
			addConcept(graphicalConcept01);
		}
		else {
			// An existing concept is assumed to have at least one graphical rep; nextElement
			// throws if the enumeration is empty.
			graphicalConcept01 = (GraphicalConcept) concept01.getGraphicalRepRefs().nextElement();
		}
		
		// check if concept02 is null in the next segment
		// look for graphical connections with label directed from concept01
		// if none exists, attach with new node
		LinkingPhrase linkingPhrase = findLinkingPhrase(label, concept01.getOutgoingConnectionRefs(), false);
		
		if (linkingPhrase != null){
			GraphicalLinkingPhrase glp = (GraphicalLinkingPhrase) getGraphicalRepRef(linkingPhrase);
			
			if (concept02 == null){
				concept02 = new Concept(target);			
				addChildNode(glp, new GraphicalConcept(concept02));
			} else if(!areNodesConnected(linkingPhrase, concept02)) {
				addConnection(glp, (GraphicalConcept)concept02.getGraphicalRepRefs().nextElement());
			} else {
				System.out.println("looks like this proposition is already part of the map");
			}
		}
		else {
			linkingPhrase = new LinkingPhrase(label);
			GraphicalLinkingPhrase glp = new GraphicalLinkingPhrase(linkingPhrase);
                        // The new phrase is placed below the source concept and connected to it
                        // before the target is attached, because the target's position is computed
                        // from the phrase.
                        addChildNode(graphicalConcept01, glp);
			
			if (concept02 == null){
				concept02 = new Concept(target);
				addChildNode(glp, new GraphicalConcept(concept02));
			}
			else {
				addConnection(glp, (GraphicalConcept)concept02.getGraphicalRepRefs().nextElement());
			}
		}
		
	}
	
	/**
	 * Positions the new node near the parent node and connect
	 * the two with a line.
	 * 
	 * @param parentNode	The GraphicalNode used to position the
	 * 						new node in CMapComponent.
	 * @param childNode		The GraphicalNode that we are trying to
	 * 						find a place for.
	 * @return				The newly added connection.
	 */
	public GraphicalConnection addChildNode(GraphicalNode parentNode, GraphicalNode childNode){
		// The size must be computed before placement, since the location search uses the node's
		// width and height.
		childNode.computeGraphicalData(new DrawingContext());
		
		try{
			Point p = locateNewChildNode(parentNode, childNode);
			childNode.setX(p.x);
			childNode.setY(p.y);

			CMapAddEntityEvt evt = new CMapAddEntityEvt();
			evt._ge = childNode;
			evt._cmapComp = _cmc;
		
			_core.postModuleEvt(evt);	
			
			// The entity event is posted before the connection event, so the node is on the map
			// when the connection to it is added.
			return addConnection(parentNode, childNode);
		} catch (Exception e){
			e.printStackTrace();
		}
		
		return null;
		
	}
	
	public GraphicalConnection addParentNode(GraphicalNode newNode, GraphicalNode childNode){
		try{
			// Unlike addChildNode and addConcept, no computeGraphicalData call is made here, so
			// placement uses whatever size newNode already has.
			Point p = locateNewParentNode(newNode, childNode);
			newNode.setX(p.x); newNode.setY(p.y);
		
			CMapAddEntityEvt evt = new CMapAddEntityEvt();
			evt._ge = newNode;
			evt._cmapComp = _cmc;
		
			_core.postModuleEvt(evt);
		
			return addConnection(newNode, childNode);
		} catch (Exception e){
			e.printStackTrace();
		}
		
		return null;
		
	}
	
	public void addConcept(GraphicalConcept newNode){
		newNode.computeGraphicalData(new DrawingContext());
				
		try{
			Point p = locateNewNode(newNode);
			newNode.setX(p.x); newNode.setY(p.y);
			
			CMapAddConceptEvt evt = new CMapAddConceptEvt();
			evt._ge = newNode;
			evt._cmapComp = _cmc;
		
			_core.postModuleEvt(evt);
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	public void addConceptVert(GraphicalConcept newNode){
		newNode.computeGraphicalData(new DrawingContext());
				
		try{
			Point p = locateNewNodeX(newNode);
			newNode.setX(p.x); newNode.setY(p.y);
			
			CMapAddConceptEvt evt = new CMapAddConceptEvt();
			evt._ge = newNode;
			evt._cmapComp = _cmc;
		
			_core.postModuleEvt(evt);
		} catch (Exception e){
			e.printStackTrace();
		}
	}
	
	/**
	 * Creates a new connection with the specified Node References.
	 * 
	 * @param start	The GraphicalNode the connection starts at.
	 * @param end	The GraphicalNode the connection ends at.
	 * @return		The new connection, or null if it could not be added.
	 */
	
	public GraphicalConnection addConnection(GraphicalNode start, GraphicalNode end){
		try {
			// The model connection goes from start to end; the graphical ends must be set in the
			// same order.
			Connection connection = new Connection(start.getNodeRef(), end.getNodeRef());		
			GraphicalConnection gc = new GraphicalConnection(connection);
			gc.setFirstGraphicalNodeRef(start);
			gc.setSecondGraphicalNodeRef(end);
			
			CMapAddConnectionEvt evt = new CMapAddConnectionEvt();
			evt._ge = gc;
			evt._cmapComp = _cmc;
			
			_core.postModuleEvt(evt);
			
			return gc;
		} catch (Exception e){
			e.printStackTrace();
		}
		
		return null;
	}
	
	/**
	 * Finds the Concept with the same label as the specified String.
	 * If there is not a matching Concept object, null is returned.
	 * 
	 * @param label The String to match.
	 */
	
	public Concept findMatchingConcept(String label){
		for(Enumeration e = _cmap.getConceptRefs(); e.hasMoreElements(); ){
			Concept concept = (Concept)e.nextElement();
			
			// Only the stored label has its whitespace collapsed and trimmed; the argument is
			// compared as given, so a search label with extra or outer spaces never matches.
			// findLinkingPhrase normalizes both sides.
			if (concept.getLabel().replaceAll("\\s+", " ").trim().equalsIgnoreCase(label)){
				return concept;
			}
		}
		
		return null;
	}
	
	/**
	 * Simple helper function to obtain the first GraphicalNodeRef on the
	 * Node.
	 * 
	 * @param node	The Node whose graphical representation is wanted.
	 * @return		The first GraphicalNode representing the Node.
	 */
	
	public GraphicalNode getGraphicalRepRef(Node node){
		return (GraphicalNode) ((GraphicalNode)node.getGraphicalRepRefs().nextElement());
	}
	
	/**
	 * Simple helper function to determine whether the specified
	 * Nodes are connected (if node1 --> node2)
	 * 
	 * @param node1 First Node
	 * @param node2	Second Node
	 * @return		Returns true if an outgoing connection is found
	 */
	
	public boolean areNodesConnected(Node node1, Node node2){
		if (node1 == null || node2 == null)
			return false;
		
		for(Enumeration<Connection> e = node1.getOutgoingConnectionRefs(); e.hasMoreElements(); ){
			Connection c = e.nextElement();
			
			// Only the outgoing connections of node1 are checked, so the result depends on
			// direction: node2 -> node1 gives false.
			if (c.getSecondNodeRef().equals(node2)){
				return true;
			}
		}
		
		return false;
	}
	
	// looks at the first node of incoming connections or the second node of
	// outgoing ones for a LinkingPhrase with a matching label
	public LinkingPhrase findLinkingPhrase(String label, Enumeration connectionRefs, boolean incoming){
		while(connectionRefs.hasMoreElements()){
			Connection connection = (Connection) connectionRefs.nextElement();

			// For incoming connections the linking phrase is the start node, and for outgoing ones
			// it is the end node, since a proposition runs concept -> phrase -> concept.
			Node other = incoming ? connection.getFirstNodeRef() : connection.getSecondNodeRef();
			
			if (other instanceof LinkingPhrase){
				LinkingPhrase linkingPhrase = (LinkingPhrase) other;
				
				// Both labels have runs of whitespace collapsed to one space and are trimmed
				// before a case-insensitive compare, so "is  a " matches "Is a".
				if (linkingPhrase.getLabel().replaceAll("\\s+", " ").trim().equalsIgnoreCase(label.replaceAll("\\s+", " ").trim())){
					return linkingPhrase;
				}
			}
		}
		
		return null;
	}
	
	// returns the connections start --> middleman and middleman --> end,
	// null where one is missing
	 public GraphicalConnection[] findConnections(Node start, Node middleman, Node end){
		GraphicalConnection connection1 = null;
		GraphicalConnection connection2 = null;
		
		for(Enumeration<Connection> e = start.getOutgoingConnectionRefs(); e.hasMoreElements(); ){
			Connection connection = e.nextElement();
			
			if (connection.getSecondNodeRef().equals(middleman)){
				// Only the first matching connection in each direction is used; its first
				// graphical rep is returned.
				connection1 = (GraphicalConnection) connection.getGraphicalRepRefs().nextElement();
				break;
			}
		}

		for(Enumeration<Connection> e = middleman.getOutgoingConnectionRefs(); e.hasMoreElements(); ){
			Connection connection = e.nextElement();
			
			if (connection.getSecondNodeRef().equals(end)){
				connection2 = (GraphicalConnection) connection.getGraphicalRepRefs().nextElement();
				break;
			}
		}
		
		return new GraphicalConnection[] { connection1, connection2 };		
	}
	
	/**
	 * Helper function used to find an unoccupied space on the
	 * CMapComponent for the specified GraphicalNode. The upper left
	 * corner will be set to the Point object returned.
	 * 
	 * @param newNode		The GraphicalNode that we are trying to find
	 * 						a place for.
	 * 
	 * @return				A Point object which represents the upper left
	 * 						of the GraphicalNode.
	 */
	
	protected Point locateNewNode(GraphicalNode newNode){
		final int INC_X = 50;
		final int INC_Y = 50;
		
		GraphicalEntity ge;
		
		Rectangle r = _cmc.getViewableArea();
		
		System.out.println("Viewable area is " + r.toString());
		
		int upperLeftX = r.x + INC_X;
		int upperLeftY = r.y + INC_Y;
		
		int lowerRightX = r.width;
		int lowerRightY = r.height;
		
		// if there are no concepts on the map, place this one
		// near the center
		
		if (_cmap.getNumConcepts() == 0){
			// This takes half of width minus x, not r.x plus half the width, so the centre is only
			// right when the view origin is 0. Example: r = (0,0,800,600) and node width 100 give
			// x = 350, y = 120.
			int x = ((r.width - r.x) /2) - (newNode.getWidth() / 2);
			int y = r.y + (int) (.20f * (r.height - r.y));
			
			x = x < 0 ? 0 : x;
			y = y < 0 ? 0 : y;
		
			return new Point(x, y);
		}
		
		// find the topmost concept and start searching from its row
		
		int firstAvailableY = Integer.MAX_VALUE;
		
		for(Enumeration e = _cmc.getAllGraphicalEntitys(); e.hasMoreElements(); ){
			Object o = e.nextElement();
			System.out.println(o);
			
			if (o instanceof GraphicalConcept){
				GraphicalConcept gc = (GraphicalConcept) o;
				// firstAvailableY stays at Integer.MAX_VALUE if the component holds no
				// GraphicalConcept even though the model counts concepts. The scan then runs no
				// rows and the fixed fallback is used.
				firstAvailableY = Math.min(firstAvailableY, gc.getY());
			}
		}

		// start looking from the Y coordinate and try to find a place

		for(int y = firstAvailableY; y < (lowerRightY - r.y); y += INC_Y){
			// r.width and r.height are treated as far-edge coordinates, so the scan ends at width
			// - r.x, not r.x + width.
			for(int x = r.x + INC_X; x < (lowerRightX - r.x); x += INC_X){			
				
				x = x < 0 ? 0 : x;
				y = y < 0 ? 0 : y;
				
				final Point p = new Point(x, y);
				ge = _cmc.getEntityAt(p);

				// Only the top-left point is tested, so a spot whose corner is free can still
				// overlap a node; canPlaceNode tests the whole rectangle instead.
				if (ge == null || !(ge instanceof GraphicalNode)){
					System.out.println(p);
					return p;
				}

				// occupied by a node, so continue
			}
		}

		// When no free grid point is found, the fixed point (100,100) is returned even if it is
		// occupied.
		return new Point(100,100);

	}
	
	/**
	 * Helper function used to find an unoccupied space on the
	 * CMapComponent for the specified GraphicalNode, searching column
	 * by column. The upper left corner will be set to the Point object
	 * returned.
	 * 
	 * @param newNode		The GraphicalNode that we are trying to find
	 * 						a place for.
	 * 
	 * @return				A Point object which represents the upper left
	 * 						of the GraphicalNode.
	 */
	
	protected Point locateNewNodeX(GraphicalNode newNode){
		final int INC_X = 50;
		final int INC_Y = 50;
		
		GraphicalEntity ge;
		
		Rectangle r = _cmc.getViewableArea();
		
		int upperLeftX = r.x + INC_X;
		int upperLeftY = r.y + INC_Y;
		
		int lowerRightX = r.width;
		int lowerRightY = r.height;
		
		// if there are no concepts on the map, place this one
		// near the upper left
		
		if (_cmap.getNumConcepts() == 0){
			return new Point(upperLeftX, upperLeftY);
		}
		
		// search column by column and try to find a place
		
		for(int x = upperLeftX; x < (lowerRightX - r.x); x += INC_X){
			for(int y = upperLeftY; y < (lowerRightY - r.y); y += INC_Y){			
				
				final Point p = new Point(x, y);
				ge = _cmc.getEntityAt(p);

				if (ge == null || !(ge instanceof GraphicalNode)){
					System.out.println(p);
					return p;
				}

				// occupied by a node, so continue
			}
		}

		return new Point(100,100);

	}
	
	/**
	 * Locates an unoccupied space (preferably just below the parent) for the new
	 * GraphicalNode we want to add to the map.
    
	 * @param parentNode		The GraphicalNode used to position the
	 * 							new node in CMapComponent.
	 * @param newNode			The new GraphicalNode we are trying to find
	 * 							a place for.
	 * 
	 * @return					A Point object representing the upper left
	 * 							of the new GraphicalNode.
	 */
	
	protected Point locateNewChildNode(GraphicalNode parentNode, GraphicalNode newNode){		
		int preferredDistFromParent = 75;
		int maxSearchDistance = 125;

		int parentNodeCenterX = parentNode.getX() + (parentNode.getWidth() / 2);
		int firstPeg = parentNode.getY() + parentNode.getHeight() + 10;

		// lonely node
		
		if (!parentNode.getNodeRef().getOutgoingConnectionRefs().hasMoreElements()){
			// If the parent has no outgoing connections yet, the child is centred under it,
			// preferredDistFromParent below firstPeg. Example: parent x 200, width 80, y 100,
			// height 30 and child width 60 give (210, 215).
			Point p = new Point(parentNodeCenterX - (newNode.getWidth() / 2), firstPeg + preferredDistFromParent);
			return p;
		}
		
		// try to find new free space... start searching at preferred distance and
		// go no more than maximum

		for(int radius = preferredDistFromParent; radius < maxSearchDistance; radius += 10){
			// sweep the angle from 0 up to 70
			for(int degrees = 0; degrees <= 70; degrees += 15){				
				// Math.cos and Math.sin take radians, so the loop value is used as radians here,
				// not degrees; the offsets jump around the circle instead of sweeping evenly.
				// Example: radius 75 and value 15 give cos(15)*75 ≈ -57 and sin(15)*75 ≈ 48.
				int deltaX = (int) (Math.cos(degrees) * radius);
				int deltaY = (int) (Math.sin(degrees) * radius);
				
				// offset the parent node center by deltaX and deltaY to create
				// an imaginary rectangle which is used to determine if the space
				// is empty
				
				int startNewNodeX = parentNodeCenterX - deltaX;
				// Because deltaY is subtracted, a positive sine moves the candidate above
				// firstPeg, toward the parent instead of below it.
				int startNewNodeY = firstPeg - deltaY;
				
				Point ul = new Point(startNewNodeX, startNewNodeY);
								
				if (canPlaceNode(newNode, ul)){
					return ul;
				}

				
				startNewNodeX = parentNodeCenterX + deltaX;
				startNewNodeY = firstPeg - deltaY;
				
				ul = new Point(startNewNodeX, startNewNodeY);
				
				if (canPlaceNode(newNode, ul)){
					return ul;
				}

			}
		}

		// couldn't find place near parent, so place it somewhere in its vicinity

		return new Point(parentNode.getX() + 10, parentNode.getY() + 65);
	}
	
	protected Point locateNewParentNode(GraphicalNode newNode, GraphicalNode childNode) {
		int preferredDistFromChild = 75;
		int maxSearchDistance = 150;
		
		int childNodeCenterX = childNode.getX() + (childNode.getWidth() / 2);
		int firstPeg = childNode.getY();
		
		if (!childNode.getNodeRef().getIncomingConnectionRefs().hasMoreElements()){
			// Unlike the child case, the x here is the child's centre, not centre minus half the
			// new node's width, so the parent starts at the centre line.
			Point p = validPoint(new Point(childNodeCenterX, firstPeg - preferredDistFromChild));
			return p;
		}
		
		// try to find new free space... start searching at preferred distance and
		// go no more than maximum

		for(int radius = preferredDistFromChild; radius < maxSearchDistance; radius += 10){
			// sweep the angle from 90 down to 0
			for(int degrees = 90; degrees >= 0; degrees -= 10){				
				// As above, the loop value goes to the trig functions as radians, so each value
				// from 90 down to 0 gives a position that is not the matching angle in degrees.
				int deltaX = (int) (Math.cos(degrees) * radius);
				int deltaY = (int) (Math.sin(degrees) * radius);
				
				// offset the child node center by deltaX and deltaY to create
				// an imaginary rectangle which is used to determine if the space
				// is empty
				
				int startNewNodeX = childNodeCenterX - deltaX;
				int startNewNodeY = firstPeg - deltaY;
				
				Point ul = new Point(startNewNodeX, startNewNodeY);

				if (canPlaceNode(newNode, ul)){
					return validPoint(ul);
				}

				startNewNodeX = childNodeCenterX + deltaX;
				startNewNodeY = firstPeg - deltaY;
				
				ul = new Point(startNewNodeX, startNewNodeY);
				
				if (canPlaceNode(newNode, ul)){
					return validPoint(ul);
				}

			}
		}

		// couldn't find place near child, so place it somewhere in its vicinity

		return validPoint(new Point(childNodeCenterX, firstPeg));
	}
	
	public Point validPoint(Point p){
		// A negative coordinate is replaced with 100, not 0, and each axis is handled on its own.
		// The Point passed in is changed in place.
		if (p.x < 0) p.x = 100;
		if (p.y < 0) p.y = 100;
		
		return p;
	}
	
	/**
	 * Helper function used to determine whether the specified squared
	 * space is occupied with objects.
	 * 
	 * @param newNode	The GraphicalNode whose size defines the space.
	 * @param point		The upper left of the space.
	 * @return			True if nothing but the map itself lies in the space.
	 */
	
	protected boolean canPlaceNode(GraphicalNode newNode, Point point) {
		GraphicalEntity ge;
		Rectangle r = new Rectangle(point.x, point.y, newNode.getWidth(), newNode.getHeight());
		
		// Candidates with negative coordinates are rejected before any hit test is run.
		if (point.x < 0 || point.y < 0) 
			return false;
		
		// using the specified point, create a big rectangle on
		// screen with dimensions set to the newNode's size
		
		int endX = point.x + newNode.getWidth();
		int endY = point.y + newNode.getHeight();
		
		// now, start searching within the imaginary rectangle for
		// non null items
		
		for(int y = point.y; y < endY; y++){
			// Every pixel of the node's area is hit-tested, so the cost grows with width times
			// height. Example: a 100x40 node makes 4000 getEntityAt calls per candidate.
			for(int x = point.x; x < endX; x++){
				
				// check the x, y point on the graphical concept map for
				// anything but a ConceptMap
				
				point = new Point(x,y);
				ge = _cmc.getEntityAt(point);
				
				// A hit on the map itself counts as free space; any other entity, including a
				// connection, blocks the spot.
				if (ge != null && !(ge instanceof GraphicalConceptMap)){
					return false;
				}
			}
		}
		
		// nothing but the map itself was found, so the space is free
		
		return true;
	}
}
