package nlk.base;

import core.util.ImageLoader;
import core.util.SysUtils;
import core.util.graphics.CoreGraphicsUtils;

import java.awt.AlphaComposite;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Shape;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.ImageObserver;
import java.text.AttributedCharacterIterator;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Map;
import java.util.Vector;

import javax.swing.Icon;
import javax.swing.ImageIcon;

import nlk.exception.CloneXcp;
import nlk.exception.EssentialFieldMissingXcp;
import nlk.exception.IncompatibleVersionXcp;
import nlk.exception.InvalidParameterXcp;
import nlk.exception.ItemNotFoundXcp;
import nlk.exception.VersionMismatchXcp;
import nlk.util.CMapComponent;
import nlk.util.EmptyEnumeration;
import nlk.util.nodeTextHandlers.DrawHandler;
import nlk.util.nodeTextHandlers.DrawHandlerFactory;
import nlk.util.nodeTextHandlers.ExtraTextAttributes;

/**
 *  This class holds all the graphical properties of a Node object.
 * (e.g. position, size, color, border, connection points, etc.).
 */
public class GraphicalNode extends GraphicalEntity implements Cloneable, PositionalEntity
{

	/**
	 * Creates the graphical representation of the given node.
	 */
	protected GraphicalNode( Node n, int nTransientVarCount )
	{
		super( new ObjectId("ge:"+n.getId().toString()), NODE_TRANSIENT_VARIABLE_COUNT+nTransientVarCount );
		setNodeRef( n );
		_x = DEFAULT_X;
		_y = DEFAULT_Y;
		put(X_KEY, new Integer(_x));
		put(Y_KEY, new Integer(_y));
		if( _bUseOSVer && _dOSVer < 0 && SysUtils.OS_MAC == SysUtils.currentOS() )
		{// check if mac and cache the OS version
			try {
				String strVer = System.getProperties().getProperty("os.version");
				if( null != strVer && ( strVer.startsWith("10.3") || strVer.startsWith("10.2") ) )
					_dOSVer = 10.3;//10.2.x should work as well
				else
					_dOSVer = 10.4;
			} catch (Exception e) {
				_dOSVer = 10.4;
			}finally
			{
				_bUseOSVer = false;// the OS version is only checked once
			}
		}
	}

	protected static double _dOSVer = 11;
	protected static boolean _bUseOSVer = false;

	/**
	 * Creates a graphical node with the given id.
	 */
	protected GraphicalNode( ObjectId id, int nTransientVarCount )
	{
		super( id, NODE_TRANSIENT_VARIABLE_COUNT+nTransientVarCount );
		if( _bUseOSVer && _dOSVer < 0 && SysUtils.OS_MAC == SysUtils.currentOS() )
		{// check if mac and cache the OS version
			try {
				String strVer = System.getProperties().getProperty("os.version");
				if( null != strVer && ( strVer.startsWith("10.3") || strVer.startsWith("10.2") ) )
					_dOSVer = 10.3;//10.2.x should work as well
				else
					_dOSVer = 10.4;
			} catch (Exception e) {
				_dOSVer = 10.4;
			}finally
			{
				_bUseOSVer = false;// the OS version is only checked once
			}
		}
	}

	public Vector getDefaultKeys( )
	{
		Vector v = super.getDefaultKeys();
		v.add(HEIGHT_KEY);
		v.add(WIDTH_KEY);
		v.add(X_KEY);
		v.add(Y_KEY);
		v.add(IS_EXPANDED_KEY);
		v.add(LOCAL_STYLE_INOFS);
		return v;
	}

/////////////////////////////////////////////////////////////////
//
//	stuct, enums and contants etc.
//
	public final static int UNDERLINE = 0x0004;// font style bit for underlined text
	public final static Integer UNDERLINE_OFF = new Integer(-1);// default value of the same
	public final static Integer SUPERSCRIPT_OFF = new Integer(-1);// superscript would be the style and is default off which is a int value of -1
	//predefined text alignments

	public static final int ALIGN_CENTER = 0;
	public static final int ALIGN_TOP = 1;
	public static final int ALIGN_TOP_RIGHT = 2;
	public static final int ALIGN_RIGHT = 3;
	public static final int ALIGN_BOTTOM_RIGHT = 4;
	public static final int ALIGN_BOTTOM = 5;
	public static final int ALIGN_BOTTOM_LEFT = 6;
	public static final int ALIGN_LEFT = 7;
	public static final int ALIGN_TOP_LEFT = 8;
	public static final int NUM_ALIGN_OPTIONS = 9;

	public static final int RG_ALIGN_INNER_TOP = 0;
	public static final int RG_ALIGN_INNER_CENTER = 1;
	public static final int RG_ALIGN_INNER_BOTTOM = 2;
	public static final int RG_ALIGN_INNER_RIGHT = 3;
	public static final int RG_ALIGN_INNER_LEFT = 4;
	public static final int RG_ALIGN_OUTTER_TOP = 5;
	public static final int RG_ALIGN_OUTTER_CENTER = 6;
	public static final int RG_ALIGN_OUTTER_BOTTOM = 7;
	public static final int RG_ALIGN_OUTTER_RIGHT = 8;
	public static final int RG_ALIGN_OUTTER_LEFT = 9;

	public static ImageIcon _shrinkIcon = null;
	public static ImageIcon _expandIcon = null;
	public static ImageIcon _shortcutIcon = null;


/////////////////////////////////////////////////////////////////
//
//  public interface.
//
	// Positional Entity interface Implementation

	/**
	 * returns this node's x position
	 */
	public int getX( ) { return _x; }

	/**
	 * sets this nodes x position
	 */
	public void setX( int x ) throws InvalidParameterXcp
	{ 	 if( x < 0 )throw new InvalidParameterXcp( "x value "+x);
		  _x = x;
		  setModified();
	}

	/**
	 * returns this node's (virtual) y position
	 */
	public int getY( ) { return _y; }
	/**
	 * sets the the node's y position
	 */
	public void setY( int y ) throws InvalidParameterXcp
	{ 	if( y < 0 ) throw new InvalidParameterXcp( "y value "+y);
		_y = y;
		setModified();
	}

	/**
	 * returns the computed width of this node
	 */
	 public int getWidth( ) {  return _CalcWidth; }
	/**
	 * returns the computed height of this node
	 */
	public int getHeight( ) { return _CalcHeight;}

	// // end of Positional Entity interface implementation

	/**
	 * Returns the reference to the underlying node
	 */
	public Node getNodeRef( )
	{
		return (Node)super.getEntityRef();
	}

	/**
	 * sets the reference to the underlying node
	 */
	public void setNodeRef( Node n )
	{
		if( null == n )throw new NullPointerException( "node" );
		super.setEntityRef( n );
	}

	/**
	 * returns the node's label directly from the node
	 */
	public String getNodeLabel( )
	{
		Node n;
		if( null == (n = getNodeRef()) )return "";
		return n.getLabel();
	}

	/**
	 * sets the expanded stated of a big node, for non-big nodes, there
	 * is no guarantee to the value after this.
	 */
	public void setExpandedStatus( boolean b ) { _isExpanded = b; }

	/**
	 * returns the expanded or not expanded status of this big node.
	 */
	public boolean isExpanded( ) { return _isExpanded; }

	/**
	 * returns the reference back to the concept map
	 */
	public GraphicalConceptMap getGraphicalConceptMapRef( )
	{
		return (GraphicalConceptMap)getGraphicalContainerRef();
	}

	/**
	 * sets the reference to the containing conceptmap
	 */
	public void setGraphicalConceptMapRef( GraphicalConceptMap gcm )
	{
		if(null == gcm )throw new NullPointerException( "gcm" );
		setGraphicalContainerRef( gcm );
	}

	/**
	 * updates the object after a deserialization (loading)
	 */
	public void updateTransients( )
	throws VersionMismatchXcp, IncompatibleVersionXcp, EssentialFieldMissingXcp
	{
		if( _bUseOSVer && _dOSVer < 0 && SysUtils.OS_MAC == SysUtils.currentOS() )
		{// check if mac and cache the OS version
			try {
				String strVer = System.getProperties().getProperty("os.version");
				if( null != strVer && ( strVer.startsWith("10.3") || strVer.startsWith("10.2") ) )
					_dOSVer = 10.3;//10.2.x should work as well
				else
					_dOSVer = 10.4;
			} catch (Exception e) {
				_dOSVer = 10.4;
			}finally
			{
				_bUseOSVer = false;// the OS version is only checked once
			}
		}
		//
		// call the superclass and analyze cached values
		//
		_bGraphicsComputed = false;
		boolean bInvalidEntity = false;
		super.updateTransients();// read out the default values from the hashtable into member vars.
		try{
			// X
			Integer a = (Integer)get(X_KEY);
			if( null == a )
			{
				_x = DEFAULT_X;
				this.setModified();
				bInvalidEntity = true;
			}else
				_x = a.intValue();
			// Y
			a = (Integer)get(Y_KEY);
			if( null == a )
			{
				_y = DEFAULT_Y;
				this.setModified();
				bInvalidEntity = true;
			}else
				_y = a.intValue();
			// the height and width are loaded into the style sheet if they are there
			a = (Integer)get(WIDTH_KEY);
			if( null != a )
			{
				StyleSheet ss = this.getStyleSheet();
				if(null == ss )
				{
					ss = new StyleSheet();
					setStyleSheet(ss);
				}
				if( this instanceof GraphicalConcept )
					ss.put("nlk.base.graphicalconcept.width", a);
				else
					ss.put("nlk.base.graphicallinkingphrase.width", a);
				//old width/height flush
				remove(WIDTH_KEY);
			}
			a = (Integer)get(HEIGHT_KEY);
			if( null != a )
			{
				StyleSheet ss = this.getStyleSheet();
				if(null == ss )
				{
					ss = new StyleSheet();
					setStyleSheet(ss);
				}
				if( this instanceof GraphicalConcept )
					ss.put("nlk.base.graphicalconcept.height", a);
				else
					ss.put("nlk.base.graphicallinkingphrase.height", a);
				//old width/height flush
				remove(HEIGHT_KEY);
			}
			// is expanded or not
			Boolean tmp = (Boolean)get(IS_EXPANDED_KEY);
			if(null != tmp)
				this._isExpanded = tmp.booleanValue();
			// old text layouts are dropped
			if( (String)get(TEXT_LAYOUT_INFOS) != null )
				remove(TEXT_LAYOUT_INFOS);
			// Text styles
			try{
			    _vLocalStyles = (ExtVector)get(LOCAL_STYLE_INOFS);
				// resolves old strings into LocalStyle objects
			    if( null != _vLocalStyles && _vLocalStyles.elementAt(0) instanceof String  )
			    {
			    	ExtVector vTmp = new ExtVector( _vLocalStyles.size() );
					Enumeration en = _vLocalStyles.elements();
					LocalStyleInfo lsi;
			    	while( en.hasMoreElements() )
			    	{
			    		lsi = new LocalStyleInfo((String)en.nextElement());
			    		if( null != lsi._attrib && null != lsi._value )
			    			vTmp.addElement( lsi );
			    	}
			    	_vLocalStyles = vTmp;
			    }
			}catch(Exception e )
			{
			    System.out.println("Unable to convert LocalStyles info.");
			    e.printStackTrace();
			    _vLocalStyles = null;//reset to default
			}
		}catch( ClassCastException e )
		{
			throw new IncompatibleVersionXcp();
		}
		if(bInvalidEntity)throw new VersionMismatchXcp();
	}

	public void updateHashtable( )
	{
		super.updateHashtable();
		// node specific
		put(X_KEY, new Integer(_x));// positional stuff
		put(Y_KEY, new Integer(_y));// dittom
		Node nn = getNodeRef();
		if( null != nn && nn.isBigNode() )//only big nodes can be expanded
			put(IS_EXPANDED_KEY, new Boolean(_isExpanded));
		else
			remove(IS_EXPANDED_KEY);
		// Local style infos
		if( null != _vLocalStyles && !_vLocalStyles.isEmpty() )
		{
 // stored as strings
			ExtVector vTmp = new ExtVector( _vLocalStyles.size() );
			Enumeration en = _vLocalStyles.elements();
  	    	while( en.hasMoreElements() )
  	    		vTmp.addElement(((LocalStyleInfo)en.nextElement()).toString());
  	    	put(LOCAL_STYLE_INOFS, vTmp);
		}else
			remove(LOCAL_STYLE_INOFS);
	}


	 public DrawHandler getDrawHandler(){ return _tdh;}


	public boolean isPtInBigNodeExpandShrinkBtn(DrawingContext dc,int x, int y)
	{
		if( !isVisible() )return false;
		if( null == _rBigNodeESBtn )return false;
		if( _rBigNodeESBtn.contains(x,y) )
			return true;
		return false;
	}
	public Rectangle getBigNodeExpandShrinkBtnBounds(DrawingContext dc)
	{
		if( !isVisible() )return null;
		return _rBigNodeESBtn;
	}

	//
	//Shortcut button

	public boolean isPtInShortcutBtn(DrawingContext dc,int x, int y)
	{
		if( !isVisible() )return false;
		if( null == _rShortcutBtn )return false;
		if( _rShortcutBtn.contains(x,y) )
			return true;
		return false;
	}
	public Rectangle getShortcutBounds(DrawingContext dc)
	{
		if( !isVisible() )return null;
		return _rShortcutBtn;
	}

	//
	//////

