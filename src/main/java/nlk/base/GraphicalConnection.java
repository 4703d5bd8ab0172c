package nlk.base;

import core.util.graphics.CoreGraphicsUtils;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Point;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.GeneralPath;
import java.awt.geom.PathIterator;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Vector;

import nlk.exception.CircularReferenceXcp;
import nlk.exception.CloneXcp;
import nlk.exception.DuplicateElementXcp;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.ItemNotFoundXcp;
import nlk.exception.VersionMismatchXcp;

/**
 * The graphical representation of a Connection entity. The
 * GraphicalConnection's state is also dependent upon the states of its
 * corresponding Node entities.
 * 
 */
public class GraphicalConnection extends GraphicalEntity implements Cloneable {

	/**
	 * Constructs a GraphicalConnection representing the given Connection.
	 * 
	 */
	public GraphicalConnection(Connection conn) {
		// The id is the connection's id prefixed with "ge:".
		super(new ObjectId("ge:" + conn.getId().toString()), TRANSIENT_VARIABLE_COUNT);
		if (null == conn)
			throw new NullPointerException("conn");

		// initialize state
		setConnectionRef(conn);

		// construct fields
		_controlPoints = new ExtVector(CONTROL_POINTS_VECTOR_SIZE);
		_firstNodeConnectionPoint = CONNECTION_PT_DEFAULT;
		_secondNodeConnectionPoint = CONNECTION_PT_DEFAULT;

		// initialize hash
		put(CONTROL_POINTS_KEY, _controlPoints);
		// The connection points are stored boxed in the hashtable as well as in the transient
		// fields. updateHashtable keeps them in step.
		put(FIRST_CONNECTION_POINT_KEY, new Integer(_firstNodeConnectionPoint));
		put(SECOND_CONNECTION_POINT_KEY, new Integer(_secondNodeConnectionPoint));

	}

	/** Constructs a GraphicalConnection with a fully-qualified ObjectId. */
	public GraphicalConnection(ObjectId id) {
		super(id, TRANSIENT_VARIABLE_COUNT);
	}

	/**
	 * Returns the keys to the default instance variables. The order of the keys
	 * in the vector may be important so DO NOT ARBITRARILY CHANGE THE ORDER NOR
	 * REMOVE KEYS PREVIOUSLY POPULATED.
	 */
	public Vector getDefaultKeys() {
		// Keys are appended after the parent class keys, and their order must stay stable.
		Vector keys = super.getDefaultKeys();
		keys.add(CONTROL_POINTS_KEY);
		keys.add(FIRST_CONNECTION_POINT_KEY);
		keys.add(SECOND_CONNECTION_POINT_KEY);
		keys.add(FIRST_GRAPHICAL_NODE_KEY);
		keys.add(SECOND_GRAPHICAL_NODE_KEY);
		return keys;
	}

	/**
	 * Returns the first GraphicalNode's connection point id.
	 */
	public int getFirstNodeConnectionPointPos() {
		return _firstNodeConnectionPoint;
	}

	/**
	 * Sets the first GraphicalNode's connection point id.
	 */
	public void setFirstNodeConnectionPointPos(int nCnt) {
		_firstNodeConnectionPoint = nCnt;
		super.setModified();
	}

	/**
	 * Returns the second GraphicalNode's connection point id.
	 */
	public int getSecondNodeConnectionPointPos() {
		return _secondNodeConnectionPoint;
	}

	/**
	 * Sets the second GraphicalNode's connection point id.
	 */
	public void setSecondNodeConnectionPointPos(int nCnt) {
		_secondNodeConnectionPoint = nCnt;
		super.setModified();
	}

	/** Adds default style sheet keys and values to given StyleSheet */
	public static void addDefaultStyles(StyleSheet ss) {
		// These defaults differ from the fallbacks used when a key is unset. Direction, for
		// example, falls back to 4 in computeGraphicalData but defaults to 6 here.
		ss.put(CONNECTION_DIRECTION, new Integer(6));
		ss.put(CONNECTION_LINE_COLOR, new ExtColor(Color.black));
		ss.put(CONNECTION_LINE_THICKNESS, new Integer(1));
		ss.put(CONNECTION_LINE_TYPE, new Integer(2));
		ss.put(CONNECTION_LINE_STYLE, new Integer(1));

	}

	/**
	 * Returns the string that defines what style class this GraphicalConnection
	 * should be.
	 */
	public static String getEntityStyleType() {
		return "nlk.base.graphicalconnection";
	}

	/**
	 * Adds the given GraphicalEntity as a shadow reference if it is of the
	 * expected type.
	 */
	protected void addShadowGraphicalRepRef(GraphicalEntity ge) throws CircularReferenceXcp, DuplicateElementXcp {
		try {
			// The cast rejects any entity that is not a GraphicalConnection with
			// IllegalArgumentException.
			super.addShadowGraphicalRepRef((GraphicalConnection) ge);
		}
		catch (ClassCastException cce) {
			throw new IllegalArgumentException("ge not a GraphicalConnection");
		}
	}

	/**
	 * Returns the Connection entity that this GraphicalConnection represents.
	 */
	public Connection getConnectionRef() {
		return (Connection) super.getEntityRef();
	}

	/**
	 * Sets the Connection entity that this GraphicalConnection represents.
	 */
	public void setConnectionRef(Connection conn) {
		if (null == conn)
			throw new NullPointerException("conn");
		super.setEntityRef(conn);
	}

	/**
	 * Sets the GraphicalConceptMap that this GraphicalConnection belongs to.
	 */
	public void setGraphicalConceptMapRef(GraphicalConceptMap gcm) {
		if (null == gcm)
			throw new NullPointerException("gcm");
		setGraphicalContainerRef(gcm);
	}

	/**
	 * Returns the GraphicalNode that this GraphicalConnection refers to as the
	 * first node.
	 */
	public GraphicalNode getFirstGraphicalNodeRef() {
		return _firstGraphicalNode;
	}

	/**
	 * Sets the GraphicalNode that this GraphicalConnection refers to as the
	 * first node.
	 */
	public void setFirstGraphicalNodeRef(GraphicalNode gn) {
		if (null == gn)
			throw new NullPointerException("gn");

		// verify that the given GraphicalNode represents the first node
		Connection conn;
		// The node is checked against the connection's first node by id, and only when a
		// connection is set.
		if (null != (conn = getConnectionRef()))
			if (false == gn.getNodeRef().getId().equals(conn.getFirstNodeRef().getId()))
				throw new IllegalArgumentException("gn does not represent first node");

		_firstGraphicalNode = gn;
		super.setModified();
	}

	/**
	 * Returns the GraphicalNode that this GraphicalConnection refers to as the
	 * second node.
	 */
	public GraphicalNode getSecondGraphicalNodeRef() {
		return _secondGraphicalNode;
	}

	/**
	 * Sets the GraphicalNode that this GraphicalConnection refers to as the
	 * second node.
	 */
	public void setSecondGraphicalNodeRef(GraphicalNode gn) {
		if (null == gn)
			throw new NullPointerException("gn");

		// verify that the given GraphicalNode represents the second node
		Connection conn;
		// The node is checked against the connection's second node by id, and only when a
		// connection is set.
		if (null != (conn = getConnectionRef()))
			if (false == gn.getNodeRef().getId().equals(conn.getSecondNodeRef().getId()))
				throw new IllegalArgumentException("gn does not represent second node");

		_secondGraphicalNode = gn;
		super.setModified();
	}

	/**
	 * Adds the given ExtPoint to the list of control points.
	 */
	public void addControlPointRef(ExtPoint p) throws DuplicateElementXcp {
		if (null == p)
			throw new NullPointerException("p");

		// check if p already exists in control points
		if (_controlPoints.contains(p))
			throw new DuplicateElementXcp(p.toString());

		// Adding or removing points does not call setModified, unlike the node and
		// connection-point setters.
		_controlPoints.addElement(p);
	}

	/**
	 * Removes the specified ExtPoint from the list of control points.
	 * 
	 * @param p
	 *            The ExtPoint object to remove.
	 */
	public void removeControlPoint(ExtPoint p) throws ItemNotFoundXcp {
		if (null == p)
			throw new NullPointerException("p");

		// A point that is not present throws ItemNotFoundXcp instead of being ignored.
		if (false == _controlPoints.removeElement(p))
			throw new ItemNotFoundXcp(p.toString());
	}

	/** Removes all control points from this Connection. */
	public void removeAllControlPoints() {
		_controlPoints.removeAllElements();
	}

	/**
	 * Returns an enumeration of the control points as ExtPoint objects. If
	 * there are none (no bends in the connection) then the enumeration will be
	 * empty.
	 */
	public Enumeration getControlPointRefs() {
		return _controlPoints.elements();
	}