	/**
	 * allows the selection of the object (given possible holes at shape creation
	 * time, as is the case for example with text drawn within ellipse's, etc)
	 */
	public boolean isPtInSelectableArea( DrawingContext dc,int x, int y )
	{
		if( !isVisible() )return false;
		if( (null != _rBigNodeESBtn) && _rBigNodeESBtn.contains(x,y))
			return true;
		if( (null != _rShortcutBtn) && _rShortcutBtn.contains(x,y))
			return true;
		if( null == _boundShape )return super.isPtInSelectableArea( dc, x, y );
		String s = DrawingContext.findSelectionName(dc.htSelected,this);
		if( null != s && s == "__default.name__" )
		{
			Rectangle r = _boundShape.getBounds();
			r.x -= 8;
			r.y -= 8;
			r.width += 16;
			r.height += 16;
			return r.contains((double)x,(double)y);
		}
		return _boundShape.contains(x,y);
	}

	/**
	 * whether computing the graphical data also recomputes the parent big node
	 */
	protected boolean bRecomputeParent = true;
	protected boolean recomputeParent(){ return bRecomputeParent;}
	protected void setRecomputeParent( boolean b ){ bRecomputeParent = b; }

	/**
	 * redraws this node once the background image has been loaded
	 */
	protected class updateImageLater implements ImageObserver
	{
	   public CMapComponent _cmc;//this is the entity that issued the request
	   public updateImageLater( CMapComponent cmc){ _cmc = cmc; }
	   public boolean imageUpdate(Image img,int flags,int x,int y, int width,int height)
	   {
	   		if( null == _cmc )return false;
	   		if( (flags & ImageObserver.FRAMEBITS) != 0 ||
	   				( flags & ImageObserver.ALLBITS ) != 0 )
	   		{
				_cmc.redrawEntity(GraphicalNode.this);
				_cmc = null;//the request is only issued one time to the CMC then flushed
				return false;
	   		}
	   		return true;
	   }
	}
	/**
	 * starts loading the given icon and the images of the resource groups
	 * of this node; images not yet complete are tracked in the drawing context.
	 */
	public void prepareImagesForRendering( DrawingContext dc, Icon ri )
	{
		if( null != ri )
		{
			Image im = null;

			if( ri instanceof ExtImageIcon )
				im = ((ExtImageIcon)ri).getImage();
			else if( ri instanceof ExtIcon )
				im = ((ExtIcon)ri).getImage();
			dc.vUnfinishedImages.add(im);
			if( dc.graphics.drawImage( im,0,0, dc.imgObserver) || null == dc.imgObserver )
				dc.vUnfinishedImages.remove(im);
		}
		// copy the resource groups since the source may change
		Vector v = new Vector(11);
		Enumeration tmp = getNodeRef().getResourceGroupRefs();
		while( tmp.hasMoreElements() )
		{
			v.add( tmp.nextElement() );
		}
		tmp = getNodeRef().getTransientResourceGroupRefs();
		while( tmp.hasMoreElements() )
		{
			v.add( tmp.nextElement() );
		}
		tmp = v.elements();
		GraphicalResourceGroup gc; ResourceGroup r;
		ObjectId oidgcm = this.getGraphicalContainerId();
		while( tmp.hasMoreElements() )//entities loop
		{
			try {
				r = (ResourceGroup)tmp.nextElement();
				gc = null;// make sure the reference is flushed, if needed
				if( null != oidgcm )
					gc  = (GraphicalResourceGroup)r.getGraphicalRepRef(oidgcm);
				else
					gc  = (GraphicalResourceGroup)r.getSelectedGraphicalRepRef();
				gc.prepareImagesForRendering( dc );
			}catch( Exception e )
			{
				System.out.println("stack trace in GraphicalConceptMap::drawEntity");
				e.printStackTrace();
			}
		}//while  - entities loop
	}

	public Vector getAllVisibleCons( ObjectId o )
	{
		return getAllVisibleCons( o, null );
	}

	public Vector getAllVisibleCons( ObjectId o, Vector v )
	{
		if( null == v )
			v = new Vector(11);
		GraphicalConnection gcon = null;
		Enumeration ce = null;
		Connection con = null;
        // outgoing connections
		ce = getNodeRef().getOutgoingConnectionRefs();
		while( ce.hasMoreElements() )
		{
		    con = (Connection)ce.nextElement();
			try {
				if( null != o )
					gcon = (GraphicalConnection)con.getGraphicalRepRef(o);
				else
					gcon = (GraphicalConnection)con.getSelectedGraphicalRepRef();
			}catch( Exception e ){continue;}
			if( null != gcon ) 	v.add( gcon );
		}//while
		// do the same for the incoming connections
		ce = getNodeRef().getIncomingConnectionRefs();
		while( ce.hasMoreElements() )
		{
		    con = (Connection)ce.nextElement();
			try {
				if( null != o )
					gcon = (GraphicalConnection)con.getGraphicalRepRef(o);
				else
					gcon = (GraphicalConnection)con.getSelectedGraphicalRepRef();
			}catch( Exception e ){continue;}
			if( null != gcon ) v.add( gcon );
		}
		// for a big node, add the connections of the nodes within it
		if( getNodeRef().isBigNode() )
		{
			Enumeration the_bignodes_nodes = getNodeRef().getNodeWithinBigNodeRefs();
			Node xNode = null;
			GraphicalNode xgnode = null;
			while( the_bignodes_nodes.hasMoreElements() )
			{
				xNode = (Node)the_bignodes_nodes.nextElement();
				try {
					xgnode = (GraphicalNode)xNode.getGraphicalRepRef(o);
					xgnode.getAllVisibleCons(o,v);
				}catch( Exception ee ){continue;}
			}
		}// is big node end
		return v;
	}

	//names and params for the properties are unified
	//for both printing and drawing in some of the next
	//section of code

	public static final String CONNECTION_PTS			= "connection_points";
	public static final String RESIZE_PTS				= "resize_points";

	public static final String BOUNDING_RECT			= "bounding_rect";
	public static final String BACKGROUND_IMAGE_RECT	= "background_image_rect";
	public static final String MAX_BOUNDING_RECT		= "max_bounding_rect";
	public static final String BOUNDING_FRAME			= "bounding_frame";
	public static final String BOUNDING_SHAPE			= "bounding_shape";
	public static final String SHADOW_AREA				= "shadow_area";
	public static final String SELECTION_AREA			= "selection_area";
	public static final String BIG_NODE_BOUNDS			= "big_node_bounds";
	public static final String REPAINT_RECT			    = "repaint_rect";
	public static final String INNER_RECT				= "text_rect";

	public static final String RG_BOUNDING_RECT = "rg_bounding_rect";
	public static final String BIG_NODE_BTN_BNDS = "big_node_btn_bnds";
	public static final String SHORTCUT_BTN_BNDS = "shortcut_btn_bnds";


	public static final String TEXT_DIMS                = "text_dimensions";// Dimension
	public static final String TEXT_HOR_ALIGN           = "text_horizonatal_alignment";//int
	public static final String TEXT_VER_ALIGN           = "text_vertical_alignment";//int
	public static final String TEXT_INSETS				= "text_insets";//Java Insets type

	public static final String TEXT_LAYOUT_INFOS		= "text_layout_infos";
	public static final String TEXT_LAYOUT_INFOS_ZOOM	= "text_layout_infos_zoomed";


	public static final String IMAGE					= "image";
	public static final String TEXT_SHAPE_100_PERCENT	= "text_shape_100_percent";
	public static final String TEXT_IMAGE_ZOOM_PERCENT	= "zoom_percent_text_image";
	public static final String TEXT_IMAGE_ORIGIN		= "text_image_origin";

	/**
	 *  style keys of a graphical node
	 */
	public static final String	 NODE_BACKGROUND_COLOR			= "background.color";//ExtColor
	public static final String	 NODE_BACKGROUND_BITMAP			= "background.bitmap";//Icon
	public static final String	 NODE_BACKGROUND_BITMAP_DRAW_MODE= "background.bitmap.draw_mode";//int
	public static final String	 NODE_BACKGROUND_BITMAP_LAYOUT  = "background.bitmap.layout";//int

	public static final String	 NODE_BORDER_COLOR				= "line.color";//ExtColor
	public static final String	 NODE_BORDER_THICKNESS			= "line.thickness";//int
	public static final String	 NODE_BORDER_TYPE				= "line.type";//int
	public static final String	 NODE_BORDER_SHAPE				= "border.shape";//int
	public static final String	 NODE_BORDER_SHAPE_RRARC		= "border.shape.rrarc";//Float
	public static final String	 NODE_BORDER_HAS_SHADOW			= "border.has.shadow";//boolean
	public static final String	 NODE_BORDER_SHADOW_COLOR		= "border.shadow.color";//ExtColor

	public static final String	 NODE_WIDTH						= "width";//int
	public static final String	 NODE_HEIGHT					= "height";//int
	public static final String	 NODE_INSETS					= "insets";//ExtInsets

	public static final String	 NODE_TEXT_COLOR				= "text.color";//ExtColor
	public static final String	 NODE_TEXT_FONT_NAME			= "text.font.name";//String
	public static final String	 NODE_TEXT_FONT_SIZE			= "text.font.size";//int
	public static final String	 NODE_TEXT_FONT_STYLE			= "text.font.style";//int, (bold,italic,underline enums)
	public static final String	 NODE_TEXT_FONT_LEADING 		= "text.font.leading";//Float
	public static final String	 NODE_TEXT_BLANK_LINE_HEIGHT	= "text.blank.line.height";//Float

	public static final String	 NODE_TEXT_HORIZONTAL_ALIGNMENT	= "text.horizontal_alignment";//int
	public static final String	 NODE_TEXT_VERTICAL_ALIGNMENT	= "text.vertical_alignment";//int
	public static final String	 NODE_TEXT_DRAWING_MODE			= "text.drawing_mode";//int
	public static final String	 NODE_TEXT_MAX_WIDTH			= "text.max.width";//float

	public static final String	 NODE_ICON_LAYOUT				= "icon.layout";//int

	public static final String	 NODE_RESOURCE_GROUP_LEFT_ALIGNMENT    = "resource_group.left.alignment";//int
	public static final String	 NODE_RESOURCE_GROUP_RIGHT_ALIGNMENT   = "resource_group.right.alignment";//int
	public static final String	 NODE_RESOURCE_GROUP_BOTTOM_ALIGNMENT  = "resource_group.bottom.alignment";//int

	protected void drawBKColor( DrawingContext dc, ExtColor c, Shape s )
	{
		dc.graphics.setColor(c);
		dc.graphics.fill(s);
	}

	protected void drawBorder( DrawingContext dc, int nThicknessPerUnit, int iLineType, Shape s, ExtColor c )
	{
		if( null == c || c.isTransparent() )return;//don't draw invisible stuff
		dc.graphics.setColor(c);
		CoreGraphicsUtils.drawShape( dc.graphics, s, nThicknessPerUnit, iLineType );
	}

	// draw the Resize Nobs at this location
	public void drawResizeNobs( DrawingContext dc )
	{
		double d = 1.0;
		if( dc.dScaleFactor < 1 )
			d/=dc.dScaleFactor;//forces a minimum size

		int nubSize = (int)(5.0*d);
		if( null == _vResizePts )
		{
			CoreGraphicsUtils.drawNub( dc.graphics, nubSize, _x, _y);
			return;
		}
		Point p = (Point)_vResizePts.elementAt(4);// SE corner is at index 4
		if( null == p )
		{
			CoreGraphicsUtils.drawNub( dc.graphics, nubSize, _x, _y);
			return;
		}
		Rectangle r =  new Rectangle( p.x-5,p.y-5,9,9 );
		dc.graphics.setColor(Color.white);
		dc.graphics.fill(r);
		dc.graphics.setColor(Color.BLACK);
		dc.graphics.draw(r);

		//corner lines
		dc.graphics.translate( r.x,r.y );
		int[] iX = new int[3];
		int[] iY = new int[3];

		//NW
		iX[0] = 2;iY[0] = 5;
		iX[1] = 2;iY[1] = 2;
		iX[2] = 5;iY[2] = 2;
		dc.graphics.drawPolyline(iX,iY,3);
		//SE
		iX[0] = 7;iY[0] = 4;
		iX[1] = 7;iY[1] = 7;
		iX[2] = 4;iY[2] = 7;
		dc.graphics.drawPolyline(iX,iY,3);
		//diagonal
		dc.graphics.drawLine(3,3,6,6);

		dc.graphics.translate( -r.x,-r.y );

		_vActiveCtrlPts = _vResizePts;
	}

	/**
	 *  draws the connection points and makes them the active control points.
	 */
	public void drawCtrlPoints( DrawingContext dc )
	{
		// draw a little circle around each control point of a node
		double d = 1.0;
		if( dc.dScaleFactor < 1 )
			d/=dc.dScaleFactor;//forces a minimum size
		int nPixels = 4;

		int size  = (int)(nPixels*d);
		int sizeOver2  = (int)(size/2.0+0.5);

		Point p;
		if( null == _vCtPts )return;
		for( int i = 1;	/* SKIP THE CENTRAL point */
		   	 i < _vCtPts.size();i++ )
		{
			p  =  (Point)_vCtPts.elementAt(i);
			dc.graphics.setColor(Color.white);
			dc.graphics.fillOval(p.x-sizeOver2,p.y-sizeOver2,size,size);
			dc.graphics.setColor(Color.black);
			dc.graphics.drawOval(p.x-sizeOver2,p.y-sizeOver2,size,size);
		}
		_vActiveCtrlPts = _vCtPts;
	}

/////////////////////////////////////////////////////////////////
//
//  layout manager interface; most of which is implemented in the base class.
//