	/**
	 * If the GraphicalEntity is being unmarshalled (deserialized), the
	 * transient variables are initialized with the corresponding values from
	 * the non-transient hashtable. If the class version number has been changed
	 * without updating the saved transient variables, then the necessary
	 * initialization is performed if possible.
	 */
	public void updateTransients() throws VersionMismatchXcp, IncompatibleVersionXcp, EssentialFieldMissingXcp {
		boolean bClassUpdated = false;

		// Each missing field is filled with its default before VersionMismatchXcp is thrown, so
		// the object stays usable after that exception. A value of the wrong type instead throws
		// IncompatibleVersionXcp.
		super.updateTransients();
		// A reloaded connection counts as drawn until computeGraphicalData decides otherwise.
		_bIsDrawn = true;

		// a stored value of the wrong type means an incompatible version
		try {
			
		_firstGraphicalNode = (GraphicalNode) get(FIRST_GRAPHICAL_NODE_KEY);
		_secondGraphicalNode = (GraphicalNode) get(SECOND_GRAPHICAL_NODE_KEY);
		
		_controlPoints = (ExtVector) get(CONTROL_POINTS_KEY);
		if (null == _controlPoints) {
			_controlPoints = new ExtVector(CONTROL_POINTS_VECTOR_SIZE);
			put(CONTROL_POINTS_KEY, _controlPoints);
			bClassUpdated = true;
		}
		Integer i = (Integer) get(FIRST_CONNECTION_POINT_KEY);
		if (null == i) {
			_firstNodeConnectionPoint = CONNECTION_PT_DEFAULT;
			bClassUpdated = true;
			setModified();
		}
		else
			_firstNodeConnectionPoint = i.intValue();

		i = (Integer) get(SECOND_CONNECTION_POINT_KEY);
		if (null == i) {
			_secondNodeConnectionPoint = CONNECTION_PT_DEFAULT;
			bClassUpdated = true;
			setModified();
		}
		else
			_secondNodeConnectionPoint = i.intValue();
		}
		catch (ClassCastException cce) {
			throw new IncompatibleVersionXcp();
		}

		if (bClassUpdated) {
			throw new VersionMismatchXcp();
		}
		return;
	}

	/**
	 * Before this GraphicalConnection is marshalled (externalized, serialized),
	 * the corresponding non-transient hashtable entries are set from the
	 * current values of the transient variables.
	 */
	public void updateHashtable() {
		// Control points are not written back because the hashtable already holds the same vector
		// object. A missing node reference removes its key rather than storing null.
		super.updateHashtable();

		if (null != _firstGraphicalNode)
			put(FIRST_GRAPHICAL_NODE_KEY, _firstGraphicalNode);
		else
			remove(FIRST_GRAPHICAL_NODE_KEY);

		if (null != _secondGraphicalNode)
			put(SECOND_GRAPHICAL_NODE_KEY, _secondGraphicalNode);
		else
			remove(SECOND_GRAPHICAL_NODE_KEY);

		put(FIRST_CONNECTION_POINT_KEY, new Integer(_firstNodeConnectionPoint));
		put(SECOND_CONNECTION_POINT_KEY, new Integer(_secondNodeConnectionPoint));

	}

	/**
	 * Stores the point an end of this connection is being dragged to; 0 selects
	 * the first end, any other value the second.
	 */
	public void setMakingConnectionPoint(Point p, int nConnectionPoint) {
		if (p == null)
			return;
		// 0 selects the first end. Any other value, including negatives, selects the second.
		if (nConnectionPoint == 0)
			putTrans("MAKING_CONNECTION_PT1", p);
		else
			putTrans("MAKING_CONNECTION_PT2", p);

	}

	/**
	 * Clears the dragged point of the given end; 0 selects the first end, any
	 * other value the second.
	 */
	public void unSetMakingConnectionPoint(int nConnectionPoint) {
		if (nConnectionPoint == 0)
			removeTrans("MAKING_CONNECTION_PT1");
		else
			removeTrans("MAKING_CONNECTION_PT2");

	}