	/**
	 * a node is hidden when one of its parent big nodes is collapsed.
	 */
	public boolean isVisible()
	{
		if( null != GraphicalNode.getRootCollapsedBigNode( this ) )
		{// don't make it visible if a top level parent is a collapsed big node
			return false;
		}
		return super.isVisible();
	}


	public Rectangle getBigNodeBounds( DrawingContext dc )
	{
		if( null == _rBigNodeBnds )
			return null;
		return new Rectangle( _rBigNodeBnds.getBounds() );
	}

	public Rectangle getBounds( DrawingContext dc )
	{
		if( !_bGraphicsComputed )
			computeGraphicalData( dc );
		if( null == _rFrm )	return null;
		Rectangle r = new Rectangle();
		r.setFrame(_rFrm);
		return r;
	}

	public Shape getShape( DrawingContext dc )
	{
		if (_boundShape == null) return new Rectangle(_x, _y, 0, 0);
		return _boundShape;
	}

	/**
	 * gets a copy of the frame of the node region only.
	 */
	public Rectangle2D.Float getBounds2D( DrawingContext dc )
	{
		Rectangle2D.Float r = new Rectangle2D.Float();
		r.setFrame(_rFrm);
		return r;
	}


/**
 * gets the repaint bounds of the node
 */
	public Rectangle2D.Float getRepaintBounds( DrawingContext dc )
	{
		if( !isVisible() )return null;
		return _rRepaint;
	}

	/**
 * gets the rect bounds of the entity for printing purposes.
 */
	public Rectangle2D getPrintBounds2D( DrawingContext dc )
	{
		if( !isVisible() )return null;
		return _r;
	}


	/**
	 * gets the max possibility bounds (incl. children) - for a big node
	 */
	public Rectangle2D getAllPossibleBounds2D( DrawingContext dc )
	{
		return _rMaxBnds;
	}



	/**
	 * returns the index of the active control point at x,y,
	 * or -1 if there is none.
	 */
	public int isPtSelectingCtrlPoint( DrawingContext dc,int x, int y )
	{
		if( !isVisible() )return -1;
		int nSize = 4/*pxls*/;
		if( dc.dScaleFactor<1 )
			nSize =	(int)((double)nSize/dc.dScaleFactor);
		if( null == _vActiveCtrlPts )return -1;
		for( int i = 0; i < _vActiveCtrlPts.size(); i++ )
		{
			Point p = (Point)_vActiveCtrlPts.elementAt(i);
			if( Math.abs(p.x-x) < nSize && Math.abs(p.y-y) < nSize )
			 	 return i;
		}
		return -1;
	}


	//
	//  default connection points for either a rectangle or an ellipse
	//
	public Point getConnectionPoint( DrawingContext dc,int nIndex )
	{
		if( null == _vCtPts || _vCtPts.size() <= nIndex )return new Point(_x,_y);
		return (Point)((Point)_vCtPts.elementAt(nIndex)).clone();
	}


	public Enumeration getConnectionPoints( DrawingContext dc )
	{
		if( null == _vCtPts || _vCtPts.size() <= 0 )
			return new EmptyEnumeration();
		return _vCtPts.elements();

	}

	/**
	 * computes the resize points; only the SE corner (index 4) is placed
	 * on the frame, all others are moved far off.
	 */
	public Vector computeResizePoints( Rectangle2D.Float r )
	{
		Vector v = new Vector(9);
		Rectangle2D.Float rect = new Rectangle2D.Float();
		rect.setFrame( r );
		rect.x -= 5;
		rect.y -= 4;
		rect.width  += 9;
		rect.height += 8;

		double dCX = rect.getCenterX();
		double dCY = rect.getCenterY();
		double dHW = rect.width/2.0;
		double dHH = rect.height/2.0;
		Point p;
		int iinc = 5000;
		int index     = -1;
		int i;
		while( ++index < 9 )
		{
			p = new Point( (int)(dCX+0.5), (int)(dCY+0.5));
			i = index;
			switch(i)
			{
					case 0://center
						p.x -= iinc;
						p.y -= iinc;
						break;
					case 1://N
						p.x -= iinc;
						p.y -= iinc;
						break;
					case 2://NE
						p.x -= iinc;
						p.y -= iinc;
						break;
					case 3://E
						p.x -= iinc;
						p.y -= iinc;
						break;
					case 4://SE
						p.x = (int)(dCX+dHW+0.5);
						p.y = (int)(dCY+dHH+0.5);
						break;
					case 5://S
						p.x -= iinc;
						p.y -= iinc;
						break;
					case 6:// SW
						p.x -= iinc;
						p.y -= iinc;
						break;
					case 7://W
						p.x -= iinc;
						p.y -= iinc;
						break;
					case 8:// NW
						p.x -= iinc;
						p.y -= iinc;
						break;
			}
			v.insertElementAt(p,i);
		}

	return v;
	}

	public Point getResizePoint( DrawingContext dc,int nIndex )
	{
		if( null == _vResizePts || _vResizePts.size() <= nIndex )return new Point(_x,_y);
		return (Point)((Point)_vResizePts.elementAt(nIndex)).clone();
	}

	//
	//utils
	//
	/**
	 * Sets up the connection points according a specific shape:
	 */
	public Vector computeConnectionPoints( Rectangle2D.Float r,int borderShape )
	{
		Vector v = new Vector(9);
		Rectangle2D.Float rect = new Rectangle2D.Float();
		rect.setFrame( r );//setFrame from another rect2d
		Rectangle rC;
		switch( borderShape )
		{
			case 2:// rounded rectangle
				rect.x += 2;
				rect.y += 2;
				rect.width  -= 4;
				rect.height -= 4;
			break;
			case 3:// ellipse
				rC = new Rectangle();
				rC.setFrame(r);
				rect.setFrame(CoreGraphicsUtils.getInscribedRectOfOval(rC));
			break;
		}

		int dCX = (int)r.getCenterX();
		int dCY = (int)r.getCenterY();
		int i;
		Point p;
		int index = -1;
		while( ++index < 9 )
		{
			p = new Point( dCX, dCY );
			i = index;
			switch(i)
			{
					case 0://center -point didn't change
						break;
					case 1://N
						p.y = (int)r.y;
						break;
					case 2://NE
						p.x = (int)(rect.x+rect.width);
						p.y = (int)rect.y;
						break;
					case 3://E
						p.x = (int)(r.x+r.width);
						break;
					case 4://SE
						p.x = (int)(rect.x+rect.width);
						p.y = (int)(rect.y+rect.height);
						break;
					case 5://S
						p.y = (int)(r.y+r.height);
						break;
					case 6:// SW
						p.x = (int)rect.x;
						p.y = (int)(rect.y+rect.height);
						break;
					case 7://W
						p.x = (int)r.x;
						break;
					case 8:// NW
						p.x = (int)rect.x;
						p.y = (int)rect.y;
						break;
			}
			v.insertElementAt(p, i );
		}
		return v;
	}

	public void setLocalStyles( Vector v )
	{
		// NULL passed just removes any local style
		if( null == v )
		{
			_vLocalStyles = null;
			return;
		}
		_vLocalStyles = new ExtVector( v.size() );
		Enumeration en = v.elements();
		LocalStyleInfo lsi = null;
		Object l;
		while( en.hasMoreElements() )
		{
			l = en.nextElement();
			if( l instanceof String )//
			{
				lsi = new LocalStyleInfo( (String)l );
				if( lsi._endIndex >= 0 )//only add valid stuff
					_vLocalStyles.addElement(lsi);
			}
			else if( l instanceof LocalStyleInfo && ((LocalStyleInfo)l)._endIndex >= 0 )//only add valid stuff
				_vLocalStyles.addElement(l);
		}
		setModified();
	}

	public Enumeration getLocalStyles( )
	{
		if( null == _vLocalStyles  )return new EmptyEnumeration();
		return _vLocalStyles.elements();
	}

	//helper
	private Vector localStylesRemoveText(int start, int length)
	{
		if( null == _vLocalStyles  )return null;//if no local styles, just ignore this call
		// works on an array copy since styles are removed while iterating
		Object[] oa = _vLocalStyles.toArray();
		LocalStyleInfo lsi,lsi2 = null;
		Vector v = new Vector(5);
		int end = start + length;
		for( int i = 0; i < oa.length; i++ )
		{
			lsi = (LocalStyleInfo)oa[i];
			if( start <= lsi._startIndex && lsi._endIndex <= end)//LSI completely contained within the removed range
			{
				//remove it / adjust the indices - scale back by 'start'
				_vLocalStyles.removeElement(lsi);
				lsi._startIndex -= start;
				lsi._endIndex -= start;
				v.add(lsi);
				continue; // continue to the next local style check
			}
			if( end <= lsi._startIndex)//move it up
			{
				lsi._startIndex -= length;
				lsi._endIndex -= length;
				continue; // continue to the next local style check
			}
			if( start < lsi._endIndex )//overlapping the removed range
			{
				//copy for insertion elsewhere
				lsi2 = new LocalStyleInfo( lsi );
				if( end < lsi._endIndex )
				{
					if( lsi2._startIndex <= start ) lsi2._startIndex = 0;
					else lsi2._startIndex -= start;
					lsi2._endIndex = length;
					lsi._endIndex -= length;
				}else
				{
					lsi2._startIndex = 0;
					lsi2._endIndex -= start;
					//and clip the original - its still in the original vector
					lsi._endIndex = start+1;
				}
				v.add(lsi2);
				continue; // continue to the next local style check
			}
		}// for
		return v;
	}

	//helper
	private void localStylesAddText(int start, int length)
	{
		if( null == _vLocalStyles  )return;//if no local styles, just ignore this call
		//
		Enumeration en = _vLocalStyles.elements();
		LocalStyleInfo lsi = null;
		int end = start + length, nOldLength;
		while( en.hasMoreElements() )
		{
			lsi = (LocalStyleInfo)en.nextElement();
			if( lsi._startIndex >= end )
			{// styles after the insertion are shifted
				lsi._startIndex += length;
				lsi._endIndex += length;
				continue;
			}
			if( lsi._startIndex > start )
			{// moved behind the inserted text keeping its length
				nOldLength = lsi._endIndex - lsi._startIndex;
				lsi._startIndex = end + ( lsi._startIndex - start );
				lsi._endIndex = lsi._startIndex + nOldLength ;
				continue;
			}
			if( lsi._endIndex > start )
			{// insertion inside this style extends it
	 			lsi._endIndex += length;
				continue;
			}
		}
	}

	public void localStylesRemoveStyleInfo( String s )
	{
		if( null == _vLocalStyles )return;
		Enumeration en = _vLocalStyles.elements();
		LocalStyleInfo lsi = null;
		while( en.hasMoreElements() )
		{
			lsi = (LocalStyleInfo)en.nextElement();
			if( lsi.toString().equals(s) )
				break;
			lsi = null;
		}
		if( null != lsi )
			_vLocalStyles.removeElement(lsi);
	}

	public void localStylesRemoveStyleInfo( LocalStyleInfo toRemove )
	{
		localStylesRemoveStyleInfo( toRemove.toString() );
	}

	/**
	 * HANDLER for adding a local style
	 */
	public void localStylesAddStyleInfo(	AttributedCharacterIterator.Attribute attribute,
											Object value,
											int nStartIndex, int nEndIndex )
	{
		LocalStyleInfo newAttribute=new LocalStyleInfo();
		newAttribute._attrib = attribute;
		newAttribute._value =value;
		newAttribute._startIndex=nStartIndex;
		newAttribute._endIndex=nEndIndex;
		if( newAttribute._startIndex > newAttribute._endIndex )
		{
			newAttribute._startIndex = nEndIndex;
			newAttribute._endIndex = nStartIndex;
		}
		int nLength = getNodeLabel().length();
		if( newAttribute._startIndex < 0 || newAttribute._startIndex >= nLength )
			 newAttribute._startIndex = 0;
		if( 		newAttribute._endIndex < 0
			|| 	newAttribute._endIndex > nLength )
			 newAttribute._endIndex = nLength;

		if( null == _vLocalStyles )
			_vLocalStyles = new ExtVector(11);
		setModified();

		// existing styles of the same attribute are cut where the new one overlaps them
		Vector vAdd = new Vector(5);
		vAdd.add(newAttribute);// by default, the new is ON
		Vector vRemove = new Vector(5);
		Enumeration en = _vLocalStyles.elements();LocalStyleInfo lsi = null;
		while( en.hasMoreElements() )
		{
			lsi = (LocalStyleInfo)en.nextElement();
			if(newAttribute._attrib != lsi._attrib ) continue;//only the same attribute matters
			if( newAttribute._startIndex <= lsi._startIndex )//new start at left or same
			{
				if( 			newAttribute._endIndex 	>= lsi._endIndex	)//new covers lsi
				{
				vRemove.add( lsi );
				continue;
			}else
			{
				if( newAttribute._endIndex > lsi._startIndex )
					lsi._startIndex = newAttribute._endIndex;
				continue;
			}
			}else if( newAttribute._startIndex <= lsi._endIndex )// new start within lsi
			{
				if ( newAttribute._endIndex < lsi._endIndex)// new end within lsi
				{
					LocalStyleInfo txtOnCopy = new LocalStyleInfo();
					txtOnCopy._attrib  = lsi._attrib;
					txtOnCopy._value = lsi._value;
					txtOnCopy._startIndex = newAttribute._endIndex;
					txtOnCopy._endIndex  = lsi._endIndex;
					lsi._endIndex = newAttribute._startIndex;
					vAdd.add(txtOnCopy);
				}else // new end >= lsi end
				{
					lsi._endIndex = newAttribute._startIndex;
					continue;
				}
			}
		}
		en = vRemove.elements();
	 	while( en.hasMoreElements() ) _vLocalStyles.removeElement( en.nextElement() );
		en = vAdd.elements();
	 	while( en.hasMoreElements() ) _vLocalStyles.addElement( en.nextElement() );
	}

	//
	//
	//
	public Object copyForGUICutCopyPaste( Hashtable ht )throws CloneXcp
	{
			if( null == ht )
				ht = new Hashtable(5);
			if( ht.containsKey(this) )
				return ht.get(this);
			GraphicalNode gn = (GraphicalNode)super.copyForGUICutCopyPaste( ht );
			gn._vLocalStyles  = null;
			_tdh = null;
			_bGraphicsComputed = false;

			if( null != _vLocalStyles && !_vLocalStyles.isEmpty() )
			{// copy local styles
				Enumeration en = _vLocalStyles.elements();
				gn._vLocalStyles = new ExtVector( _vLocalStyles.size() );
				while( en.hasMoreElements() )
					gn._vLocalStyles.addElement(new LocalStyleInfo(en.nextElement().toString()));
			}
			gn.updateHashtable();

			return gn;
	}


	public void ConvertIDsToRefs( Hashtable ht, Vector v )
	throws IncompatibleVersionXcp, EssentialFieldMissingXcp, VersionMismatchXcp
	{
		if( null == v )v = new Vector(11);
		if(v.contains(this))return;
		super.ConvertIDsToRefs( ht,v );// call superclass
		boolean bInvalidEntity = false;
		try{
			// X
			Integer a = (Integer)get(X_KEY);
			if( null == a )
			{
				_x = DEFAULT_X;
				this.setModified();
				bInvalidEntity = true;
			}else
				_x = a.intValue();
			// Y
			a = (Integer)get(Y_KEY);
			if( null == a )
			{
				_y = DEFAULT_Y;
				this.setModified();
				bInvalidEntity = true;
			}else
				_y = a.intValue();
			// the height and width are loaded into the style sheet if they are there
			a = (Integer)get(WIDTH_KEY);
			if( null != a )
			{
				StyleSheet ss = this.getStyleSheet();
				if(null == ss )
				{
					ss = new StyleSheet();
					setStyleSheet(ss);
				}
				if( this instanceof GraphicalConcept )
					ss.put("nlk.base.graphicalconcept.width", a);
				else
					ss.put("nlk.base.graphicallinkingphrase.width", a);
				//the old width/height keys are kept here
			}
			a = (Integer)get(HEIGHT_KEY);
			if( null != a )
			{
				StyleSheet ss = this.getStyleSheet();
				if(null == ss )
				{
					ss = new StyleSheet();
					setStyleSheet(ss);
				}
				if( this instanceof GraphicalConcept )
					ss.put("nlk.base.graphicalconcept.height", a);
				else
					ss.put("nlk.base.graphicallinkingphrase.height", a);
			}
			// is expanded or not
			Boolean tmp = (Boolean)get(IS_EXPANDED_KEY);
			if(null != tmp)
				this._isExpanded = tmp.booleanValue();

		}catch( ClassCastException e )
		{
			throw new IncompatibleVersionXcp();
		}
		if(bInvalidEntity)throw new VersionMismatchXcp();
	}

	public Point2D getTextLocation( )
	{
		return new Point( (int)(_rIn.x + _ptTxtOrigin.x+0.5),(int)(_rIn.y + _ptTxtOrigin.y +0.5));
	}

	public static void setAntiAlias( boolean b )
	{
		 bAntialias = b;
	}

	/////////////////////
	protected static boolean bAntialias = false;

	/**
	 * width and height from the style values
	 */
	private transient int _height = -1, _width = -1;
	private transient int _x, _y;
	private transient boolean _isExpanded;
	private transient ExtVector _vLocalStyles = null;


	private static final String HEIGHT_KEY = "_height";
	private static final String WIDTH_KEY = "_width";
	private static final String X_KEY = "_x";
	private static final String Y_KEY = "_y";
	private static final String IS_EXPANDED_KEY ="_isExpanded";
	private static final String LOCAL_STYLE_INOFS = "_local_style_infos";

	private static final int NODE_TRANSIENT_VARIABLE_COUNT = 5;
	private static final int DEFAULT_X = 10;
	private static final int DEFAULT_Y = 10;

	// computed size, returned by getWidth and getHeight
	private transient int _CalcWidth = 20;//default
	private transient int _CalcHeight = 10;//default

  //Relative offset for shadows
  private static final float ShadowTranslation  = 4.f;//pts

	///*************************
	///
	///   Transient global data
	///
	///
	protected transient boolean _bGraphicsComputed = false;//a quick way to avoid re-computations too many times

	/**********   style values read in computeGraphicalData
	 */

	 protected transient int       		_iDrawMode  		= 1;
	 protected transient ExtColor       _bkColor			= null;
	 protected transient Icon         	_ebkImage			= null;
	 protected transient int      		_iBitmapDM   		= 3;
	 protected transient int       		_iBitmapLayout 		= 1;
	 protected transient int       		_iborderThickness   = 1;
	 protected transient int      		_iborderType 		= 1;
	 protected transient int         	_iborderShape 		= 1;
	 protected transient float         	_fRoundedArcSize 	= 15;
	 protected transient ExtColor        	_bdColor        	= null;
	 protected transient ExtInsets       _insets     		= null;
	 protected transient ExtColor       _txtColor       	= null;
	 protected transient String         _sfontName  		= null;
	 protected transient int            _ifontSize  		= 12;
	 protected transient int      		_ifontStyle			= 0;
	 protected transient float 		_fFontLeading		= Float.NaN;
	 protected transient float 		_fBlankLineHeight	= Float.NaN;
	 protected transient int       		_iHorAlign  		= 1;
	 protected transient int      		_iVerAlign  		= 1;
	 protected transient float 		_fTextMaxWidth		= -1;
	 protected transient boolean 		_bHasShadow 		= false;
	 protected transient ExtColor 		_shadowColor   		= null;

	protected transient int    _iResGrpLeftAlign = 6;
	protected transient int    _iResGrpRightAlign = 6;
	protected transient int    _iResGrpBottomAlign = 6;

	protected transient Vector _vCtPts = null;// actual control points
	protected transient Vector _vResizePts = null;// actual resize points
	protected transient Vector _vActiveCtrlPts = null;// points currently used for selection


	protected transient Rectangle2D.Float _rRepaint = null;// repaint bounds
	protected transient Rectangle2D.Float _r = null;	  // print bounds
	protected transient Rectangle2D.Float _rFrm = null;// frame of the node shape
	protected transient Rectangle2D.Float _rIn = null; // inner rect the text is placed in
	protected transient boolean 	_bLayoutImage = false ;// keeps track whether the image will be layed out
	protected transient int 		_bmHorDM = 1;//default
	protected transient int 		_bmVerDM = 1;//default
	protected transient Rectangle 	_rBM  = new Rectangle();// rect to draw the background image in
	protected transient Area 		_aShadow = null;
	protected transient Area 		_aSelection = null;
	protected transient Rectangle	_rBigNodeESBtn = null;// cached exp/shrink button
	protected transient Rectangle	_rShortcutBtn = null;// cached shortcut button
	protected transient Shape		_boundShape = null;// bounding shape
	protected transient BufferedImage _bi = null;// backbuffered image

	protected transient Point2D.Double _ptTxtOrigin = null;//text offset within the inner rect
	protected transient Rectangle2D.Float _rMaxBnds = null;//max bounding rect reference
	protected transient Rectangle2D.Float _rBigNodeBnds = null;//bounds of the children of a big node
	protected transient Rectangle2D.Float _rgBnds = null;//bounding rect of the visible resource groups

	protected transient     DrawHandler _tdh = null;// text drawing handler

	 public static final char EOLN = '\n';
	 public static final char SOFT_EOLN = '\u000B';
	 public static final String TAB = "    ";//4 spaces
	 public static final String WHITE_SPACE = " ";

	private static final long serialVersionUID = 1371830190785669911L;

////////////////////////////////////////////////////////////////////////
//
// INTERNAL STUFF NEEDING ACCESS BY SPECIALIZED SUBS.
//