	/**
	 * Derives and returns a computed hashtable of the graphical entities for
	 * this GraphicalConnection. This is dependent on its corresponding
	 * GraphicalNode(s) location. As a side effect this method will mark whether
	 * this GraphicalConnection is visible or not (check isVisible()).
	 */
	public Hashtable computeGraphicalData(DrawingContext context) {

		StyleSheet ssLocal = getStyleSheet();

		Integer nConnectionDirection = (Integer) context.get(CONNECTION_DIRECTION, ssLocal);
		if (nConnectionDirection == null)
			nConnectionDirection = new Integer(4);

		Integer nConnectionThickness = (Integer) context.get(CONNECTION_LINE_THICKNESS, ssLocal);
		if (nConnectionThickness == null)
			nConnectionThickness = new Integer(1);

		Integer nConnectionStyle = (Integer) context.get(CONNECTION_LINE_STYLE, ssLocal);
		if (nConnectionStyle == null)
			nConnectionStyle = new Integer(1);

		GraphicalNode startGN = getFirstGraphicalNodeRef();
		GraphicalNode endGN = getSecondGraphicalNodeRef();

		GraphicalNode rootStartGN = GraphicalNode.getRootCollapsedBigNode(startGN);
		GraphicalNode rootEndGN = GraphicalNode.getRootCollapsedBigNode(endGN);

		Point2D ptMakeConnection1 = (Point2D) getTrans("MAKING_CONNECTION_PT1");
		boolean bMakingConnection = false;
		if (ptMakeConnection1 != null)
			bMakingConnection = true;

		Point2D ptMakeConnection2 = (Point2D) getTrans("MAKING_CONNECTION_PT2");
		boolean bMakingConnection2 = false;
		if (ptMakeConnection2 != null)
			bMakingConnection2 = true;

		// Both ends collapse into the same collapsed node, so nothing is drawn. Only a bounding
		// rectangle is cached, built from the two end points and the control points the style
		// would show. _bIsDrawn is cleared, so isVisible() returns false until a later compute
		// reaches the drawn path.
		if (rootStartGN != null && rootStartGN == rootEndGN) { // Connections
																// within a
																// single
																// collapsed
																// node are not
																// drawn but
																// stored
			Hashtable ht = new Hashtable(3);
			Rectangle2D boundsRect2D = new Rectangle2D.Float();

			// initialize polygon selection area
			Polygon selectionPoly = new Polygon();
			// start point
			Point2D pStartConnect = ptMakeConnection1;
			if (pStartConnect == null)
				pStartConnect = startGN.getConnectionPoint(context, _firstNodeConnectionPoint);
			selectionPoly.addPoint((int) pStartConnect.getX(), (int) pStartConnect.getY());
			// end point
			Point2D pEndConnect = ptMakeConnection2;
			if (pEndConnect == null)
				pEndConnect = endGN.getConnectionPoint(context, _secondNodeConnectionPoint);
			selectionPoly.addPoint((int) pEndConnect.getX(), (int) pEndConnect.getY());
			
			// control points
			int nNumberOfCtrlPointsVisible = 0;
			switch (nConnectionStyle.intValue()) {
			case 2:
				nNumberOfCtrlPointsVisible = 1;
				break;
			case 3:
				nNumberOfCtrlPointsVisible = 2;
				break;
			case 4:
			case 5:
				nNumberOfCtrlPointsVisible = _controlPoints.size();
				break;
			default:
				break;
			}

			// This caps the count at what is actually stored. For example, style 3 with only one
			// stored point gives one polygon point, not two, so elementAt never goes out of range.
			if (nNumberOfCtrlPointsVisible > _controlPoints.size())
				nNumberOfCtrlPointsVisible = _controlPoints.size();

			for (int ii = 0; ii < nNumberOfCtrlPointsVisible; ii++) {
				ExtPoint pCtrl = (ExtPoint) _controlPoints.elementAt(ii);
				selectionPoly.addPoint(pCtrl.x, pCtrl.y);
			}

			boundsRect2D = selectionPoly.getBounds2D();
			ht.put(BOUNDING_RECT, boundsRect2D);

			putTrans(context, ht);
			_bIsDrawn = false;
			return ht;
		}

		_bIsDrawn = true;

		boolean bFirstWasRoot = (rootStartGN != null);
		boolean bSecondWasRoot = (rootEndGN != null);
		// If an end is inside a collapsed node, the line attaches to that root node at connection
		// point 0 instead of the stored point. The stored fields stay unchanged.
		int nFirstConnectionPoint = _firstNodeConnectionPoint;
		int nSecondConnectionPoint = _secondNodeConnectionPoint;
		if (bFirstWasRoot) {
			startGN = rootStartGN;
			nFirstConnectionPoint = 0;
		}
		if (bSecondWasRoot) {
			endGN = rootEndGN;
			nSecondConnectionPoint = 0;
		}
		// true while the corresponding end is being dragged by the user
		boolean bXChanged1 = true;
		boolean bYChanged1 = true;

		Point2D p1;
		if ((p1 = ptMakeConnection1) == null) {
			p1 = startGN.getConnectionPoint(context, nFirstConnectionPoint);
			bXChanged1 = false;
		}

		Point2D p2;
		if ((p2 = ptMakeConnection2) == null) {
			p2 = endGN.getConnectionPoint(context, nSecondConnectionPoint);
			bYChanged1 = false;
		}

		// Compute all control points
		ExtPoint mid = new ExtPoint(CoreGraphicsUtils.getMidPoint(p1, p2));
		Point2D bezier[] = null;

		Vector curvedPolyPoints;
		switch (nConnectionStyle.intValue()) {
		case 2:

			bezier = new Point2D[3];
			bezier[0] = p1;
			// Styles 2 and 3 seed missing control points from getMidPoint(p1, p2) into
			// _controlPoints itself. Computing the graphics therefore changes the model's control
			// point list, and the seeded points persist and are saved.
			if (_controlPoints.size() <= 0) {
				_controlPoints.addElement(new ExtPoint(mid));
			}
			bezier[1] = (Point2D) _controlPoints.elementAt(0);
			bezier[2] = p2;

			// Get curved poly points
			curvedPolyPoints = CoreGraphicsUtils.defineBezier(bezier, 30);

			break;

		case 3:
			bezier = new Point2D[4];
			bezier[0] = p1;
			// Style 3 needs exactly two points for a cubic curve. An empty list gets two copies of
			// the point from getMidPoint; a list holding one point gets one more.
			if (_controlPoints.size() <= 0) {
				_controlPoints.addElement(new ExtPoint(mid));
				_controlPoints.addElement(new ExtPoint(mid));
			}
			else if (_controlPoints.size() == 1)
				_controlPoints.addElement(new ExtPoint(mid));
			bezier[1] = (Point2D) _controlPoints.elementAt(0);
			bezier[2] = (Point2D) _controlPoints.elementAt(1);
			bezier[3] = p2;

			// Get curved poly points
			curvedPolyPoints = CoreGraphicsUtils.defineBezier(bezier, 30);

			break;

		case 4:
			if (_controlPoints.size() <= 0)
				_controlPoints.addElement(new ExtPoint(mid));

			// Style 4 copies each control point into the polyline. Later trimming or moveBy shifts
			// of the cached points therefore do not move the stored control points.
			if ((_controlPoints != null) && (_controlPoints.size() > 0)) {
				curvedPolyPoints = new Vector(2 + _controlPoints.size());
				// Add "p1" to control point vector
				curvedPolyPoints.addElement(p1);
				// Add copies of the control points
				for (int ii = 0; ii < _controlPoints.size(); ii++) {
					ExtPoint pCtrl = (ExtPoint) _controlPoints.elementAt(ii);
					curvedPolyPoints.addElement(new ExtPoint(pCtrl));
				}
				// Add "p2" to control point vector
				curvedPolyPoints.addElement(p2);

				break;
			}

		// Style 5 passes the stored points themselves, not copies, together with both ends, to
		// defineOverhauser.
		case 5:
			// Calculate curve points
			if (_controlPoints.size() <= 0)
				_controlPoints.addElement(new ExtPoint(mid));

			{
				int nNumControlPoints = _controlPoints.size();
				Vector overhauserCtrlPoints = new Vector(nNumControlPoints + 2);
				// Add "p1" to control point vector
				overhauserCtrlPoints.addElement(p1);
				// Add control points to overhauser vector
				for (int ii = 0; ii < nNumControlPoints; ii++)
					overhauserCtrlPoints.addElement((Point) _controlPoints.elementAt(ii));
				// Add "p2" to control point vector
				overhauserCtrlPoints.addElement(p2);

				// Get curved poly points
				final int NUM_CURVE_POLY_POINTS = 12;
				// The count is the number of control points plus the two ends. For example, three
				// stored points give 5.
				int nVecControlPointsCount = nNumControlPoints + 2;
				curvedPolyPoints = CoreGraphicsUtils.defineOverhauser(overhauserCtrlPoints.elements(), nVecControlPointsCount, NUM_CURVE_POLY_POINTS);

			}

			break;

		default:
			curvedPolyPoints = new Vector(2);
			curvedPolyPoints.addElement(p1);
			curvedPolyPoints.addElement(p2);
		}

		int nextPCnt = 0;
		Point2D prevP = null;

		Integer nShape = null;
		if (startGN != null) {
			if (startGN instanceof GraphicalConcept) {
				nShape = (Integer) context.get("nlk.base.graphicalconcept.border.shape", startGN.getStyleSheet());
			}
			else if (startGN instanceof GraphicalLinkingPhrase) {
				nShape = (Integer) context.get("nlk.base.graphicallinkingphrase.border.shape", startGN.getStyleSheet());
			}
		}

		if (nShape == null)
			nShape = new Integer(1);

		Rectangle2D.Float bounds1;
		if (startGN != null) {
			bounds1 = new Rectangle2D.Float();
			bounds1.setRect(startGN.getBounds(context));
		}
		else {
			bounds1 = new Rectangle2D.Float((float) p1.getX(), (float) p1.getY(), 1f, 1f);
		}

		// A collapsed root node's border is pulled in 4 on each side before clipping. For example,
		// bounds (10,10,100,50) become (14,14,92,42).
		if (bFirstWasRoot) {
			bounds1.x += 4;
			bounds1.y += 4;
			bounds1.width -= 8;
			bounds1.height -= 8;
		}

		Point2D point1 = null;
		if (bXChanged1) { // Get intersection point to get magnified point
			point1 = p1;
		}
		else {
			// The start is clipped where the curve leaves the first node's border shape, where
			// true means search from the start of the curve. If no intersection is found, p1 stays
			// the connection point.
			point1 = CoreGraphicsUtils.getShapeVectorLineIntersect(nShape.intValue(), bounds1, curvedPolyPoints, true);
		}
		if (point1 != null)
			p1 = point1;

		Point2D point2 = null;
		if (bYChanged1) {
			point2 = p2;
		}
		else {
			// nShape may still hold the first node's shape here. An end node that is neither a
			// concept nor a linking phrase therefore reuses that shape rather than the default.
			if (endGN != null) {
				if (endGN instanceof GraphicalConcept) {
					nShape = (Integer) context.get("nlk.base.graphicalconcept.border.shape", endGN.getStyleSheet());
				}
				else if (endGN instanceof GraphicalLinkingPhrase) {
					nShape = (Integer) context.get("nlk.base.graphicallinkingphrase.border.shape", endGN.getStyleSheet());
				}
			}
			if (nShape == null)
				nShape = new Integer(1);

			Rectangle2D.Float bounds2;
			if (endGN != null) {
				bounds2 = new Rectangle2D.Float();
				bounds2.setRect(endGN.getBounds(context));
			}
			else {
				bounds2 = new Rectangle2D.Float((float) p2.getX(), (float) p2.getY(), 1f, 1f);
			}

			if (bSecondWasRoot) {
				bounds2.x += 4;
				bounds2.y += 4;
				bounds2.width -= 8;
				bounds2.height -= 8;
			}

			point2 = CoreGraphicsUtils.getShapeVectorLineIntersect(nShape.intValue(), bounds2, curvedPolyPoints, false);
		}
		if (point2 != null)
			p2 = point2;

		Vector polyPoints = null;

		{
			// Calculate point on line to its magnified rectangle
			nextPCnt = 0;
			Vector controlPoints = new Vector(curvedPolyPoints.size());
			// Add start point to collection
			controlPoints.addElement(p1);
			// Find the segment of the curve that contains the start point
			prevP = p1;
			// Find the first curve segment whose rectangle contains the clipped start. nextPCnt
			// then indexes the curve point just after it, so curve points hidden inside the start
			// node are dropped.
			for (nextPCnt = 0; nextPCnt < curvedPolyPoints.size() - 1; nextPCnt++) {
				// Break if on the same line
				if (CoreGraphicsUtils.isPointInRect(p1, prevP = (Point2D) curvedPolyPoints.elementAt(nextPCnt), (Point2D) curvedPolyPoints.elementAt(nextPCnt + 1)))
				{
					nextPCnt++;
					break;
				}
			}

			int firstPCnt = nextPCnt;
			// Start from the last segment and walk back to the segment containing the clipped end,
			// never going below firstPCnt. Curve points hidden inside the end node are dropped.
			int lastPCnt = curvedPolyPoints.size() - 2;

			// Find the segment of the curve that contains the end point
			for (; ((lastPCnt > firstPCnt) && (CoreGraphicsUtils.isPointInRect(p2, (Point2D) curvedPolyPoints.elementAt(lastPCnt), (Point2D) curvedPolyPoints
					.elementAt(lastPCnt + 1)) == false)); lastPCnt--) {
				;
			}

			nextPCnt = firstPCnt;
			Point2D nextP = (Point2D) curvedPolyPoints.elementAt(nextPCnt);
			// skip the first curve point if it is the start point
			if ((p1.getX() == nextP.getX()) && (p1.getY() == nextP.getY()))
				nextPCnt++;
			for (; nextPCnt <= lastPCnt; nextPCnt++) {
				nextP = (Point2D) curvedPolyPoints.elementAt(nextPCnt);
				controlPoints.addElement(nextP);
			}

			// Add p2 only if the last copied point is not already p2. The size check keeps at
			// least two points even when they coincide.
			if ((controlPoints.size() > 1) && (p2.getX() == nextP.getX()) && (p2.getY() == nextP.getY())) {
				// the end point is already the last point
			}
			else {
				controlPoints.addElement(p2);
			}
			polyPoints = (Vector) controlPoints;
		}

		// The arrow box side is 10 plus twice the thickness, centred on the end point. For
		// example, thickness 1 gives a 12x12 box offset by 6.
		int nArrowSize1 = 10 + 2 * nConnectionThickness.intValue();
		int nArrowSize2 = nArrowSize1 / 2;
		boolean bGotStart = false;
		boolean bGotEnd = false;
		int nDir = nConnectionDirection.intValue();
		boolean bBidirectional = getConnectionRef().isBidirectional();

		// A bidirectional connection gets both arrowheads unless direction is 4, which means no
		// arrows.
		if (bBidirectional && nDir != 4) {
			bGotStart = true;
			bGotEnd = true;
		}
		else {
			switch (nDir) {
			case 1:
				bGotEnd = true;
				break;
			case 2:
				bGotStart = true;
				break;
			case 3:
				bGotStart = true;
				bGotEnd = true;
				// Direction 3 marks the underlying Connection as bidirectional as a side effect of
				// computing graphics.
				getConnectionRef().setBidirectional(true);
				break;
			case 5:
				// Directions 5 and 6 put an arrow only at the second end, and only when it leads
				// to a concept or comes from a linking phrase.
				if ((_secondGraphicalNode instanceof GraphicalConcept) || (_firstGraphicalNode instanceof GraphicalLinkingPhrase))
					bGotEnd = true;
				break;
			case 6:
				if ((_secondGraphicalNode instanceof GraphicalConcept) || (_firstGraphicalNode instanceof GraphicalLinkingPhrase))
					bGotEnd = true;
				break;
			default:

			}
		}

		Point2D endPoint = null;
		Point2D startPoint = null;
		if (bGotStart)
			startPoint = CoreGraphicsUtils.getShapeVectorLineIntersect(3, new Rectangle((int) (p1.getX() - nArrowSize2), (int) (p1.getY()
					- nArrowSize2), nArrowSize1, nArrowSize1), polyPoints, true);
		if (bGotEnd)
			endPoint = CoreGraphicsUtils.getShapeVectorLineIntersect(3, new Rectangle((int) (p2.getX() - nArrowSize2), (int) (p2.getY()
					- nArrowSize2), nArrowSize1, nArrowSize1), polyPoints, false);

		if (!bBidirectional && bGotEnd) {
			// For direction 6, the end arrow is dropped when the line meets the arrow box at least
			// 2 pixels above the end point. With y growing downward, this is a line arriving from
			// above.
			if (endPoint != null && nConnectionDirection.intValue() == 6) {
				if (endPoint.getY() + 2 <= p2.getY()) {
					bGotEnd = false;
					endPoint = null;
				}
			}
		}
		if (bGotStart || bGotEnd) {
			int c1 = 0, c2 = polyPoints.size() - 1;
			Point2D l1 = (Point2D) polyPoints.elementAt(0);
			Point2D l2 = (Point2D) polyPoints.elementAt(c2);
			int nStartControlPtCount = 0;
			Vector adjustedPoly = new Vector(polyPoints.size());
			// The polyline is trimmed to start at the arrow box, so the line stops at the
			// arrowhead's base. startPoint is then reset to the untrimmed first point, which
			// becomes the tip stored as AH_S.
			if (bGotStart && startPoint != null) {
				for (; nStartControlPtCount < polyPoints.size() - 1; nStartControlPtCount++) {
					if (CoreGraphicsUtils.isPointInRect(startPoint, (Point2D) polyPoints.elementAt(nStartControlPtCount), (Point2D) polyPoints.elementAt(nStartControlPtCount + 1)))
					{
						nStartControlPtCount++;
						break;
					}
				}
				c1 = nStartControlPtCount;
				adjustedPoly.addElement(startPoint);
				l1 = startPoint;
				startPoint = (Point2D) polyPoints.elementAt(0);
			}
			else
				adjustedPoly.addElement(l1);

			// The same applies at the end: the line is cut back to the arrow box, and endPoint
			// becomes the untrimmed last point, stored as AH_E as the tip.
			if (bGotEnd && endPoint != null) {
				for (c2 = polyPoints.size() - 2; (c2 > c1) && (!CoreGraphicsUtils.isPointInRect(endPoint, (Point2D) polyPoints.elementAt(c2), (Point2D) polyPoints.elementAt(c2 + 1))); c2--)
					;
				l2 = endPoint;
				endPoint = (Point2D) polyPoints.elementAt(polyPoints.size() - 1);
			}

			int controlPointCount = c1;

			Point2D nextPoint = (Point2D) polyPoints.elementAt(controlPointCount);
			// Skip the first remaining point if it equals the new start, so the start is not added
			// twice.
			if ((l1.getX() == nextPoint.getX()) && (l1.getY() == nextPoint.getY()))
				controlPointCount++;
			for (; controlPointCount <= c2; controlPointCount++) {
				nextPoint = (Point2D) polyPoints.elementAt(controlPointCount);
				adjustedPoly.addElement(nextPoint);
			}

			// Append the end unless it equals the last point added. With only one point so far, it
			// is always appended, so the path has at least two points.
			if (adjustedPoly.size() <= 1 || ((l2.getX() != nextPoint.getX()) || (l2.getY() != nextPoint.getY())))
				adjustedPoly.addElement(l2);
			polyPoints = adjustedPoly;
		}

		// Create poly points for selection overlay
		Vector polySelectionPoly = CoreGraphicsUtils.getBoundingPolygons(polyPoints, nConnectionThickness.intValue() + 8);
		Hashtable ht = new Hashtable(7);
		ht.put(GraphicalConnection.POINTS_VECTOR, polyPoints);

		GeneralPath curvedLine = new GeneralPath();
		Point2D point = (Point2D) polyPoints.elementAt(0);

		curvedLine.moveTo((float) point.getX(), (float) point.getY());

		for (int ii = 1; ii < polyPoints.size(); ii++) {
			point = (Point2D) polyPoints.elementAt(ii);
			curvedLine.lineTo((float) point.getX(), (float) point.getY());
		}

		// clone the polyPoints, and make sure all neccessary
		// bounding points are added
		Vector polyPointsClone = (Vector) polyPoints.clone();
		// The Bezier control points are added to a copy used only for bounds. This keeps the
		// repaint area covering the handles drawn by drawCtrlPoints without changing the drawn
		// polyline.
		if (bezier != null) {
			for (int i = 0; i < bezier.length; i++) {
				polyPointsClone.addElement(bezier[i]);
			}
		}

		Rectangle rectBound = CoreGraphicsUtils.getBoundingRect(polyPointsClone);

		// the repaint rectangle is the bounds padded on every side
		if (rectBound.width <= 0)
			rectBound.width = 1;
		if (rectBound.height <= 0)
			rectBound.height = 1;
		Rectangle2D.Float rectFloat = new Rectangle2D.Float();
		rectFloat.setFrame(rectBound);
		float paddingConstant = 40.0f;
		rectFloat.x -= paddingConstant;
		rectFloat.y -= paddingConstant;
		rectFloat.width += (paddingConstant * 2);
		rectFloat.height += (paddingConstant * 2);
		ht.put(BOUNDING_RECT, rectBound);
		ht.put(REPAINT_RECT, rectFloat);
		ht.put(SELECTION_AREA, polySelectionPoly);

		ht.put("GN_1", startGN);
		ht.put("GN_2", endGN);
		ht.put("GN_1_CON_PT", new Integer(nFirstConnectionPoint));
		ht.put("GN_2_CON_PT", new Integer(nSecondConnectionPoint));
		// GN_UPDATING is true while either end is being dragged. drawEntity then uses the contrast
		// colour instead of the line colour.
		boolean bGNReset = bXChanged1 | bYChanged1;
		ht.put("GN_UPDATING", new Boolean(bGNReset));

		if (startPoint != null)
			ht.put("AH_S", startPoint);
		else
			ht.remove("AH_S");

		if (endPoint != null)
			ht.put("AH_E", endPoint);
		else
			ht.remove("AH_E");

		if (curvedLine != null)
			ht.put("GN_CURVE", curvedLine);
		else
			ht.remove("GN_CURVE");

		// The result is cached per context. The other accessors read this cache and only recompute
		// when it is missing.
		putTrans(context, ht);
		return ht;
	}

	/**
	 * Moves the control points and the cached graphical data by the given
	 * offsets.
	 */
	public void moveBy(DrawingContext context, int deltaXScreen, int deltaYScreen) {

		// Adjust all control points
		if (!_controlPoints.isEmpty()) {
			// Control points are shifted in place. Style 4 polylines hold copies, so the cache is
			// shifted separately below.
			Enumeration e = _controlPoints.elements();
			while (e.hasMoreElements()) {
				Point currentPoint = (Point) e.nextElement();
				currentPoint.x = currentPoint.x + deltaXScreen;
				currentPoint.y = currentPoint.y + deltaYScreen;
			}
		}
		setModified();

		// Move relevant graphical data
		Hashtable graphicalData = (Hashtable) getTrans(context);
		// With no cached data there is nothing to shift, so it is recomputed from the moved
		// control points.
		if (graphicalData == null) {
			computeGraphicalData(context);
			return;
		}

		// Adjust all points proportionally
		Vector polyPoints = (Vector) graphicalData.get(GraphicalConnection.POINTS_VECTOR);
		if (polyPoints != null) {
			Enumeration e = polyPoints.elements();
			while (e.hasMoreElements()) {
				Point2D currentPoint = (Point2D) e.nextElement();
				// The cached objects are mutated in place. Anyone holding the cached Vector or
				// points sees the shift.
				currentPoint.setLocation(currentPoint.getX() + deltaXScreen, currentPoint.getY() + deltaYScreen);
			}
		}

		// Adjust bounds rectangle
		Rectangle bounds = (Rectangle) graphicalData.get(GraphicalConnection.BOUNDING_RECT);
		if (bounds != null) {
			bounds.x += deltaXScreen;
			bounds.y += deltaYScreen;
		}

		// adjust the rect used for repainting
		Rectangle2D.Float repaintRect = (Rectangle2D.Float) graphicalData.get(GraphicalConnection.REPAINT_RECT);
		if (repaintRect != null) {
			repaintRect.x += deltaXScreen;
			repaintRect.y += deltaYScreen;
		}

		// Adjust selection area
		Vector selectionAreas = (Vector) graphicalData.get(SELECTION_AREA);
		if (selectionAreas != null) {
			Enumeration e = selectionAreas.elements();
			while (e.hasMoreElements()) {
				Polygon selectableArea = (Polygon) e.nextElement();
				selectableArea.translate(deltaXScreen, deltaYScreen);
			}
		}

		// Adjust arrowHeads
		Point2D arrow1 = (Point2D) graphicalData.get("AH_S");
		if (arrow1 != null) {
			arrow1.setLocation(arrow1.getX() + deltaXScreen, arrow1.getY() + deltaYScreen);
		}
		Point2D arrow2 = (Point2D) graphicalData.get("AH_E");
		if (arrow2 != null) {
			arrow2.setLocation(arrow2.getX() + deltaXScreen, arrow2.getY() + deltaYScreen);
		}

		// adjust curved line
		Shape curvedLine = (Shape) graphicalData.get("GN_CURVE");
		if (curvedLine != null) {
			// The curve is rebuilt segment by segment with every coordinate offset, then replaces
			// the cached shape.
			GeneralPath newCurve = new GeneralPath();
			PathIterator pathIterator = curvedLine.getPathIterator(null);
			double[] dblCoordinates = new double[6];
			int i = 0;

			while (!pathIterator.isDone()) {
				switch (pathIterator.currentSegment(dblCoordinates)) {
				case PathIterator.SEG_MOVETO:
					newCurve.moveTo((float) (dblCoordinates[0] + deltaXScreen), (float) (dblCoordinates[1] + deltaYScreen));
					break;

				case PathIterator.SEG_LINETO:
					newCurve.lineTo((float) (dblCoordinates[0] + deltaXScreen), (float) (dblCoordinates[1] + deltaYScreen));
					break;

				case PathIterator.SEG_QUADTO:
					newCurve.quadTo((float) (dblCoordinates[0] + deltaXScreen), (float) (dblCoordinates[1] + deltaYScreen), (float) (dblCoordinates[2] + deltaXScreen),
							(float) (dblCoordinates[3] + deltaYScreen));
					break;

				case PathIterator.SEG_CUBICTO:
					newCurve.curveTo((float) (dblCoordinates[0] + deltaXScreen), (float) (dblCoordinates[1] + deltaYScreen), (float) (dblCoordinates[2] + deltaXScreen),
							(float) (dblCoordinates[3] + deltaYScreen), (float) (dblCoordinates[4] + deltaXScreen), (float) (dblCoordinates[5] + deltaYScreen));
					break;

				case PathIterator.SEG_CLOSE:
					newCurve.closePath();
					break;

				default:
					break;
				}

				pathIterator.next();
			}

			graphicalData.put("GN_CURVE", newCurve);
		}
	}