	/**
	 * returns the topmost collapsed big node containing the given node,
	 * or null if no parent big node is collapsed.
	 */
	static public GraphicalNode getRootCollapsedBigNode( GraphicalNode gNode )
	{
		try {
			if( null == gNode ) return null;
			Node owner = gNode.getNodeRef().getParentBigNodeRef();
			if( null == owner )return null;
			GraphicalNode gb = null;
			ObjectId o = gNode.getGraphicalContainerId();
			if( null != o )
				 gb = (GraphicalNode)owner.getGraphicalRepRef( o );
			else
				 gb = (GraphicalNode)owner.getSelectedGraphicalRepRef();
			if( null != (gNode = getRootCollapsedBigNode(gb) ))
					return gNode;
			if( gb.isExpanded() )return null;
			return gb;//this node is the one we want
		}catch( ItemNotFoundXcp e )
		{
			System.err.println("Missing graphical representation of a BigNode.");
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Gets the root big node for a big node..
	 */
	static public GraphicalNode getRootBigNode( GraphicalNode gNode )
	{
		if( null == gNode )return null;
		if( null == gNode.getNodeRef().getParentBigNodeRef() )
			return null;
		try{
			GraphicalNode gb = null;
			ObjectId o = gNode.getGraphicalContainerId();
			if( null != o )
				gb = (GraphicalNode)gNode.getNodeRef().getParentBigNodeRef().getGraphicalRepRef( o );
			else
				gb = (GraphicalNode)gNode.getNodeRef().getParentBigNodeRef().getSelectedGraphicalRepRef();
			if( null != (gNode = getRootBigNode( gb )) )
				return gNode;
			return gb;
		}catch( ItemNotFoundXcp e )
		{
			System.err.println("Missing graphical representation of a BigNode.");
			e.printStackTrace();
			return null;
		}//try-catch
	}// method getRootBigNode end

protected static float fSelBorder = 10.0F;

/**
 * computes and caches the geometry of this node from the given style values
 */
public Hashtable computeGraphicalData(  DrawingContext dc, HashMap hm  )
{
	Object oTmp;
	// read the style values, falling back to defaults
	_iDrawMode  		= ( null != (oTmp = hm.get(NODE_TEXT_DRAWING_MODE)) )?((Integer)oTmp).intValue():1;
	_bkColor			= (ExtColor)hm.get(NODE_BACKGROUND_COLOR);
	_ebkImage			= (Icon)hm.get(NODE_BACKGROUND_BITMAP);
	_iBitmapDM   		= ( null != (oTmp = hm.get(NODE_BACKGROUND_BITMAP_DRAW_MODE)) )?((Integer)oTmp).intValue():5;
	_iBitmapLayout 		= ( null != (oTmp = hm.get(NODE_BACKGROUND_BITMAP_LAYOUT)) )?((Integer)oTmp).intValue():1;
	_iborderThickness   	= ( null != (oTmp = hm.get(NODE_BORDER_THICKNESS)) )?((Integer)oTmp).intValue():1;
	_iborderType 		= ( null != (oTmp = hm.get(NODE_BORDER_TYPE)) )?((Integer)oTmp).intValue():1;
	_iborderShape 		= ( null != (oTmp = hm.get(NODE_BORDER_SHAPE)) )?((Integer)oTmp).intValue():1;
	_fRoundedArcSize 		= ( null != (oTmp = hm.get(NODE_BORDER_SHAPE_RRARC)) )?((Float)oTmp).floatValue():15;
	_width		= ( null != (oTmp = hm.get(NODE_WIDTH)) )?((Integer)oTmp).intValue():-1;
	_height		= ( null != (oTmp = hm.get(NODE_HEIGHT)) )?((Integer)oTmp).intValue():-1;
	_bdColor        	= (ExtColor)hm.get(NODE_BORDER_COLOR);
	_insets     		= (ExtInsets)hm.get(NODE_INSETS);
	if( null == _insets )_insets = new ExtInsets( 2,2,2,2 );
	_txtColor       	= (ExtColor)hm.get(NODE_TEXT_COLOR);
	_sfontName  		= (String)hm.get(NODE_TEXT_FONT_NAME);
	_ifontSize  		= ( null != (oTmp = hm.get(NODE_TEXT_FONT_SIZE)) )?
								((Integer)oTmp).intValue():12;
	_ifontStyle			= ( null != (oTmp = hm.get(NODE_TEXT_FONT_STYLE)) )?
								((Integer)oTmp).intValue():Font.PLAIN;
	_fFontLeading		= ( null != (oTmp = hm.get(NODE_TEXT_FONT_LEADING)) )?
									 ((Float)oTmp).floatValue()
									:Float.NaN;
	_fBlankLineHeight= ( null != (oTmp = hm.get(NODE_TEXT_BLANK_LINE_HEIGHT)) )?
									((Float)oTmp).floatValue()
								   :Float.NaN;
	_iHorAlign  		= ( null != (oTmp = hm.get(NODE_TEXT_HORIZONTAL_ALIGNMENT)) )?
							((Integer)oTmp).intValue():1;
	_iVerAlign  		= ( null != (oTmp = hm.get(NODE_TEXT_VERTICAL_ALIGNMENT)) )?
									((Integer)oTmp).intValue():1;
	_fTextMaxWidth		= (null == (oTmp = hm.get(NODE_TEXT_MAX_WIDTH)))?
								-1
								:((Float)oTmp).floatValue();
	_bHasShadow 		= (null == (oTmp = hm.get(NODE_BORDER_HAS_SHADOW)))?
									false
									:((Boolean)oTmp).booleanValue();
	_shadowColor   		= (ExtColor)hm.get(NODE_BORDER_SHADOW_COLOR);
	this._iResGrpLeftAlign = (null == (oTmp = hm.get(NODE_RESOURCE_GROUP_LEFT_ALIGNMENT))) ?6:((Integer)oTmp).intValue();
	this._iResGrpRightAlign = (null == (oTmp = hm.get(NODE_RESOURCE_GROUP_RIGHT_ALIGNMENT))) ?6:((Integer)oTmp).intValue();
	this._iResGrpBottomAlign = (null == (oTmp = hm.get(NODE_RESOURCE_GROUP_BOTTOM_ALIGNMENT))) ?6:((Integer)oTmp).intValue();

	if( _shrinkIcon == null )// the button icons are shared by all nodes
	{
		try {
			EmptyEnumeration ee = new EmptyEnumeration();
			_shrinkIcon =
				ImageLoader.getImageAsImageIcon(
					ee,
					"minibar/shrinkBigNode.gif");
			_expandIcon =
				ImageLoader.getImageAsImageIcon(
					ee,
					"minibar/expandBigNode.gif");
			_shortcutIcon =
				ImageLoader.getImageAsImageIcon(
					ee,
					"minibar/shortcut.gif");
		} catch( Exception e ){e.printStackTrace();}
	}
	//
	//end intialization
	//
	Node n = getNodeRef();

	Rectangle2D.Float rBounds = null;// text bounds including insets, null if no text is drawn
	Rectangle2D.Float maxRect = new Rectangle2D.Float( _x,_y,0,0 );// all possible bounds, children included
	Rectangle2D.Float frame = new Rectangle2D.Float();// frame computed from text and image
	Rectangle2D.Float repaintRect = new Rectangle2D.Float();
	Rectangle2D.Float baseMaxRect = new Rectangle2D.Float();// max rect before buttons, groups and shadow
	Rectangle2D.Float rTmp = new Rectangle2D.Float();
	Rectangle2D.Float childRepaint = new Rectangle2D.Float();// repaint bounds of the children
	double d1 = 0,d2=0;
	boolean bExpandedFrame = false;// frame taken from the children of an expanded big node

	if( null == _sfontName || _sfontName.length()== 0 )_sfontName = "Verdana";
	Map m = new Font( _sfontName, (_ifontStyle & Font.BOLD) | (_ifontStyle & Font.ITALIC), _ifontSize	).getAttributes();
	if( 0 != (_ifontStyle &  GraphicalNode.UNDERLINE) )
		 m.put(TextAttribute.UNDERLINE, TextAttribute.UNDERLINE_LOW_ONE_PIXEL);
	// now, we're ready to address the styles
	 Object[] oKeys = m.keySet().toArray();
	 Object value = null;
	 Vector v = new Vector(oKeys.length + (null == _vLocalStyles? 0 : _vLocalStyles.size())+1);// all of the style infos
	 LocalStyleInfo ls = null;
	for( int nTmp = 0; nTmp < oKeys.length; nTmp++ )
	{
		value = m.get(oKeys[nTmp]);// grab the value
		if( null == oKeys[nTmp] || null == value )continue;//don't add that key
		ls = new LocalStyleInfo();
		ls._attrib=(AttributedCharacterIterator.Attribute)oKeys[nTmp];
		ls._value = value;
		v.add( ls );
	}
	//we must add the text color to graphical node styles
	ls = new LocalStyleInfo();
	ls._attrib= TextAttribute.FOREGROUND;
	ls._value = _txtColor;
	v.add(ls);

	if( null != _vLocalStyles )//add the local styles
		v.addAll(_vLocalStyles.getVector());

	if( _fTextMaxWidth >=0 && _fTextMaxWidth < this._width )
	{
		this._width = (int)( _fTextMaxWidth+0.5);
	}
	int nInsets = _insets.left;
	int nOffsetLE = 0;
	if( _iborderShape == 2 )// rounded rectangle
	{
		if( nInsets < -4 )      nOffsetLE = 0;
		else if( nInsets < 0 )nOffsetLE = 4+nInsets;
		else                  nOffsetLE = 4;
		_fTextMaxWidth -= 2*nOffsetLE;
		_width -= 8;
	}
	if( nInsets < 0 )nInsets = 0;

	if( _fTextMaxWidth-(nInsets*2) >= 0 )
	{
				ls = new LocalStyleInfo();//add the element
				ls._attrib = ExtraTextAttributes.MAX_WIDTH;
				ls._value = new Float(_fTextMaxWidth-(nInsets*2));// reduced by insets
				v.insertElementAt(ls,0);
	}
	if( !Double.isNaN( _fFontLeading ) )
	{
			ls = new LocalStyleInfo();//add the element
			ls._attrib = ExtraTextAttributes.FONT_LEADING;
			ls._value = new Float(_fFontLeading);
			v.insertElementAt(ls,0);

	}
	if( !Double.isNaN( this._fBlankLineHeight ))
	{
			ls = new LocalStyleInfo();//add the element
			ls._attrib = ExtraTextAttributes.PARAGRAPH_BLANKLINE_HEIGHT;
			ls._value = new Float(_fBlankLineHeight);
			v.insertElementAt(ls,0);
	}

	_tdh = DrawHandlerFactory.getDrawHandler(
													getNodeLabel(),
													v,
													_iHorAlign );

	if( 3 != this._iDrawMode )
	{// text bounds plus insets
		rBounds = new Rectangle2D.Float();
		rBounds.setFrame(_tdh.getBounds2D());
		rBounds.width+=2*nInsets; rBounds.height+=2*nInsets;
	}
	Rectangle2D.Float innerRect = new Rectangle2D.Float(0,0,0,0);

	if( _width > 0 )innerRect.width = _width;
	if( _height > 0)innerRect.height = _height;

	// bounds of the children of a big node
	Rectangle2D.Float childBounds = computeChildBounds( dc, childRepaint, maxRect );
	if( null != childBounds )
	{
		childBounds.width+=10*2;
		childBounds.height+=10*2;
		childBounds.x-=10;childBounds.y-=10;

		d1 = childBounds.getCenterX();d2 = childBounds.getCenterY();
		if( d1 < 0 )d1 = 0;
		if( d2 < 0 )d2 = 0;

		if( null != childRepaint )Rectangle2D.union( childRepaint, childBounds, childRepaint );
	}

	// 10 pixel border around the max bounds
	if( null != maxRect )
	{
		maxRect.width+=10*2;
		maxRect.height+=10*2;
		maxRect.x-=10;
		maxRect.y-=10;
	}

	frame.setFrame(0,0,innerRect.width,innerRect.height);

	_bLayoutImage = (5 == _iBitmapDM) && _ebkImage != null && _iBitmapLayout != 1 ;
	_bmHorDM = 1;//init each time
	_bmVerDM = 1;//init each time

	if( null != rBounds )
	{
		float f =  (float)rBounds.getWidth();
		if(  f > frame.width )
			frame.width = f;
		f = (float)rBounds.getHeight();
		if(   f > frame.height )
			frame.height = f;
	}

	Dimension bkImgSize = new Dimension();
	if( null != _ebkImage )
	{
		bkImgSize.width  = _ebkImage.getIconWidth();
		bkImgSize.height = _ebkImage.getIconHeight();
	}

	if( !_bLayoutImage )
	{// image may enlarge the frame
		if( 5 == _iBitmapDM && _ebkImage != null )
		{
			if(   bkImgSize.width > frame.width  )
				 frame.width = bkImgSize.width;
			if(   bkImgSize.height > frame.height	)
				 frame.height = bkImgSize.height;
		}
	}else if( _iBitmapLayout != 4 && _iBitmapLayout != 5 )
	{// image laid out horizontally next to the text
		_bmHorDM = _iBitmapLayout;
		if( bkImgSize.height > frame.height )
			frame.height = bkImgSize.height;
		float f = bkImgSize.width;
		if(null != rBounds)f = bkImgSize.width+rBounds.width;
		if(   frame.width < f	)
			 frame.width = f;
	}else
	{// image laid out vertically
		_bmVerDM = _iBitmapLayout;
		if( bkImgSize.width > frame.width )
			frame.width = bkImgSize.width;
		float f = bkImgSize.height;
		if(null != rBounds )
			f = bkImgSize.height+rBounds.height;
		if(   frame.height < f	)
			 frame.height = f;
	}

	// minimum size
	if(frame.width <= 0 )frame.width = 5;
	if(frame.height <= 0 )frame.height = 5;

	if( n.isBigNode() && isExpanded() && null != childBounds )
	{// expanded big node uses the bounds of its children
		innerRect.setFrame( childBounds );
		bExpandedFrame = true;
		if( null != childRepaint && childRepaint.width > 0 )
			repaintRect.setFrame(childRepaint);
	}else
	{
		innerRect.setFrame( frame );
	}

	switch( _iborderShape )
	{
	case 2:// rounded rectangle
		frame.width += 2*nOffsetLE;
		frame.height += 2*nOffsetLE;
		if( null != childBounds )
		{
			childBounds.x -= 4;childBounds.y -= 4;
			childBounds.width += 8;childBounds.height += 8;
		}
		if( null != maxRect)
		{
			maxRect.x -= 4;maxRect.y -= 4;
			maxRect.width += 8; maxRect.height += 8;
		}
		break;
	case 3:// ellipse
		frame.setFrame(  CoreGraphicsUtils.getBoundingOval(frame) );
		if( null != childBounds )
			childBounds.setFrame( CoreGraphicsUtils.getBoundingOval(childBounds) );
		if( null != maxRect)
			maxRect.setFrame( CoreGraphicsUtils.getBoundingOval(maxRect) );
		break;
	default:
		break;
	}// end switch

	// add border thickness
	if( _iborderThickness > 1 )
	{
		frame.width += (float)_iborderThickness;
		frame.height += (float)_iborderThickness;
		if( null != childBounds )
		{
			childBounds.x -= 1.0F*_iborderThickness/2.0F;
			childBounds.y -= 1.0F*_iborderThickness/2.0F;
			childBounds.width += _iborderThickness;
			childBounds.height += _iborderThickness;
		}
		if( null != maxRect)
		{
			maxRect.x -= 1.0F*_iborderThickness/2.0F;
			maxRect.y -= 1.0F*_iborderThickness/2.0F;
			maxRect.width += _iborderThickness;
			maxRect.height += _iborderThickness;
		}
	}
	// center the frame on the node position
	frame.x = _x - frame.width/2;
	frame.y = _y - frame.height/2;

	Rectangle2D.Float frameRect = new Rectangle2D.Float();
	if( bExpandedFrame )
		frameRect.setFrame( childBounds );
	else
		frameRect.setFrame( frame );

	Rectangle2D.union( maxRect, frame, maxRect );
	if( null != childBounds )
		Rectangle2D.union( maxRect, childBounds, maxRect );

	maxRect.x -= 1.0F*_iborderThickness/2.0F;
	maxRect.y -= 1.0F*_iborderThickness/2.0F;
	maxRect.width += _iborderThickness;
	maxRect.height += _iborderThickness;
	baseMaxRect.setFrame( maxRect );

	innerRect.x = (float)frameRect.getCenterX() - innerRect.width/2;
	innerRect.y = (float)frameRect.getCenterY() - innerRect.height/2;

	// text origin within the inner rect based on the alignments
	Point2D.Double txtOfs = new Point2D.Double( nInsets,nInsets );
	if( null != rBounds )
	{
		switch( _iHorAlign )
		{
			case 1:// center
				if( _bLayoutImage && ( _iBitmapLayout == 2 || _iBitmapLayout == 3 ) )
				{
					txtOfs.x += (innerRect.width-bkImgSize.width-rBounds.getWidth())/2;
					if( _iBitmapLayout == 2 )txtOfs.x+=bkImgSize.width;
				}else
					txtOfs.x += (innerRect.width - rBounds.getWidth() )/2;
			break;
			case 2:// left
				if( _bLayoutImage  && _iBitmapLayout == 2  )
					txtOfs.x += bkImgSize.width;
			break;
			case 3:// right
				txtOfs.x += innerRect.width  - rBounds.getWidth();
				if( _bLayoutImage && _iBitmapLayout == 3 )txtOfs.x-=bkImgSize.width;
			break;
			default:
			break;
		}// end switch horizontal text alignment
		switch( _iVerAlign )
		{
			case 1:// middle
				if( _bLayoutImage && ( _iBitmapLayout == 4 || _iBitmapLayout == 5 ) )
				{
					txtOfs.y += (innerRect.height - bkImgSize.height-rBounds.getHeight())/2;
					if( _iBitmapLayout == 4 )txtOfs.y+=bkImgSize.height;
				}else
				{
					txtOfs.y += (innerRect.height - rBounds.getHeight() )/2;
				}
			break;
			case 4:// top
				if( _bLayoutImage && _iBitmapLayout == 4 )
					txtOfs.y += bkImgSize.height;
			break;
			case 5:// bottom
				txtOfs.y += innerRect.height  - rBounds.getHeight();
				if( _bLayoutImage && _iBitmapLayout == 5 )txtOfs.y-=bkImgSize.height;
			break;
			default:
			break;
		}//end switch
	}

	// rect for the background image
	Rectangle bmRect = new Rectangle();
	bmRect.setFrame( frameRect );
	if( _bLayoutImage && ( _iborderShape == 3 || _iborderShape == 2 ) )
		bmRect.setFrame( innerRect );

	_vCtPts = computeConnectionPoints( frameRect, _iborderShape );
	_vResizePts = computeResizePoints( innerRect );
	_vActiveCtrlPts = _vCtPts;

	Rectangle2D.Float[] rgInfo = computeResourceGroupInfo( dc, frameRect, innerRect, _iResGrpLeftAlign, _iResGrpRightAlign, _iResGrpBottomAlign );
	if( null != rgInfo[1] )
	{// widen the max rect by the resource groups sticking out
		rTmp.setFrame( baseMaxRect );
		if( rgInfo[1].x < frameRect.x )
		{
			float fd = frameRect.x - rgInfo[1].x;
			rTmp.x -= fd;
			rTmp.width += fd;
		}
		if( rgInfo[1].x + rgInfo[1].width > frameRect.x + frameRect.width )
		{
			float fd = rgInfo[1].x + rgInfo[1].width - (frameRect.x + frameRect.width);
			rTmp.width += fd;
		}
		if( rgInfo[1].y + rgInfo[1].height > frameRect.y + frameRect.height )
		{
			float fd = rgInfo[1].y + rgInfo[1].height - (frameRect.y + frameRect.height);
			rTmp.height += fd + 4;
		}
		Rectangle2D.union( maxRect, rTmp, maxRect );
	}

	Shape boundsShape = null;
	switch( _iborderShape )
	{
	case 2:
		boundsShape = new RoundRectangle2D.Float(
										frameRect.x,frameRect.y,
										frameRect.width,frameRect.height,
										_fRoundedArcSize, _fRoundedArcSize
		);
		break;
	case 3:
		boundsShape = new Ellipse2D.Float(
										frameRect.x,frameRect.y,
										frameRect.width,frameRect.height);
		break;
	default:
		boundsShape = new Rectangle2D.Float(
									frameRect.x,
									frameRect.y,
									frameRect.width,frameRect.height);
		break;
	}

	// big node expand/shrink button
	Rectangle rBigNodeBtn = null;
	if( n.isBigNode() )
	{
		ImageIcon im = null;
		if( isExpanded() )
			im = _shrinkIcon;
		else im = _expandIcon;
		if( null != im )
		{
			rBigNodeBtn = new Rectangle(
				(int)(frameRect.x+frameRect.width-2),
				(int)(frameRect.y+frameRect.height/2 - im.getIconHeight()/2),
				im.getIconWidth(),im.getIconHeight()
			);
			rTmp.setFrame( baseMaxRect );
			rTmp.width += (rBigNodeBtn.width-2);
			Rectangle2D.union( maxRect, rTmp, maxRect );
		}
	}

	// shortcut button
	Rectangle rShortcut = null;
	if( n.hasShortCut() && null != _shortcutIcon )
	{
		rShortcut = new Rectangle(
			(int)(frameRect.x+frameRect.width-_shortcutIcon.getIconWidth()/2),
			(int)(frameRect.y+ frameRect.height-_shortcutIcon.getIconHeight()/2),
			_shortcutIcon.getIconWidth(),_shortcutIcon.getIconHeight()
		);

		// move it right of the resource groups if they overlap
		if( null != rgInfo[0] && ( rShortcut.x <= rgInfo[0].x + rgInfo[0].width ) )
			 rShortcut.x = (int)(rShortcut.x + ((rgInfo[0].x + rgInfo[0].width) - rShortcut.x+1));

		rTmp.setFrame( baseMaxRect );
		rTmp.width += 1.0F*rShortcut.width/2;
		rTmp.height += 1.0F*rShortcut.height/2;
		Rectangle2D.union( maxRect, rTmp, maxRect );
	}

	Rectangle2D.Float r = new Rectangle2D.Float();
	r.setFrame( frameRect );
	Area shadowArea = new Area(boundsShape );

	if( repaintRect.width <= 0 )
		repaintRect.setFrame(r);
	else
		Rectangle2D.union(repaintRect,r,repaintRect );

	if( null != rBigNodeBtn )
	{
		Rectangle2D.union(repaintRect,rBigNodeBtn,repaintRect);
		Rectangle2D.union(r,rBigNodeBtn,r);
	}

	if( null != rShortcut )
	{
		Rectangle2D.union(repaintRect,rShortcut,repaintRect);
		Rectangle2D.union(r,rShortcut,r);
	}

	if( null != rgInfo[0] )
	{
		Rectangle2D.union(repaintRect,rgInfo[0],repaintRect);
		Rectangle2D.union(r,rgInfo[0],r);
	}

	// SHADOW definition
	AffineTransform atShadow = new AffineTransform();
	atShadow.translate( 4.0, 4.0 );
	shadowArea.transform(atShadow);
	shadowArea.subtract( new Area(boundsShape) );
	if( _bHasShadow )
	{
		Rectangle2D.union(r,shadowArea.getBounds2D(),r);
		rTmp.setFrame( baseMaxRect );
		rTmp.width += 4;
		rTmp.height += 4;
		Rectangle2D.union( maxRect, rTmp, maxRect );
	}
	// selection area: a ring around the shape (and shadow)
	Area areaSelectionRect = new Area(boundsShape );
	if( _bHasShadow )
		areaSelectionRect.add( shadowArea );
	Rectangle2D r1 = areaSelectionRect.getBounds2D();
	AffineTransform atSel = new AffineTransform();

	double d3 = 6.5+_iborderThickness;
	atSel.scale( (r1.getWidth()+d3)/r1.getWidth(), (r1.getHeight()+d3)/r1.getHeight() );
	areaSelectionRect.transform( atSel );
	Rectangle2D r2 = areaSelectionRect.getBounds2D();
	atSel = new AffineTransform();// re-center the scaled area
	atSel.translate( r1.getCenterX()-r2.getCenterX(),r1.getCenterY()-r2.getCenterY() );
	areaSelectionRect.transform( atSel );
	areaSelectionRect.subtract(new Area( boundsShape ) );// make a hole for the shape
	if( _bHasShadow )areaSelectionRect.subtract(  shadowArea  );// make a hole for the shadow

	// the background image is pre-drawn for older OS versions
	BufferedImage i = null;
	if( _ebkImage != null && ( _dOSVer < 10.4 ) )
	{
		int nH = 1, nV = 1;
		if( _bLayoutImage )
		{
			 if( _iBitmapLayout != 4 && _iBitmapLayout != 5 )
			 	nH = _iBitmapLayout;
			else
				nV = _iBitmapLayout;
		}
		Image im = null;
		if( null != _ebkImage )
		{
			if( _ebkImage instanceof ExtImageIcon ) im = ((ExtImageIcon)_ebkImage).getImage();
			else if( _ebkImage instanceof ExtIcon ) im = ((ExtIcon)_ebkImage).getImage();
		}
		i =  new BufferedImage(
						boundsShape.getBounds().width,
						boundsShape.getBounds().height,
						 BufferedImage.TYPE_INT_ARGB
		);

		Graphics2D g2d = i.createGraphics();
	 	g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC));
		g2d.translate( -boundsShape.getBounds().x, -boundsShape.getBounds().y );
		g2d.setClip( boundsShape );
		updateImageLater cmc = null;//notify cmc when image is drawn
		if( dc.imgObserver instanceof CMapComponent )
			cmc = new updateImageLater( (CMapComponent)dc.imgObserver );

		if( 		CoreGraphicsUtils.drawImage(	g2d,
										bmRect.x,
										bmRect.y,
										bmRect.width,
										bmRect.height,
										im,
										_ebkImage.getIconWidth(),
										_ebkImage.getIconHeight(),
										this._iBitmapDM ,
										nH,
										nV,
														 cmc ) && null != cmc )
	 		cmc._cmc = null;// image is complete, no redraw needed
	}

	//
	//cache data
	_CalcWidth = (int)(r.width+0.5);
	_CalcHeight = (int)(r.height+0.5);
	_r = r;
	_rFrm = frameRect;
	_rBM = bmRect;
	_rIn = innerRect;
	_aShadow = shadowArea;
	_aSelection = areaSelectionRect;
	_rBigNodeESBtn = rBigNodeBtn;
	_rShortcutBtn = rShortcut;
	_boundShape = boundsShape;
	_bi = i;
	_ptTxtOrigin = txtOfs;
	_rMaxBnds = maxRect;
	_rBigNodeBnds = childBounds;
	_rgBnds = rgInfo[0];

	Hashtable ht = (Hashtable)getTrans(dc);
	if( null == ht )
	{
		ht = new Hashtable(11);
		 putTrans(dc, ht);
	}
	ht.clear();//Empty the table

	ObjectId o = getGraphicalContainerId();
	// the parent big node has to be recomputed as well
	if( !dc.bFirstPass &&
		bRecomputeParent &&
		null != n.getParentBigNodeRef()
		)
	{
		try {
			GraphicalNode gn = null;
			if(null != o )
				gn = (GraphicalNode)n.getParentBigNodeRef().getGraphicalRepRef(o);
			else
				gn = (GraphicalNode)n.getParentBigNodeRef().getSelectedGraphicalRepRef();
			gn.computeGraphicalData( dc );
			Rectangle2D.Float rb = gn.getRepaintBounds( dc );
			if( null != rb )
				Rectangle2D.union( repaintRect, rb, repaintRect );
		}catch( Exception e )
		{
			System.out.println( "Stacktrace from :GraphicalNode::computeGraphicalData" );
			e.printStackTrace();
		}
	}
	repaintRect.x -= 40;
	repaintRect.y -= 40;
	repaintRect.width += 80;
	repaintRect.height += 80;
	_rRepaint = repaintRect;
	_bGraphicsComputed = true;

	if( dc.bFirstPass )
	{
		ObjectId o1 = getGraphicalContainerId();
		Entity me = null;
		Enumeration tmpEn1 = getNodeRef().getNodeWithinBigNodeRefs();
		while( tmpEn1.hasMoreElements() )
		{
			try {
				me = (Entity)tmpEn1.nextElement();
				GraphicalNode gn = null;
				if(null != o1 )
					gn =(GraphicalNode)me.getGraphicalRepRef(o1);
				else
					gn =(GraphicalNode)me.getSelectedGraphicalRepRef();
				 if(null != gn )
				 {
					Rectangle2D.Float something = gn.getRepaintBounds( dc );
					if( null != something && null != _rRepaint )
						Rectangle2D.union( something,_rRepaint,something );
				 }
			}catch( Exception e )
			{
				System.out.println( "Stacktrace from :GraphicalNode::ComputeGraphicalData" );
				e.printStackTrace();
			}
		} // BigNode Children Nodes loop
	} // first pass repaint calculation
	return ht;
} // method computeGraphicalData


/**
 * returns the REFERENCE to the inner rect.
 */
public Rectangle2D.Float getInnerRect( ){ return _rIn;}


public void clearComputedData( DrawingContext dc )
{
	// each resource group clears its data as well
	Vector v = new Vector(11);
	boolean bFound = false;
	Enumeration tmp = getNodeRef().getResourceGroupRefs();
	while( tmp.hasMoreElements() )
	{
		bFound = true;
		v.add( tmp.nextElement() );
	}
	tmp = getNodeRef().getTransientResourceGroupRefs();
	while( tmp.hasMoreElements() )
	{
		bFound = true;
		v.add( tmp.nextElement() );
	}
	 if( bFound )
	{
		tmp = v.elements();
		GraphicalResourceGroup gc; ResourceGroup r;
		ObjectId oidgcm = this.getGraphicalContainerId();
		while( tmp.hasMoreElements() )//entities loop
		{
			try {
				r = (ResourceGroup)tmp.nextElement();
				gc = null;// make sure the reference is flushed, if needed
				if( null != oidgcm )
					gc  = (GraphicalResourceGroup)r.getGraphicalRepRef(oidgcm);
				else
					gc  = (GraphicalResourceGroup)r.getSelectedGraphicalRepRef();
				gc.clearComputedData( dc );
			}catch( Exception e )
			{
				System.out.println("stack trace in GraphicalNode::clearComputedData");
				e.printStackTrace();
			}
		}//while  - entities loop
	}
	super.clearComputedData( dc );
}//



/**
 * moves the node; cached geometry is shifted instead of recomputed
 * when it is available.
 */
 public void moveBy( DrawingContext dc, int dx,int dy )
 {
	 _x += dx;
	 _y += dy;
	 setModified();
	 Hashtable ht = (Hashtable)getTrans(dc);
	 if( null == ht )
		 computeGraphicalData( dc );
	 else
	 {
		_rRepaint.x += dx;
		_rRepaint.y += dy;
		 _r.x  += dx;
		_r.y  += dy;
		_rFrm.x  += dx;
		_rFrm.y  += dy;
		_rBM.x +=  dx;
		_rBM.y +=  dy;
		_rMaxBnds.x  += dx;
		_rMaxBnds.y  += dy;
		if( null != _rgBnds )
		{
			_rgBnds.x  += dx;
			_rgBnds.y  += dy;
		}
		_rIn.x += dx;
		_rIn.y += dy;

		if( this._boundShape instanceof Ellipse2D.Float )
		{
			Ellipse2D.Float e = (Ellipse2D.Float)_boundShape;
			e.x  += dx;
			e.y  += dy;
		}else if( this._boundShape instanceof RoundRectangle2D.Float )
		{
			RoundRectangle2D.Float e = (RoundRectangle2D.Float)_boundShape;
			e.x  += dx;
			e.y  += dy;
		}
		else if( this._boundShape instanceof Rectangle2D.Float )
		{
			Rectangle2D.Float e = (Rectangle2D.Float)_boundShape;
			e.x  += dx;
			e.y  += dy;
		}

		if( _vCtPts != null && !_vCtPts.isEmpty() )
		{
			Enumeration en = _vCtPts.elements();
			Point p = null;
			while( en.hasMoreElements() )
			{
				p = (Point)en.nextElement();
				p.x += dx;
				p.y += dy;
			}// end of loop
		}// check for ctrlPts
		if( this._vResizePts != null && !_vResizePts.isEmpty() )
		{
			Enumeration en = _vResizePts.elements();
			Point p = null;
			while( en.hasMoreElements() )
			{
				p = (Point)en.nextElement();
				p.x += dx;
				p.y += dy;
			}// end of loop
		}// check for resize points

		if( null != this._rBigNodeESBtn )
		{
			_rBigNodeESBtn.x  += dx;
			_rBigNodeESBtn.y  += dy;
		}
		if( null != _aShadow )
		{
			AffineTransform af = new AffineTransform();
			af.translate( dx, dy );
			_aShadow.transform( af );
		}// end aShadow move

		if( null != _aSelection )
		{
			AffineTransform af = new AffineTransform();
			af.translate( dx, dy );
			_aSelection.transform( af );
		}

		if( null != this._rShortcutBtn )
		{
			this._rShortcutBtn.x  += dx;
			this._rShortcutBtn.y  += dy;
		}

		// move the resource groups as well
		Vector v = new Vector(11);
		Enumeration tmp = getNodeRef().getResourceGroupRefs();
		while( tmp.hasMoreElements() )
		{
			v.add( tmp.nextElement() );
		}
		tmp = getNodeRef().getTransientResourceGroupRefs();
		while( tmp.hasMoreElements() )
		{
			v.add( tmp.nextElement() );
		}
		tmp = v.elements();
		GraphicalResourceGroup gc; ResourceGroup r;
		ObjectId oidgcm = this.getGraphicalContainerId();
		while( tmp.hasMoreElements() )//entities loop
		{
			try {
				r = (ResourceGroup)tmp.nextElement();
				gc = null;// make sure the reference is flushed, if needed
				if( null != oidgcm )
					gc  = (GraphicalResourceGroup)r.getGraphicalRepRef(oidgcm);
				else
					gc  = (GraphicalResourceGroup)r.getSelectedGraphicalRepRef();
				if( null != gc )gc.moveBy( dc,dx,dy );
			}catch( Exception e )
			{
				e.printStackTrace();
			}
		}//while  - entities loop

	} // test for cached stuff
 } // moveBy( ) definition