	/**
	 * Draws this GraphicalConnection: the selection outline if selected, the
	 * line itself and then the arrowheads.
	 */
	public void drawEntity(DrawingContext context) {

		StyleSheet ssLocal = getStyleSheet();

		ExtColor cConnectionColor, cLocalConnectionColor;
		cLocalConnectionColor = (ExtColor) context.get(CONNECTION_LINE_COLOR, ssLocal);
		if (cLocalConnectionColor != null)
			cConnectionColor = cLocalConnectionColor;
		else
			cConnectionColor = new ExtColor(Color.black);

		Integer nConnectionDirection = (Integer) context.get(CONNECTION_DIRECTION, ssLocal);
		if (nConnectionDirection == null)
			nConnectionDirection = new Integer(4);

		Integer nConnectionThickness = (Integer) context.get(CONNECTION_LINE_THICKNESS, ssLocal);
		if (nConnectionThickness == null)
			nConnectionThickness = new Integer(1);

		Integer nConnectionType = (Integer) context.get(CONNECTION_LINE_TYPE, ssLocal);
		if (nConnectionType == null)
			nConnectionType = new Integer(2);

		Integer nConnectionStyle = (Integer) context.get(CONNECTION_LINE_STYLE, ssLocal);
		if (nConnectionStyle == null)
			nConnectionStyle = new Integer(1);

		ExtColor cBorderColor, cLocalBorderColor;

		// The contrast colour comes from the map background, not the connection. Brightness above
		// 0.5 becomes 0.2, otherwise 0.8, while hue and saturation are kept.
		cLocalBorderColor = (ExtColor) context.get("nlk.base.graphicalconceptmap.background.color", ssLocal);

		if (cLocalBorderColor == null)
			cBorderColor = new ExtColor(Color.black);
		else {
			// contrast with the map background: dark on light, light on dark
			cBorderColor = new ExtColor(cLocalBorderColor);
			float hsbVals[] = new float[3];
			ExtColor.RGBtoHSB(cBorderColor.getRed(), cBorderColor.getGreen(), cBorderColor.getBlue(), hsbVals);
			if (hsbVals[2] > .50f)
				hsbVals[2] = .20f;
			else
				hsbVals[2] = .80f;
			cBorderColor = new ExtColor(ExtColor.getHSBColor(hsbVals[0], hsbVals[1], hsbVals[2]));
		}

		Hashtable graphicalData = (Hashtable) getTrans(context);
		if (graphicalData == null) {
			graphicalData = computeGraphicalData(context);
		}

		// isVisible() is checked only after the data is computed, because computing it is what
		// sets _bIsDrawn.
		if (!isVisible())
			return;

		Vector polyPoints = (Vector) graphicalData.get(GraphicalConnection.POINTS_VECTOR);
		Shape curveLine = (Shape) graphicalData.get("GN_CURVE");

		// draw selection if nec.
		String selObjId = DrawingContext.findSelectionName(context.htSelected, this);
		// The selection outline is drawn before the transparency check, so a selected connection
		// with a transparent colour still shows its outline.
		if (selObjId != null) {
			context.graphics.setColor(DrawingContext.getSelectionColor(selObjId, context.htSelected));
			if (curveLine != null) {
				// preserve original stroke, then restore
				Stroke originalStroke = context.graphics.getStroke();
				Stroke newStroke = CoreGraphicsUtils.getStroke(2 * nConnectionThickness.intValue() + 1, 2);
				context.graphics.setStroke(newStroke);
				context.graphics.draw(curveLine);

				context.graphics.setStroke(originalStroke);
			}
			else {
				CoreGraphicsUtils.drawPtVector(context.graphics, polyPoints, polyPoints.size(), 2 * nConnectionThickness.intValue() + 1, 2);
			}
		}

		if (cConnectionColor.isTransparent()) {
			return;
		}

		// The alpha from getTransparencyLevel applies to the line and arrowheads. It is reset to
		// opaque at the end, so later drawing is not faded.
		AlphaComposite ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, getTransparencyLevel());
		context.graphics.setComposite(ac);

		if (((Boolean) (graphicalData.get("GN_UPDATING"))).booleanValue()) {
			context.graphics.setColor(cBorderColor);
		}
		else
			context.graphics.setColor(cConnectionColor);