 /**
  * computes the bounds of the visible children of a big node;
  * b1 receives their repaint bounds, b2 all their possible bounds.
  */
 public Rectangle2D.Float computeChildBounds( DrawingContext dc,Rectangle2D b1,Rectangle2D b2 )
 {
	 Rectangle2D.Float rEmpty = null;// repaint bounds of the children
	 Rectangle2D.Float rTmp = null;// bounds of the visible children
	 Rectangle2D.Float rTmp0 = null;// all possible bounds of the children
	 Enumeration tmpEn1 = null;
	 Entity me;
	 GraphicalNode gn = null;
	 Rectangle2D k = null;
	 ObjectId o = getGraphicalContainerId();
	tmpEn1 = getNodeRef().getNodeWithinBigNodeRefs();
	while( tmpEn1.hasMoreElements() )
	{
		try {
			 me = (Entity)tmpEn1.nextElement();
			 gn = null;
			if(null != o )
				gn = (GraphicalNode)me.getGraphicalRepRef(o);
			else
				gn =(GraphicalNode)me.getSelectedGraphicalRepRef();
			 if( !dc.bFirstPass )// recompute the children without recomputing this node again
			 {
			 gn.setRecomputeParent( false );
			 gn.computeGraphicalData( dc );
			 gn.setRecomputeParent( true );
			 }
				k = gn.getAllPossibleBounds2D( dc );

			if( null!= k )
			{
				if( null == rTmp0 )
				{
					rTmp0 = new Rectangle2D.Float();
					rTmp0.setFrame(k);
				}else
					Rectangle2D.union(rTmp0,k,rTmp0);
			}// end bounds

			k = gn.getBounds2D( dc );
			if( null== k || !gn.isVisible() )continue;

			if( null == rTmp )
			{
				rTmp = new Rectangle2D.Float();
				rTmp.setFrame(k);
			}else
				Rectangle2D.union(rTmp,k,rTmp);

			// obtain the repaint bounds
			k = gn.getRepaintBounds( dc );
			if( k != null )
			{
				if( rEmpty == null )
				{
					rEmpty = new Rectangle2D.Float();
					rEmpty.setFrame(k);
				}else
					Rectangle2D.union(rEmpty,k,rEmpty);
			}//valid rect
		}// end of try
		catch( Exception e )
		{
			System.out.println("Stacktrace from :GraphicalNode::ComputeChildBounds");
			e.printStackTrace();
		}// catch
	} // BigNode Children Nodes loop

	if( null != rEmpty)b1.setFrame(rEmpty);
	if( null != rTmp0 )b2.setFrame(rTmp0 );
 	return rTmp;
 }// end


 /**
  * lays out the resource groups in left, right and bottom stacks;
  * returns the bounds of the visible groups [0] and of all groups [1].
  */
 public Rectangle2D.Float[] computeResourceGroupInfo( DrawingContext dc,Rectangle2D.Float boundingRect, Rectangle2D.Float innerRect, int nLeftAlign, int nRightAlign, int nBottomAlign )
 {
	Rectangle2D.Float[] arRv = new Rectangle2D.Float[2];
	// stacks of the visible groups
	Rectangle2D.Float rLeft = new Rectangle2D.Float();
	Rectangle2D.Float rRight = new Rectangle2D.Float();
	Rectangle2D.Float rBottom = new Rectangle2D.Float();
	// stacks of all groups
	Rectangle2D.Float rLeftAll = new Rectangle2D.Float();
	Rectangle2D.Float rRightAll = new Rectangle2D.Float();
	Rectangle2D.Float rBottomAll = new Rectangle2D.Float();
 	int nLVisible = 0, nRVisible=0,nBVisible=0;
 	int nLTotal = 0,nRTotal=0,nBTotal=0;

	Vector v = new Vector(11);
	boolean bFound = false;
	Enumeration tmp = getNodeRef().getResourceGroupRefs();

	while( tmp.hasMoreElements() )
	{
		bFound = true;
		v.add( tmp.nextElement() );
	}
	tmp = getNodeRef().getTransientResourceGroupRefs();
	while( tmp.hasMoreElements() )
	{
		bFound = true;
		v.add( tmp.nextElement() );
	}
	if( bFound )
	{
		tmp = v.elements();
		ObjectId oidgcm = this.getGraphicalContainerId();
		Vector vIA = new Vector(11);// visible groups sorted by icon name
		Rectangle2D.Float rCurrent = new Rectangle2D.Float();
		Rectangle2D.Float rAllPossible = new Rectangle2D.Float();
		ResourceGroup r;
		GraphicalResourceGroup gc;
		while( tmp.hasMoreElements() )//entities loop
		{
			try {
				r = (ResourceGroup)tmp.nextElement();
				gc = null;// make sure the reference is flushed, if needed
				if( null != oidgcm )
					gc  = (GraphicalResourceGroup)r.getGraphicalRepRef(oidgcm);
				else
					gc  = (GraphicalResourceGroup)r.getSelectedGraphicalRepRef();
				boolean bVisible = gc.isVisible();
				gc.computeGraphicalData( dc );

				rAllPossible.setFrame(gc.getAllPossibleBounds2D(dc));

				if( bVisible )
				{
					rCurrent.setFrame( gc.getPrintBounds2D(dc) );
					String strIcon = gc.getIconName();
					MIMEType mt = gc.getMIMETypeRef();
					if( strIcon == null )
					{
						if( mt != null )strIcon = mt.toString();
						else strIcon = "x-unknown/x-unknown";
					}
					int nnn;
					for( nnn = 0; nnn < vIA.size() ; nnn++ )
					{
						GraphicalResourceGroup grcurrent = (GraphicalResourceGroup)vIA.elementAt(nnn);
						String strIcon0 = grcurrent.getIconName();
						MIMEType mt0 = grcurrent.getMIMETypeRef();
						if( strIcon0 == null )
						{
							if( mt0 != null )strIcon0 = mt0.toString();
							else strIcon0 = "x-unknown/x-unknown";
						}
						if( strIcon0.compareTo(strIcon) > 0 )
							break;
					}
					vIA.insertElementAt(gc,nnn);
				}

				Integer i = (Integer)dc.get("nlk.base.graphicalresourcegroup.placement", gc.getStyleSheet());
				if( null == i || ( i.intValue() != 5 &&
				 i.intValue() != 3 &&
				 i.intValue() != 2
				 ) ) i = new Integer( 5 );
				 switch( i.intValue() )
				 {
				 	 case 2:// left stack
						if( bVisible )
						{
							if( rLeft.width < rCurrent.width )rLeft.width = rCurrent.width;
							if( rLeft.height < rCurrent.height )rLeft.height = rCurrent.height;
							nLVisible++;
						}
						if( rLeftAll.width < rAllPossible.width ) rLeftAll.width = rAllPossible.width;
						if( rLeftAll.height < rAllPossible.height )rLeftAll.height = rAllPossible.height;
						nLTotal++;
				 	 break;
				 	 case 3:// right stack
						if( bVisible )
						{
							if( rRight.width < rCurrent.width )rRight.width = rCurrent.width;
							if( rRight.height < rCurrent.height )rRight.height = rCurrent.height;
						 	nRVisible++;
						}
						if( rRightAll.width < rAllPossible.width ) rRightAll.width = rAllPossible.width;
						if( rRightAll.height < rAllPossible.height )rRightAll.height = rAllPossible.height;
					 	nRTotal++;
					break;
					default:// bottom stack
						if( bVisible )
						{
							if( rBottom.width < rCurrent.width )rBottom.width = rCurrent.width;
							if( rBottom.height < rCurrent.height )rBottom.height = rCurrent.height;
							nBVisible++;
						}
						if( rBottomAll.width < rAllPossible.width ) rBottomAll.width = rAllPossible.width;
						if( rBottomAll.height < rAllPossible.height )rBottomAll.height = rAllPossible.height;
						nBTotal++;
					break;
				 }
			}catch( Exception e )
			{
				System.out.println("stack trace in GraphicalNode::ComputeResourceGroupInfo");
				e.printStackTrace();
			}
		}//while  - entities loop

		// left stack; adjacent groups share a one pixel border
		float fLH = ((rLeft.height-1)*nLVisible)+1;
		float fLAH = ((rLeftAll.height-1)*nLTotal)+1;
		float fLX, fLY, fLAX, fLAY;
		switch( nLeftAlign )
		{
			case 0:
				fLX = innerRect.x - rLeft.width;
				fLY = innerRect.y;
				fLAX = innerRect.x - rLeftAll.width;
				fLAY = innerRect.y;
			break;
			case 1:
				fLX = innerRect.x - rLeft.width;
				fLY = innerRect.y + (innerRect.height-fLH)/2;
				fLAX = innerRect.x - rLeftAll.width;
				fLAY = innerRect.y + (innerRect.height-fLAH)/2;
			break;
			case 2:
				fLX = innerRect.x - rLeft.width;
				fLY = innerRect.y + innerRect.height - fLH;
				fLAX = innerRect.x - rLeftAll.width;
				fLAY = innerRect.y + innerRect.height - fLAH;
			break;
			case 5:
				fLX = boundingRect.x - rLeft.width;
				fLY = boundingRect.y;
				fLAX = boundingRect.x - rLeftAll.width;
				fLAY = boundingRect.y;
			break;
			case 7:
				fLX = boundingRect.x - rLeft.width;
				fLY = boundingRect.y + boundingRect.height - fLH;
				fLAX = boundingRect.x - rLeftAll.width;
				fLAY = boundingRect.y + boundingRect.height - fLAH;
			break;
			default:
				fLX = boundingRect.x - rLeft.width;
				fLY = boundingRect.y + (innerRect.height-fLH)/2;
				fLAX = boundingRect.x - rLeftAll.width;
				fLAY = boundingRect.y + (innerRect.height-fLAH)/2;
			break;
		}
		rLeft.x = fLX;
		rLeft.y = fLY;
		rLeftAll.x = fLAX;
		rLeftAll.y = fLAY;

		// right stack
		float fRH = ((rRight.height-1)*nRVisible)+1;
		float fRAH = ((rRightAll.height-1)*nRTotal)+1;
		float fRX, fRY, fRAX, fRAY;
		switch( nRightAlign )
		{
			case 0:
				fRX = innerRect.x + innerRect.width;
				fRY = innerRect.y;
				fRAX = innerRect.x + innerRect.width;
				fRAY = innerRect.y;
			break;
			case 1:
				fRX = innerRect.x + innerRect.width;
				fRY = innerRect.y + (innerRect.height-fRH)/2;
				fRAX = innerRect.x + innerRect.width;
				fRAY = innerRect.y + (innerRect.height-fRAH)/2;
			break;
			case 2:
				fRX = innerRect.x + innerRect.width;
				fRY = innerRect.y + innerRect.height - fRH;
				fRAX = innerRect.x + innerRect.width;
				fRAY = innerRect.y + innerRect.height - fRAH;
			break;
			case 5:
				fRX = boundingRect.x + boundingRect.width;
				fRY = boundingRect.y;
				fRAX = boundingRect.x + boundingRect.width;
				fRAY = boundingRect.y;
			break;
			case 7:
				fRX = boundingRect.x + boundingRect.width;
				fRY = boundingRect.y + boundingRect.height - fRH;
				fRAX = boundingRect.x + boundingRect.width;
				fRAY = boundingRect.y + boundingRect.height - fRAH;
			break;
			default:
				fRX = boundingRect.x + boundingRect.width;
				fRY = boundingRect.y + (innerRect.height-fRH)/2;
				fRAX = boundingRect.x + boundingRect.width;
				fRAY = boundingRect.y + (innerRect.height-fRAH)/2;
			break;
		}
		rRight.x = fRX;
		rRight.y = fRY;
		rRightAll.x = fRAX;
		rRightAll.y = fRAY;

		// bottom stack
		float fBW = ((rBottom.width-1)*nBVisible)+1;
		float fBAW = ((rBottomAll.width-1)*nBTotal)+1;
		float fBX, fBY, fBAX, fBAY;
		switch( nBottomAlign )
		{
			case 1:
				fBX = innerRect.x + (innerRect.width-fBW)/2;
				fBY = innerRect.y + innerRect.height;
				fBAX = innerRect.x + (innerRect.width-fBAW)/2;
				fBAY = innerRect.y + innerRect.height;
				boundingRect.height += 4.0;
			break;
			case 3:
				fBX = innerRect.x + innerRect.width - fBW;
				fBY = innerRect.y + innerRect.height;
				fBAX = innerRect.x + innerRect.width - fBAW;
				fBAY = innerRect.y + innerRect.height;
				boundingRect.height += 4.0;
			break;
			case 4:
				fBX = innerRect.x;
				fBY = innerRect.y + innerRect.height;
				fBAX = innerRect.x;
				fBAY = innerRect.y + innerRect.height;
				boundingRect.height += 4.0;
			break;
			case 8:
				fBX = boundingRect.x + boundingRect.width - fBW;
				fBY = boundingRect.y + boundingRect.height;
				fBAX = boundingRect.x + boundingRect.width - fBAW;
				fBAY = boundingRect.y + boundingRect.height;
			break;
			case 9:
				fBX = boundingRect.x;
				fBY = boundingRect.y + boundingRect.height;
				fBAX = boundingRect.x;
				fBAY = boundingRect.y + boundingRect.height;
			break;
			default:
				fBX = boundingRect.x + (boundingRect.width-fBW)/2;
				fBY = boundingRect.y + boundingRect.height;
				fBAX = boundingRect.x + (boundingRect.width-fBAW)/2;
				fBAY = boundingRect.y + boundingRect.height;
			break;
		}
		rBottom.x = fBX;
		rBottom.y = fBY;
		rBottomAll.x = fBAX;
		rBottomAll.y = fBAY;

		// place the visible groups
		Enumeration e = vIA.elements();
		while( e.hasMoreElements() )
		{
		   gc = (GraphicalResourceGroup)e.nextElement();
		   Integer i = (Integer)dc.get("nlk.base.graphicalresourcegroup.placement", gc.getStyleSheet());
		   if( null == i || ( i.intValue() != 5 && i.intValue() != 3 && i.intValue() != 2 ) )
			   i = new Integer( 5 );
		   switch( i.intValue() )
		   {
			case 2:
				rCurrent.setFrame( fLX,fLY,rLeft.width,rLeft.height );
				gc.setBounds( dc,rCurrent );
				fLY += rLeft.height-1;
				break;
			case 3:
				rCurrent.setFrame( fRX,fRY,rRight.width,rRight.height );
				gc.setBounds( dc,rCurrent );
				fRY += rRight.height-1;
				break;
			default:
				rCurrent.setFrame( fBX,fBY,rBottom.width,rBottom.height );
				gc.setBounds( dc,rCurrent );
				fBX += rBottom.width-1;
				break;
		   }
		}

		rLeft.height = fLH;
		rRight.height = fRH;
		rBottom.width = fBW;
		if( nLVisible > 0 )
		{
			if( null == arRv[0] )arRv[0] = rLeft;
			else Rectangle2D.union( arRv[0], rLeft, arRv[0] );
		}
		if( nRVisible > 0 )
		{
			if( null == arRv[0] )arRv[0] = rRight;
			else Rectangle2D.union( arRv[0], rRight, arRv[0] );
		}
		if( nBVisible > 0 )
		{
			if( null == arRv[0] )arRv[0] = rBottom;
			else Rectangle2D.union( arRv[0], rBottom, arRv[0] );
		}

		rLeftAll.height = fLAH;
		rRightAll.height = fRAH;
		rBottomAll.width = fBAW;
		if( nLTotal > 0 )
		{
			if( null == arRv[1] )arRv[1] = rLeftAll;
			else Rectangle2D.union( arRv[1], rLeftAll, arRv[1] );
		}
		if( nRTotal > 0 )
		{
			if( null == arRv[1] )arRv[1] = rRightAll;
			else Rectangle2D.union( arRv[1], rRightAll, arRv[1] );
		}
		if( nBTotal > 0 )
		{
			if( null == arRv[1] )arRv[1] = rBottomAll;
			else Rectangle2D.union( arRv[1], rBottomAll, arRv[1] );
		}
	}
	return arRv;
 } //computeResourceGroupInfo