		if (curveLine != null) {
			// preserve original stroke, then restore
			if (nConnectionType.intValue() != 1) {
				Stroke originalStroke = context.graphics.getStroke();

				Stroke newStroke = CoreGraphicsUtils.getStroke(nConnectionThickness.intValue(), nConnectionType.intValue());
				context.graphics.setStroke(newStroke);
				try {
					context.graphics.draw(curveLine);
				}
				catch (Exception e) {
					
					int lineNumber = 0;
					double[] pathPoints = new double[6];
					int tempType;
					e.printStackTrace();
					PathIterator pathIterator = curveLine.getPathIterator(null);
					while (!pathIterator.isDone()) {
						tempType = pathIterator.currentSegment(pathPoints);
						switch (tempType) {
						case PathIterator.SEG_MOVETO:
							System.out.println("SEG_MOVETO" + " - (" + pathPoints[0] + ", " + pathPoints[1] + ")");
							break;
						case PathIterator.SEG_LINETO:
							System.out.println("SEG_LINETO" + " - (" + pathPoints[0] + ", " + pathPoints[1] + ")");
							break;
						case PathIterator.SEG_QUADTO:
							System.out.println("SEG_QUADTO" + " - (" + pathPoints[0] + ", " + pathPoints[1] + ") - (" + pathPoints[2] + ", " + pathPoints[3] + ")");
							break;
						case PathIterator.SEG_CUBICTO:
							System.out.println("SEG_CUBICTO" + " - (" + pathPoints[0] + ", " + pathPoints[1] + ") - (" + pathPoints[2] + ", " + pathPoints[3] + ") - ("
									+ pathPoints[4] + ", " + pathPoints[5] + ")");
							break;
						case PathIterator.SEG_CLOSE:
							System.out.println("SEG_CLOSE");
							break;
						default:
							System.out.println("SEG_Type[" + tempType + "] - (" + pathPoints[0] + ", " + pathPoints[1] + ") - (" + pathPoints[2] + ", " + pathPoints[3] + ") - ("
									+ pathPoints[4] + ", " + pathPoints[5] + ")");
							break;
						}
						System.out.println(" [" + lineNumber++ + "] (" + pathPoints[0] + ", " + pathPoints[0] + ")");
						pathIterator.next();
					}
				}

				context.graphics.setStroke(originalStroke);
			}
		}
		else {
			CoreGraphicsUtils.drawPtVector(context.graphics, polyPoints, polyPoints.size(), nConnectionThickness.intValue(), nConnectionType);
		}
		// These are the ends of the trimmed polyline. Each arrowhead is filled from there toward
		// its cached tip.
		Point2D start = (Point2D) polyPoints.elementAt(0);
		Point2D end = (Point2D) polyPoints.elementAt(polyPoints.size() - 1);

		// Draw arrow heads
		Point2D arrowHead1, arrowHead2;
		arrowHead1 = (Point2D) graphicalData.get("AH_S");
		arrowHead2 = (Point2D) graphicalData.get("AH_E");
		final int nArrowHeadSize = 10 + (2 * nConnectionThickness.intValue());
		final int nArrowDepth = 27;
		final double dArrowScale = 1;

		if (arrowHead2 != null) {
			CoreGraphicsUtils.fillArrowHead(context.graphics, end.getX(), end.getY(), arrowHead2.getX(), arrowHead2.getY(), nArrowHeadSize, nArrowDepth, dArrowScale);
		}

		if (arrowHead1 != null) {
			CoreGraphicsUtils.fillArrowHead(context.graphics, start.getX(), start.getY(), arrowHead1.getX(), arrowHead1.getY(), nArrowHeadSize, nArrowDepth, dArrowScale);
		}