	public void drawEntity(	DrawingContext dc )
	{
		if( !_bGraphicsComputed )
			computeGraphicalData( dc );
		if( !isVisible() )return;

		boolean b  = dc.bDrawNodeContents ;

		Rectangle r = _boundShape.getBounds();
		if( b && ( r.width*dc.dScaleFactor<=5 || r.height*dc.dScaleFactor<=5 ) )
            b = false;
		// an expanded big node draws no text
		if( getNodeRef().isBigNode() && isExpanded() )
			this._iDrawMode = 3;
		//
		// Draw the background selection area
		//
		String name = DrawingContext.findSelectionName(dc.htSelected ,  this );
		if(  b &&	!dc.bDrawSimple && ( null != name ) )
		{
			Color sc = DrawingContext.getSelectionColor(name,dc.htSelected);
			if( null != sc && null != _aSelection )
			{
			   	dc.graphics.setColor( sc );
			   	dc.graphics.fill( _aSelection );
			   	if( name != "__default.name__" )
			   	{// label the selection with its name
				   	Font f = new Font("Arial",Font.PLAIN,10);
				   	dc.graphics.setFont(f);
				   	TextLayout t = new TextLayout( name, dc.graphics.getFont(), dc.graphics.getFontRenderContext());
				   	t.draw( dc.graphics,
					   	_r.x + _r.width + GraphicalNode.fSelBorder/2 + 2,
					   	_r.y );
				}
			}
		}
		//
		// DRAW THE SHADOW SHAPE
		//
		if( b && !dc.bDrawSimple && _bHasShadow && !_shadowColor.isTransparent() && null != _aShadow )
		{
			dc.graphics.setColor( _shadowColor );
			dc.graphics.fill( _aShadow );
		}// shadow painting code
		AlphaComposite a = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, getTransparencyLevel() );
		dc.graphics.setComposite(a);
		//
		// DRAW THE BK AREA BKGROUND
		//
		if( null != _bkColor &&	!_bkColor.isTransparent() )
			 drawBKColor( dc, _bkColor, _boundShape	);
		//
		// DRAW THE BACKGROUND BITMAP below the text
		//
		if( b && !dc.bDrawSimple && _iBitmapDM != 1 && _iDrawMode == 1 )
		{
			if( _dOSVer >= 10.4 && null != _ebkImage )
			{
				Shape bi = dc.graphics.getClip();
				Area a1 = new Area(_boundShape);

				if( null != bi )a1.intersect( new Area( bi ) );
				dc.graphics.setClip(a1);
				Image im = null;
				if( null != _ebkImage )
				{
					if( _ebkImage instanceof ExtImageIcon ) im = ((ExtImageIcon)_ebkImage).getImage();
					else if( _ebkImage instanceof ExtIcon ) im = ((ExtIcon)_ebkImage).getImage();
				}
				 CoreGraphicsUtils.drawImage( dc.graphics,
					_rBM.x,
					_rBM.y,
					_rBM.width,
					_rBM.height,
					im,
					_ebkImage.getIconWidth(),
					_ebkImage.getIconHeight(),
					 _iBitmapDM,
					_bmHorDM,
					_bmVerDM,
					 null);
				dc.graphics.setClip(bi);
			}else
				if( null!=_bi )
					dc.graphics.drawImage( _bi,_rBM.x, _rBM.y, null );
		}//image drawing code
		// DRAW TEXT
		if( _iDrawMode != 3 )
		{
			int nTX = (int)(_rIn.x + _ptTxtOrigin.x+0.5);
			int nTY = (int)(_rIn.y + _ptTxtOrigin.y+0.5);
			dc.graphics.translate( nTX,nTY );
			if( b && !dc.bDrawSimple )
			{
				if( null != _tdh )_tdh.draw(dc.graphics );
			}
			else
			{	// simple drawing shows the text bounds only
				dc.graphics.setColor( Color.gray );
				dc.graphics.fill( _tdh.getBounds2D() );
			}
			dc.graphics.translate( -nTX,-nTY );
		}//draw text based on iDrawStyle

		//
		// DRAW THE BACKGROUND BITMAP above the text
		//
		if( b &&
			!dc.bDrawSimple &&
			_iBitmapDM != 1 &&
			_iDrawMode == 2
		)
		{

			if( _dOSVer >= 10.4 && null != _ebkImage )
			{
				Shape bi = dc.graphics.getClip();
				Area a1 = new Area(_boundShape);
				if( null != bi )a1.intersect( new Area( bi ) );
				dc.graphics.setClip(a1);
				Image im = null;
				 if( null != _ebkImage )
				{
					if( _ebkImage instanceof ExtImageIcon ) im = ((ExtImageIcon)_ebkImage).getImage();
					else if( _ebkImage instanceof ExtIcon ) im = ((ExtIcon)_ebkImage).getImage();
				}
				 CoreGraphicsUtils.drawImage( dc.graphics,
					_rBM.x,
					_rBM.y,
					_rBM.width,
					_rBM.height,
					 im,
					_ebkImage.getIconWidth(),
					_ebkImage.getIconHeight(),
					 _iBitmapDM,
					_bmHorDM,
					 _bmVerDM,
					 null);
				dc.graphics.setClip(bi);
			}else
				if( null!=_bi )
					dc.graphics.drawImage( _bi,_rBM.x, _rBM.y, null );
		}//image drawing

		if( _iborderType != 1 )
			drawBorder( dc, _iborderThickness, _iborderType,_boundShape, _bdColor	);

		if( b && !dc.bDrawSimple &&	_rBigNodeESBtn != null )
		{
			   ImageIcon im = null;
			   if( isExpanded() )
				   im = _shrinkIcon;
			   else
			        im = _expandIcon;
			   if( null != im )
			   	   dc.graphics.drawImage( im.getImage(),
				   			_rBigNodeESBtn.x, _rBigNodeESBtn.y, 	null );
		}

		if( b && !dc.bDrawSimple &&	_rShortcutBtn != null && null != _shortcutIcon )
		{
		   	dc.graphics.drawImage( _shortcutIcon.getImage(),
				   	_rShortcutBtn.x, _rShortcutBtn.y, null  );
		}

		if(  b && !dc.bDrawSimple )
		{
			int nTX = (int)(_rIn.x + _ptTxtOrigin.x+0.5);
			int nTY = (int)(_rIn.y + _ptTxtOrigin.y+0.5);
			dc.graphics.translate( nTX,nTY );
			if( null != _tdh )_tdh.drawCursor(dc.graphics );
			dc.graphics.translate( -nTX,-nTY );
		}

		//draw the resource groups, the one with the rollover focus last

		if( !dc.bDrawSimple )
		{
			Vector v = new Vector(11);
			Enumeration tmp = getNodeRef().getResourceGroupRefs();
			while( tmp.hasMoreElements() )
			{
				v.add( tmp.nextElement() );
			}
			tmp = getNodeRef().getTransientResourceGroupRefs();
			while( tmp.hasMoreElements() )
			{
				v.add( tmp.nextElement() );
			}
			tmp = v.elements();

			GraphicalResourceGroup grg = null, gc;
			ResourceGroup rg;
			ObjectId oidgcm = this.getGraphicalContainerId();
			while( tmp.hasMoreElements() )//entities loop
			{
				try {
					rg = (ResourceGroup)tmp.nextElement();
					gc = null;// make sure the reference is flushed, if needed
					if( null != oidgcm )
						gc  = (GraphicalResourceGroup)rg.getGraphicalRepRef(oidgcm);
					else
						gc  = (GraphicalResourceGroup)rg.getSelectedGraphicalRepRef();
					if( gc == dc.geRolloverFocus )
					{
						grg  = gc;
						continue;
					}
					gc.drawEntity( dc );
				}catch( Exception e ) { System.out.println("stack trace in GraphicalConceptMap::drawEntity"); e.printStackTrace(); }
			}//while  - entities loop
			if( null != grg )
				grg.drawEntity( dc );
		}
		AlphaComposite ala = AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float)1);
		dc.graphics.setComposite(ala);


	} // drawEntity

}// class GraphicalNode