		// restore an opaque composite
		ac = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1.0f);
		context.graphics.setComposite(ac);
		return;
	}

	/**
	 * Draws the control points of this GConnection when it is selected.
	 */
	public void drawCtrlPoints(DrawingContext context) {
		Hashtable graphicalData = (Hashtable) getTrans(context);
		if (graphicalData == null) {
			graphicalData = computeGraphicalData(context);
		}
		if (!isVisible())
			return;

		GraphicalNode startGN, endGN;
		int nFirstConnectionPoint, nSecondConnectionPoint;

		startGN = (GraphicalNode) graphicalData.get("GN_1");
		endGN = (GraphicalNode) graphicalData.get("GN_2");
		nFirstConnectionPoint = ((Integer) graphicalData.get("GN_1_CON_PT")).intValue();
		nSecondConnectionPoint = ((Integer) graphicalData.get("GN_2_CON_PT")).intValue();

		Vector polyPoints = (Vector) graphicalData.get(GraphicalConnection.POINTS_VECTOR);
		Point2D p1 = (Point2D) polyPoints.elementAt(0);
		Point2D p2 = (Point2D) polyPoints.elementAt(polyPoints.size() - 1);

		// The end nubs come from the dragged points or the nodes' connection points, not the
		// cached polyline, because the polyline was clipped to the node borders.
		Point2D ptMakeConnection1 = (Point2D) getTrans("MAKING_CONNECTION_PT1");
		Point2D ptMakeConnection2 = (Point2D) getTrans("MAKING_CONNECTION_PT2");

		if (ptMakeConnection1 != null)
			p1 = ptMakeConnection1;
		else
			p1 = startGN.getConnectionPoint(context, nFirstConnectionPoint);
		if (ptMakeConnection2 != null)
			p2 = ptMakeConnection2;
		else
			p2 = endGN.getConnectionPoint(context, nSecondConnectionPoint);

		StyleSheet ssLocal = getStyleSheet();

		ExtColor cConnectionColor, cLocalConnectionColor;
		cLocalConnectionColor = (ExtColor) context.get(GraphicalConnection.CONNECTION_LINE_COLOR, ssLocal);

		if (cLocalConnectionColor != null)
			cConnectionColor = cLocalConnectionColor;
		else
			cConnectionColor = new ExtColor(Color.black);

		Integer nConnectionThickness = (Integer) context.get(CONNECTION_LINE_THICKNESS, ssLocal);
		if (nConnectionThickness == null)
			nConnectionThickness = new Integer(1);

		Integer nConnectionType = (Integer) context.get(CONNECTION_LINE_TYPE, ssLocal);
		if (nConnectionType == null)
			nConnectionType = new Integer(2);

		context.graphics.setColor(cConnectionColor);

		Integer nConnectionStyle = (Integer) context.get(CONNECTION_LINE_STYLE, ssLocal);
		if (nConnectionStyle == null)
			nConnectionStyle = new Integer(1);

		// Draw control points
		// Draw lines
		context.graphics.setColor(Color.darkGray);

		// When zoomed out, sizes are scaled up by the inverse factor. For example, at scale 0.5
		// the factor is 2 and a nub becomes 16, so it keeps a constant on-screen size.
		double dScaleFactor = 1f;
		if (context.dScaleFactor < 1f)
			dScaleFactor = ((double) 1.0) / context.dScaleFactor;

		switch (nConnectionStyle.intValue()) {
		case 3: {
			// Style 3 expects at least two stored control points. Here the first is tied to p1 and
			// the second to p2.
			Point2D pCtrl1 = (Point2D) _controlPoints.elementAt(1);
			Point2D pCtrl2 = (Point2D) _controlPoints.elementAt(0);
			// Draw connecting lines
			CoreGraphicsUtils.drawLine(context.graphics, pCtrl1, p2, dScaleFactor, 3);
			CoreGraphicsUtils.drawLine(context.graphics, pCtrl2, p1, dScaleFactor, 3);

			break;

		}
		case 2: {
			Point2D pCtrl = (Point2D) _controlPoints.elementAt(0);
			// Draw connecting lines
			CoreGraphicsUtils.drawLine(context.graphics, pCtrl, p1, dScaleFactor, 3);
			CoreGraphicsUtils.drawLine(context.graphics, pCtrl, p2, dScaleFactor, 3);
			break;

		}
		default:
			break;
		}

		// Draw circle nubs
		final int nNubSize = (int) (8 * dScaleFactor);
		CoreGraphicsUtils.drawNub(context.graphics, nNubSize, p1);

		// Draw circle nubs
		if (nConnectionStyle.intValue() != 1) {
			// Only the points each style uses get nubs: one for style 2, two for style 3, and all
			// of them otherwise.
			for (int cnt = 0; cnt < _controlPoints.size(); cnt++) {
				if ((nConnectionStyle.intValue() == 2) && (cnt > 0))
					;
				else if ((nConnectionStyle.intValue() == 3) && (cnt > 1))
					;
				else {

					Point2D cp = (Point2D) _controlPoints.elementAt(cnt);
					CoreGraphicsUtils.drawNub(context.graphics, nNubSize, cp);
				}
			}
		}

		CoreGraphicsUtils.drawNub(context.graphics, nNubSize, p2);
		return;

	}

	/**
	 * Returns true if this GraphicalConnection should be drawn. This is true if
	 * both of its corresponding GraphicalNode(s) are drawn.
	 */
	public boolean isVisible() {
		// _bIsDrawn is cleared when both ends lie in the same collapsed node. Otherwise the parent
		// class decides.
		if (!_bIsDrawn)
			return false;
		else
			return super.isVisible();
	}

	/**
	 * Returns the Shape that represents the GraphicalConnection.
	 */
	public Shape getShape(DrawingContext context) {

		Hashtable graphicalData = (Hashtable) getTrans(context);
		if (graphicalData == null) {
			graphicalData = computeGraphicalData(context);
		}
		// A new path is returned, so callers cannot alter the cached curve.
		return new GeneralPath((Shape) graphicalData.get("GN_CURVE"));
	}

	/**
	 * Returns the bounds of this GraphicalConnection.
	 */
	public Rectangle getBounds(DrawingContext context) {
		Hashtable graphicalData = (Hashtable) getTrans(context);
		if (graphicalData == null) {
			graphicalData = computeGraphicalData(context);
		}
		// A copy is returned, because moveBy mutates the cached rectangle in place.
		return new Rectangle((Rectangle) graphicalData.get(BOUNDING_RECT));
	}

	/**
	 * Returns the bounds of this GraphicalConnection used for repainting by the
	 * canvas.
	 */
	public Rectangle2D.Float getRepaintBounds(DrawingContext context) {
		if (!isVisible())
			return null;
		Hashtable graphicalData = (Hashtable) getTrans(context);
		if (graphicalData == null) {
			graphicalData = computeGraphicalData(context);
		}

		Rectangle2D.Float rectFloat = (Rectangle2D.Float) graphicalData.get(REPAINT_RECT);
		if (rectFloat == null)
			return null;
		else {
			Rectangle2D.Float rect = new Rectangle2D.Float();
			rect.setFrame(rectFloat);
			return rect;
		}

	}

	/**
	 * Returns the bounds of this GraphicalConnection, used for printing.
	 */
	public Rectangle2D getPrintBounds2D(DrawingContext context) {
		if (!isVisible())
			return null;

		Hashtable graphicalData = (Hashtable) getTrans(context);
		if (graphicalData == null)
			graphicalData = computeGraphicalData(context);

		// Bounds of the curved line
		Shape curvedLine = (Shape) graphicalData.get("GN_CURVE");
		if (curvedLine == null)
			return null;

		Rectangle2D r2d = curvedLine.getBounds2D();
		Integer connectionThickness = (Integer) context.get(CONNECTION_LINE_THICKNESS, getStyleSheet());
		if (connectionThickness == null) {
			connectionThickness = new Integer(1);
		}
		double thickness = connectionThickness.intValue();
		// Half the line thickness is added on each side. For example, thickness 3 grows each edge
		// by 1.5 and each size by 3.
		return new Rectangle2D.Double(r2d.getX() - thickness / 2, r2d.getY() - thickness / 2, r2d.getWidth() + thickness, r2d.getHeight() + thickness);
	}

	/**
	 * Returns true if the specified x and y are contained within any of this
	 * GraphicalConnections polygons and false otherwise.
	 * 
	 * @param x
	 *            the x coordinate
	 * @param y
	 *            the y coordinate
	 * @return true if the specified x and y are within any of this
	 *         GraphicalConnection's polygons and false otherwise.
	 */
	public boolean isPtInSelectableArea(DrawingContext context, int x, int y) {
		if (!isVisible())
			return false;

		Hashtable graphicalData = (Hashtable) getTrans(context);
		if (graphicalData == null) {
			graphicalData = computeGraphicalData(context);
		}
		Vector selectionAreas = (Vector) graphicalData.get(SELECTION_AREA);

		if (selectionAreas != null) {
			Enumeration e = null;
			for (int cnt = 0; cnt < selectionAreas.size(); cnt++) {
				Polygon selectableArea = (Polygon) selectionAreas.elementAt(cnt);
				if (selectableArea != null && selectableArea.contains(x, y)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Returns true if one of the polygons compromising the GraphicalConnection
	 * intersects the passed in rectangle.
	 * 
	 * @param context
	 *            the DrawingContext
	 * @param rect
	 *            the Rectangle
	 */
	public boolean intersects(DrawingContext context, Rectangle rect) {
		if (!isVisible())
			return false;

		Hashtable graphicalData = (Hashtable) getTrans(context);
		if (graphicalData == null) {
			graphicalData = computeGraphicalData(context);
		}
		Vector selectionAreas = (Vector) graphicalData.get(SELECTION_AREA);
		Enumeration e = null;

		for (int cnt = 0; cnt < selectionAreas.size(); cnt++)
			if (CoreGraphicsUtils.intersects((Polygon) selectionAreas.elementAt(cnt), rect))
				return true;

		return false;
	}

	/**
	 * Adds the first connection point, all control points and the second
	 * connection point to the given vector (created if null) and returns it.
	 */
	public Vector getAllCtrlPts(DrawingContext context, Vector control) {
		Hashtable graphicalData = (Hashtable) getTrans(context);
		if (graphicalData == null) {
			graphicalData = computeGraphicalData(context);
		}

		if (control == null)
			control = new Vector(_controlPoints.size() + 2);

		// Add first point
		control.add(((GraphicalNode) graphicalData.get("GN_1")).getConnectionPoint(context,
				((Integer) graphicalData.get("GN_1_CON_PT")).intValue()));

		// Add all control points
		for (int cnt = 0; cnt < _controlPoints.size(); cnt++) {
			control.add((Point2D) _controlPoints.elementAt(cnt));
		}

		// Add last point
		control.add(((GraphicalNode) graphicalData.get("GN_2")).getConnectionPoint(context,
				((Integer) graphicalData.get("GN_2_CON_PT")).intValue()));

		return control;
	}

	/**
	 * Returns true if the passed in x and y are currently selecting one of the
	 * control points associated with this GraphicalConnection.
	 * 
	 * @param context
	 *            the DrawingContext
	 * @param x
	 *            the x coordinate
	 * @param y
	 *            the y coordinate
	 * @return integer indicating what control point is being selected or -1 for
	 *         not selecting a control point.
	 */
	public int isPtSelectingCtrlPoint(DrawingContext context, int x, int y) {
		if (!isVisible())
			return -1;
		Hashtable graphicalData = (Hashtable) getTrans(context);
		if (graphicalData == null) {
			graphicalData = computeGraphicalData(context);
		}

		// A point matches when both axis distances are strictly under the tolerance. The tolerance
		// grows when zoomed out, for example to 16 at scale 0.5.
		int tolerance = 8;
		if (context.dScaleFactor < 1f)
			tolerance = (int) (tolerance / context.dScaleFactor);

		// Check if you are selecting the first GN's connection point
		Point2D pCntPoint;
		pCntPoint = ((GraphicalNode) graphicalData.get("GN_1")).getConnectionPoint(context,
				((Integer) graphicalData.get("GN_1_CON_PT")).intValue());
		if ((Math.abs((int) pCntPoint.getX() - x) < tolerance) && (Math.abs((int) pCntPoint.getY() - y) < tolerance)) {
			// The return value indexes the full sequence: 0 is the first end, 1..n are control
			// points and n+1 is the second end. This matches the order of getAllCtrlPts.
			return 0;
		}

		// Check if you are selecting any of the control points
		for (int cnt = 0; cnt < _controlPoints.size(); cnt++) {
			pCntPoint = (Point2D) _controlPoints.elementAt(cnt);
			if ((Math.abs((int) pCntPoint.getX() - x) < tolerance) && (Math.abs((int) pCntPoint.getY() - y) < tolerance)) {
				return cnt + 1;
			}
		}

		// Check if you are selecting the second GN's connection point
		pCntPoint = ((GraphicalNode) graphicalData.get("GN_2")).getConnectionPoint(context,
				((Integer) graphicalData.get("GN_2_CON_PT")).intValue());
		if ((Math.abs((int) pCntPoint.getX() - x) < tolerance) && (Math.abs((int) pCntPoint.getY() - y) < tolerance)) {
			return _controlPoints.size() + 1;
		}

		return -1;
	}

	/**
	 * Returns where the given vector meets the enlarged border of the given
	 * node, or the given point if it does not.
	 */
	public Point adjustBigNodeConnectionPoint(DrawingContext context, Point p1, Vector vect1, GraphicalNode gn1) {
		Integer shape = null;
		if (gn1 instanceof GraphicalConcept) {
			shape = (Integer) context.get("nlk.base.graphicalconcept.border.shape", gn1.getStyleSheet());
		}
		else
			shape = (Integer) context.get("nlk.base.graphicallinkingphrase.border.shape", gn1.getStyleSheet());
		if (shape == null)
			shape = new Integer(1);

		// The node bounds are grown by 6 on each side, and shape 3 gets 2 more. For example, width
		// 100 becomes 112, or 116 for shape 3.
		Rectangle r1 = gn1.getBounds(context);
		r1.x -= 6;
		r1.y -= 6;
		r1.width += 12;
		r1.height += 12;
		if (shape.intValue() == 3) {
			r1.x -= 2;
			r1.y -= 2;
			r1.width += 4;
			r1.height += 4;
		}
		Point2D point = CoreGraphicsUtils.getShapeVectorLineIntersect(shape.intValue(), r1, vect1, true);
		if (point != null)
			p1 = new Point((int) point.getX(), (int) point.getY());
		return p1;
	}

	/**
	 * Returns an appropriate clone of this object for use during GUI cut copy
	 * paste
	 * 
	 * @param hm
	 *            Hashtable of already copied objects
	 * @return Object
	 */
	public Object copyForGUICutCopyPaste(Hashtable hm) throws CloneXcp {
		Object oTest = null;
		if (hm == null)
			hm = new Hashtable(5);
		else {
			// hm maps originals to copies. A node shared by several connections is copied once,
			// and reference cycles terminate.
			if (hm.containsKey(this))
				return hm.get(this);
		}
		GraphicalConnection clone = (GraphicalConnection) super.copyForGUICutCopyPaste(hm);
		if (this._controlPoints != null) {
			try {
				// Control points are copied one by one, so moving a pasted connection's bends
				// never moves the original's.
				clone._controlPoints = new ExtVector(this._controlPoints.size());
				clone.put(CONTROL_POINTS_KEY, clone._controlPoints);

				Enumeration enumeration = this._controlPoints.elements();
				while (enumeration.hasMoreElements()) {
					ExtPoint epTemp = (ExtPoint) enumeration.nextElement();
					clone._controlPoints.addElement(new ExtPoint(epTemp));
				}
			}
			catch (Exception e) {
				CloneXcp nlkXcp = new CloneXcp(e.getMessage());
				throw nlkXcp;
			}

		}

		if (_firstGraphicalNode != null) {
			clone._firstGraphicalNode = (GraphicalNode) _firstGraphicalNode.copyForGUICutCopyPaste(hm);

		}

		if (_secondGraphicalNode != null) {
			clone._secondGraphicalNode = (GraphicalNode) _secondGraphicalNode.copyForGUICutCopyPaste(hm);
		}
		// This syncs the clone's hashtable with its new transient node references and connection
		// points.
		clone.updateHashtable();
		return clone;
	}

	/**
	 * Returns an appropriate clone of this object for persistence with the
	 * server.
	 * 
	 */
	public Object CloneConvertRefsToIDsAndAddToHT(Hashtable hm) throws CloneXcp {

		Object oTest = null;
		if (hm == null)
			hm = new Hashtable(5);
		else {
			if (hm.containsKey(this))
				return hm.get(this);
		}
		GraphicalConnection clone = (GraphicalConnection) super.CloneConvertRefsToIDsAndAddToHT(hm);
		if (this._controlPoints != null) {
			try {
				clone._controlPoints = new ExtVector(this._controlPoints.size());
				clone.put(CONTROL_POINTS_KEY, clone._controlPoints);

				Enumeration enumeration = this._controlPoints.elements();
				while (enumeration.hasMoreElements()) {
					ExtPoint epTemp = (ExtPoint) enumeration.nextElement();
					clone._controlPoints.addElement(new ExtPoint(epTemp));
				}
			}
			catch (Exception e) {
				CloneXcp nlkXcp = new CloneXcp(e.getMessage());
				throw nlkXcp;
			}

		}

		// clear the node references before they are replaced by converted clones
		clone._firstGraphicalNode = null;
		clone._secondGraphicalNode = null;

		if (this._firstGraphicalNode != null) {
			clone._firstGraphicalNode = (GraphicalNode) this._firstGraphicalNode.CloneConvertRefsToIDsAndAddToHT(hm);
			// The hashtable stores the node as its id string. ConvertIDsToRefs turns it back into
			// a reference.
			clone.put(FIRST_GRAPHICAL_NODE_KEY, clone._firstGraphicalNode.getId().toString());
		}

		if (this._secondGraphicalNode != null) {
			clone._secondGraphicalNode = (GraphicalNode) this._secondGraphicalNode.CloneConvertRefsToIDsAndAddToHT(hm);
			clone.put(SECOND_GRAPHICAL_NODE_KEY, clone._secondGraphicalNode.getId().toString());
		}

		return clone;
	}

	/**
	 * After retrieving a ConceptMap from the server, to work with it in the UI,
	 * references between the objects must be converted from IDs back to object
	 * references.
	 * 
	 */
	public void ConvertIDsToRefs(Hashtable htMap, Vector htTravelledGraph) throws IncompatibleVersionXcp, EssentialFieldMissingXcp, VersionMismatchXcp {
		Object oObjectID = null;
		if (htTravelledGraph == null) {
			htTravelledGraph = new Vector(11);
		}
		else if (htTravelledGraph.contains(this)) {
			return;
		}
		super.ConvertIDsToRefs(htMap, htTravelledGraph);

		oObjectID = get(FIRST_GRAPHICAL_NODE_KEY);
		// Only id strings are resolved. An id with no GraphicalNode in htMap leaves both the field
		// and the stored string unchanged.
		if (oObjectID instanceof String) {
			oObjectID = htMap.get(oObjectID);
			if (oObjectID != null && oObjectID instanceof GraphicalNode) {
				_firstGraphicalNode = (GraphicalNode) oObjectID;
				put(FIRST_GRAPHICAL_NODE_KEY, oObjectID);
			}
		}
		oObjectID = get(SECOND_GRAPHICAL_NODE_KEY);
		if (oObjectID instanceof String) {
			oObjectID = htMap.get(oObjectID);

			if (oObjectID != null && oObjectID instanceof GraphicalNode) {
				_secondGraphicalNode = (GraphicalNode) oObjectID;
				put(SECOND_GRAPHICAL_NODE_KEY, oObjectID);
			}
		}

		// Control points and connection points are restored as in updateTransients. Missing ones
		// only mark this object modified and throw nothing.
		_controlPoints = (ExtVector) get(CONTROL_POINTS_KEY);
		if (null == _controlPoints) {
			_controlPoints = new ExtVector(CONTROL_POINTS_VECTOR_SIZE);
			put(CONTROL_POINTS_KEY, _controlPoints);
		}
		Integer i = (Integer) get(FIRST_CONNECTION_POINT_KEY);
		if (null == i) {
			_firstNodeConnectionPoint = CONNECTION_PT_DEFAULT;
			setModified();
		}
		else
			_firstNodeConnectionPoint = i.intValue();

		i = (Integer) get(SECOND_CONNECTION_POINT_KEY);
		if (null == i) {
			_secondNodeConnectionPoint = CONNECTION_PT_DEFAULT;
			setModified();
		}
		else
			_secondNodeConnectionPoint = i.intValue();
	}

	/**
	 * All defined style sheet keys, which can be redefined, are returned from
	 * this method.
	 */
	public String[] getStyleSheetKeys() {
		return GraphicalConnection._styleSheetKeys;
	}

	private static final long serialVersionUID = -4575247557158512095L;
	private transient ExtVector _controlPoints;
	private transient int _firstNodeConnectionPoint;
	private transient int _secondNodeConnectionPoint;
	private transient GraphicalNode _firstGraphicalNode;
	private transient GraphicalNode _secondGraphicalNode;
	private transient boolean _bIsDrawn;

	// constants
	private static final int CONTROL_POINTS_VECTOR_SIZE = 2;

	private static final String CONTROL_POINTS_KEY = "_controlPoints";
	private static final String FIRST_CONNECTION_POINT_KEY = "_firstConnectionPoint";
	private static final String SECOND_CONNECTION_POINT_KEY = "_secondConnectionPoint";
	private static final String FIRST_GRAPHICAL_NODE_KEY = "_firstGraphicalNode";
	private static final String SECOND_GRAPHICAL_NODE_KEY = "_secondGraphicalNode";
	private static final int TRANSIENT_VARIABLE_COUNT = 5;
	private static final int CONNECTION_PT_DEFAULT = 0;

	protected static String[] _styleSheetKeys = { GraphicalConnection.CONNECTION_DIRECTION, GraphicalConnection.CONNECTION_LINE_COLOR, GraphicalConnection.CONNECTION_LINE_THICKNESS, GraphicalConnection.CONNECTION_LINE_TYPE, GraphicalConnection.CONNECTION_LINE_STYLE, };

	// These next static constants define the Keys for the graphical data
	// hashtable

	public static final String POINTS_VECTOR = "points_vector";

	public static final String BOUNDING_RECT = "bounding_rect";

	public static final String REPAINT_RECT = "repaint_rect";

	public static final String SELECTION_AREA = "selection_area";

	// These next static constants define the global style sheet keys.
	public static final String CONNECTION_DIRECTION = "nlk.base.graphicalconnection.direction";

	public static final String CONNECTION_LINE_COLOR = "nlk.base.graphicalconnection.line.color";

	public static final String CONNECTION_LINE_THICKNESS = "nlk.base.graphicalconnection.line.thickness";

	public static final String CONNECTION_LINE_TYPE = "nlk.base.graphicalconnection.line.type";

	public static final String CONNECTION_LINE_STYLE = "nlk.base.graphicalconnection.line.style";

}
