package nlk.util.nodeTextHandlers.MathML;

import core.util.graphics.CoreGraphicsUtils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.Enumeration;
import java.util.StringTokenizer;
import java.util.Vector;

import nlk.base.LocalStyleInfo;
import nlk.util.nodeTextHandlers.DrawHandler;

// Base class for MathML items that hold a list of child items.
//
// It keeps the cursor index of every child, the location of every child used
// for drawing, and extra cursor positions placed next to children that are
// neither text nor rows. Selection types used here: 0 = no intersection,
// 1 = partial, 2 = full.
/////////////////////////////////////////////////////////////////////////////////////

abstract public class AbstractMLNItemContainer implements AbstractMLItem {

   // Method implementations that have no purpose in an MLN item.
   //////////////////////////////////////////////////////////////////////////////
   public DrawHandler getNewInstance () { return null; }
   public boolean canHandleText (String strNodeText) { return false; }


   // The number of child items this element requires, or UNLIMITED_SIZE.
   protected int _iSize = -1;
   protected void setSize (int iSize) { _iSize = iSize; }
   public boolean isSizeLimited () { return _iSize != -1; }
   protected int getSize () { return _vMLItems.size(); }


   // Whether this item is drawn as a script; also true if the parent is.
   protected boolean _bDrawnAsScript = false;
   public void setDrawAsScript (boolean bScript) { _bDrawnAsScript = bScript; }
   public boolean isDrawnAsScript () {
      return _bDrawnAsScript || (_parent != null && _parent.isDrawnAsScript());
   }

   // Container items are always editable.
   public boolean isEditable () { return true; }

   // Keeps track of the extra cursor positions placed just before or just
   // after child items that are neither MLText nor MLRow items.
   protected Vector vSpecialCursorLocations = new Vector (5);
   public class SpecialCursorLocation {
      public int iIndex = 0;
      public int mlBeforeIndex = -1;
      public AbstractMLItem mlBefore = null;
      public int mlAfterIndex = -1;
      public AbstractMLItem mlAfter = null;
   }

   // Constant to indicate that the number of child items is allowed to vary.
   public static final int UNLIMITED_SIZE = -1;


   public boolean initialize (Object oMLItems, DrawHandler parent) {

      // Make sure that the vector given to us is not null and has the right
      // number of items in it.
      if (!(oMLItems instanceof Vector) ||
          (parent != null && !(parent instanceof AbstractMLItem)))
         return false;
      // The caller's vector is kept, not copied, so later adds and removes here change the
      // caller's list as well.
      _vMLItems = (Vector)oMLItems;
      // A size-limited item must be given exactly _iSize children; any other count fails
      // initialization.
      if (_iSize != -1 && _vMLItems.size() != _iSize)
         return false;

      // Store the indices of each of the mathml items in the list, making sure
      // that this class doesn't contain any elements that are not of type
      // AbstractMLItem.
      _iIndices = new int [_vMLItems.size()];
      _iLength = 0;
      _ptLocations = new Point2D.Double [_vMLItems.size()];
      SpecialCursorLocation specLoc = new SpecialCursorLocation ();
      boolean bAtBeginFlag = true;
      // Cursor layout in index units: every child gets a start index in _iIndices, and _iLength
      // ends as the total number of cursor positions this item spans.
      Object objArray [] = _vMLItems.toArray();

      // In case of an size-unlimited MathML item, add the blank cursor positions
      // in between MathML items.
      if (_iSize == UNLIMITED_SIZE) {
         for (int i = 0; i < objArray.length; i++) {
            if (!(objArray[i] instanceof AbstractMLItem))
               return false;
            // MLNone children take no cursor positions and share the index of whatever follows,
            // but still get a location so the drawing loop has one.
            if (objArray[i] instanceof MLNone) {
               _iIndices [i] = _iLength;
               _ptLocations [i] = new Point2D.Double ();
               continue;
            }
            if (objArray[i] instanceof MLText || objArray[i] instanceof MLRow) {
               _iIndices [i] = _iLength;
               _iLength += ((AbstractMLItem)objArray[i]).getNumCursorPositions();
               bAtBeginFlag = false;
            }
            else {
               // A non-text, non-row child directly after another such child (or at the very
               // start) gets its own extra cursor slot before it. Example: [operator, fraction]
               // gives a slot at 0 before the operator and another between the two children.
               if (bAtBeginFlag) {
                  specLoc.iIndex = _iLength;
                  specLoc.mlAfterIndex = i;
                  specLoc.mlAfter = (AbstractMLItem)objArray[i];
                  vSpecialCursorLocations.add (specLoc);
                  specLoc = new SpecialCursorLocation ();
                  _iLength++;
               }
               _iIndices [i] = _iLength;
               // Operators start one index earlier, so the first position inside the operator is
               // the same slot that was just added before it.
               if (objArray[i] instanceof MLOperator)
                  _iIndices [i]--;
               _iLength += ((AbstractMLItem)objArray[i]).getNumCursorPositions();
               bAtBeginFlag = true;
            }
            // specLoc is reused for the next slot, so it remembers the last child as the item
            // before that slot.
            specLoc.mlBeforeIndex = i;
            specLoc.mlBefore = (AbstractMLItem)objArray[i];
            _ptLocations [i] = new Point2D.Double ();
         }
         // A trailing non-text, non-row child, or an empty list, leaves a pending slot that
         // becomes the final cursor position.
         if (bAtBeginFlag) {  // Final location.
            specLoc.iIndex = _iLength;
            vSpecialCursorLocations.add (specLoc);
            _iLength++;
         }
         // An empty list still gets one cursor position.
         if (_iLength <= 0) {
            specLoc.iIndex = _iLength;
            vSpecialCursorLocations.add (specLoc);
            _iLength = 1;
         }
      }

      // In case of an size-limited MathML item, add blank cursor positions
      // around each MathML item.
      else {
         for (int i = 0; i < objArray.length; i++) {
            if (!(objArray[i] instanceof AbstractMLItem))
               return false;
            if (objArray[i] instanceof MLNone) {
               _iIndices [i] = _iLength;
               _ptLocations [i] = new Point2D.Double ();
               continue;
            }
            if (objArray[i] instanceof MLText || objArray[i] instanceof MLRow) {
               _iIndices [i] = _iLength;
               _iLength += ((AbstractMLItem)objArray[i]).getNumCursorPositions();
            }
            else {
               // In size-limited items every non-text, non-row child is wrapped by a slot on each
               // side. Example: a 3-position child starting at 0 gets a slot at 0, its content at
               // 1..3, and a slot at 4, so _iLength grows by 5.
               SpecialCursorLocation loc = new SpecialCursorLocation ();
               loc.iIndex = _iLength;
               loc.mlAfterIndex = i;
               loc.mlAfter = (AbstractMLItem)objArray[i];
               vSpecialCursorLocations.add (loc);
               _iLength++;
               _iIndices [i] = _iLength;
               _iLength += ((AbstractMLItem)objArray[i]).getNumCursorPositions()+1;
               loc = new SpecialCursorLocation ();
               loc.iIndex = _iLength-1;
               loc.mlBeforeIndex = i;
               loc.mlBefore = (AbstractMLItem)objArray[i];
               vSpecialCursorLocations.add (loc);
            }
            _ptLocations [i] = new Point2D.Double ();
         }
      }

      // All is well, so save off the parent item and return.
      _parent = parent;
      return true;
   }

   // Returns a string listing the index and the number of cursor positions of
   // every child of this item, recursively.
   public String getIndexInfo () {
      // Indices are relative to this item; adding the parent's index makes them absolute, and the
      // parent chain is walked again on every call.
      int iParentIndex = _parent == null? 0 : _parent.getIndexOfChild(this);
      StringBuffer sb = new StringBuffer ();
      Object objArray [] = _vMLItems.toArray();
      sb.append (" { ");
      for (int i = 0; i < objArray.length; i++) {
         sb.append (" (" + (iParentIndex + _iIndices [i]) + ", ");
         sb.append (((AbstractMLItem)objArray [i]).getNumCursorPositions() + ") ");
         if (objArray [i] instanceof AbstractMLNItemContainer)
            sb.append (((AbstractMLNItemContainer)objArray [i]).getIndexInfo());
      }
      sb.append (" } ");
      return sb.toString();
   }

   // Core service methods /////////////////////////////////////////////////////

   public void layoutItem (Vector vLocalStyles) {
      _vLocalStyles = vLocalStyles;
      Object objArray [] = _vMLItems.toArray();
      for (int i = 0; i < objArray.length; i++)
         ((AbstractMLItem)objArray [i]).layoutItem (_vLocalStyles);
   }
   public Vector getStyles () {
      return _vLocalStyles;
   }

   // Instance variables ///////////////////////////////////////////////////////

   // The array of MathML item objects that were created by the parse method.
   public Vector _vMLItems = null;

   // Indices of each of the mathML items
   public int _iIndices [] = null;

   // Locations of each of the MLItems
   public Point2D.Double _ptLocations [] = null;

   // The local style vector of this item.
   public Vector _vLocalStyles = null;

   // The parent handler of this item.
   protected DrawHandler _parent = null;

   // Parent-managed stuff.
   protected boolean _bDrawAsTextEdit = false;
   protected boolean _bDrawCursor = false;
   protected int _iCursorPos = 0;
   protected int _iSelStart = -1;
   protected int _iSelEnd = -1;
   protected int _iHorAlign = 2;

   // The bounds of this MLN item.
   protected Rectangle2D.Double _bounds = new Rectangle2D.Double ();
   protected double _baseline = 0.0f;
   protected double _decent = 0.0f;
   protected int _iLength = 0;

   // Interface implementations ////////////////////////////////////////////////

   public int getIndexOfChild (DrawHandler child) {
      int iParentIndex = _parent == null? 0 : _parent.getIndexOfChild(this);
      int iLocation = _vMLItems.indexOf(child);
      if (iLocation == -1)
         return -1;
      // Child indices are returned in absolute terms, which is the same coordinate space that
      // _iCursorPos and the selection bounds use.
      return iParentIndex + _iIndices [iLocation];
   }

   public Point2D.Double getLocationOfChild (DrawHandler child) {
      int iLocation = _vMLItems.indexOf (child);
      if (iLocation == -1 || iLocation >= _ptLocations.length)
         return null;
      // The parent's point is used as the starting value and then changed in place, which relies
      // on getLocationOfChild always building a new point.
      Point2D.Double pt = new Point2D.Double (0.0f, 0.0f);
      if (_parent != null) {
         pt = (Point2D.Double)_parent.getLocationOfChild (this);
         if (pt == null)
            pt = new Point2D.Double (0.0f, 0.0f);
      }
      pt.x += _ptLocations [iLocation].x;
      pt.y += _ptLocations [iLocation].y;
      return pt;
   }

   public DrawHandler getParent () {
      return _parent;
   }

   public double getBaseline () {
      return _baseline;
   }

   public double getDecent () {
      return _decent;
   }

   // Return a copy of the bounds of this item in a 2D rectangle.
   public Rectangle2D.Double getBounds2D () {
      return (Rectangle2D.Double)_bounds.clone();
   }

   // Draw this item to the given context. Draw all elements according to the
   // locations given for each one.
   public void draw (Graphics2D g2) {

      // Draw the selection bounds if we are drawing a selection for this MathML item.
      if (_bDrawAsTextEdit) {
         // Only a fully selected container paints its highlighted bounds, 3 pixels larger on each
         // side; partial selections are left to the children.
         int iSel = getSelectionType (_iSelStart, _iSelEnd);
         if (iSel == 2) {
            Rectangle2D.Double r = getBounds2D ();
            r.x -= 3.0;
            r.y -= 3.0;
            r.width += 6.0;
            r.height += 6.0;
            g2.setColor (CoreGraphicsUtils.SELECTION_COLOR);
            g2.fill (r);
         }
      }
      // Draw all of the individual elements.
      Object objArray [] = _vMLItems.toArray ();
      for (int i = 0; i < objArray.length; i++) {
         if (_ptLocations [i] != null) {
            // The translate is undone after each child so that every child draws in its own local
            // coordinates.
            g2.translate (_ptLocations [i].x, _ptLocations [i].y);
            ((AbstractMLItem)objArray [i]).draw (g2);
            g2.translate (-_ptLocations [i].x, -_ptLocations [i].y);
         }
      }
   }
   public void setHorizontalAlignment (int iAlignment) {
      this._iHorAlign = iAlignment;
      Object objArray [] = _vMLItems.toArray ();
      for (int i = 0; i < objArray.length; i++)
         ((AbstractMLItem)objArray [i]).setHorizontalAlignment(iAlignment);
   }
   /**
    * The range is stored ordered, but the children receive the arguments in the order they were
    * given.
    */
   public void setSelection (int iStartIndex, int iEndIndex) {
      if (iStartIndex < iEndIndex) {
         _iSelStart = iStartIndex;
         _iSelEnd = iEndIndex;
      } else {
         _iSelStart = iEndIndex;
         _iSelEnd = iStartIndex;
      }
      Object objArray [] = _vMLItems.toArray ();
      for (int i = 0; i < objArray.length; i++)
         ((AbstractMLItem)objArray[i]).setSelection(iStartIndex, iEndIndex);
   }

   // Parent-managed toggles.
   public void setDrawAsTextEdit (boolean bDrawAsTextEdit) {
      _bDrawAsTextEdit = bDrawAsTextEdit;
      Object objArray [] = _vMLItems.toArray ();
      for (int i = 0; i < objArray.length; i++)
         ((AbstractMLItem)objArray[i]).setDrawAsTextEdit (bDrawAsTextEdit);
   }
   public void setDrawCursor (boolean bDrawCursor) {
      _bDrawCursor = bDrawCursor;
      Object objArray [] = _vMLItems.toArray ();
      for (int i = 0; i < objArray.length; i++)
         ((AbstractMLItem)objArray[i]).setDrawCursor (bDrawCursor);
   }
   public int getCursorPos () {
      return _iCursorPos;
   }
   public void setCursorPos (int iCursorIndex) {
      _iCursorPos = iCursorIndex;
      Object objArray [] = _vMLItems.toArray ();
      for (int i = 0; i < objArray.length; i++)
         ((AbstractMLItem)objArray[i]).setCursorPos (iCursorIndex);
   }
   public void drawCursor (Graphics2D g2) {

      // Don't draw the cursor if we are not drawing this handler as a text
      // edit item.
      if (!_bDrawAsTextEdit || !_bDrawCursor)
         return;

      // Nothing to draw if the cursor is not inside this item.
      int iParentIndex = _parent == null? 0 : _parent.getIndexOfChild(this);
      // The cursor is stored as an absolute index, so it is made relative to this item before it
      // is compared with local indices.
      int iCurIndex = _iCursorPos - iParentIndex;
      if (iCurIndex < 0 || iCurIndex >= _iLength)
         return;

      // First thing to check is if the cursor pos is in one of the special
      // cursor locations, which would mean it is at the beginning or end of an
      // element in the list and drawn differently.
      Object saObjs [] = vSpecialCursorLocations.toArray();
      SpecialCursorLocation scl = null;
      Rectangle2D.Double rc = null;
      int iLen = 0;
      for (int i = 0; i < saObjs.length; i++) {
         scl = (SpecialCursorLocation)saObjs [i];
         if (iCurIndex == scl.iIndex) {
            rc = getBounds2D ();
            Rectangle2D.Double rcThis = null;
            // A slot with no neighbour, which is what an empty list produces, uses the whole
            // bounds of this item.
            if (scl.mlAfter == null && scl.mlBefore == null) {
               rc = getBounds2D ();
            } else if (scl.mlAfter != null) {
               // Unlimited items draw every slot across the full height of the container, while
               // limited items use the neighbouring child's bounds.
               if (_iSize == UNLIMITED_SIZE)
                  rcThis = getBounds2D ();
               else {
                  rcThis = (Rectangle2D.Double)scl.mlAfter.getBounds2D();
                  rcThis.x += _ptLocations [scl.mlAfterIndex].x;
                  rcThis.y += _ptLocations [scl.mlAfterIndex].y;
               }
               rc = (Rectangle2D.Double)rcThis.clone();
               // The caret sits one pixel to the left of the child that follows the slot.
               rc.x = _ptLocations [scl.mlAfterIndex].x - 1;
            } else {
               if (_iSize == UNLIMITED_SIZE)
                  rcThis = getBounds2D ();
               else {
                  rcThis = (Rectangle2D.Double)scl.mlBefore.getBounds2D();
                  rcThis.x += _ptLocations [scl.mlBeforeIndex].x;
                  rcThis.y += _ptLocations [scl.mlBeforeIndex].y;
               }
               rc = (Rectangle2D.Double)rcThis.clone();
               // The caret sits one pixel to the right of the child that precedes the slot.
               rc.x += rc.width + 1;
            }
            if (rc != null) {
               rc.width = 1;
               g2.setColor (Color.darkGray);
               g2.draw (new Line2D.Double(rc.x, rc.y, rc.x, rc.y + rc.height));
               if (rcThis != null) {
                  g2.setColor (Color.gray);
                  // An underline two pixels below the neighbouring box shows which child the slot
                  // belongs to.
                  rc.setFrame (rcThis.x, rcThis.y + rcThis.height + 2, rcThis.width, 1);
                  g2.draw (rc);
               }
            }
            return;
         }
      }

      // Get each element in the list and the associated index, and if the
      // cursor index is in that range, then the cursor must be within the
      // child handler and must be drawn.
      saObjs = _vMLItems.toArray ();
      for (int i = 0; i < saObjs.length; i++) {
         if (saObjs [i] instanceof MLNone)
            continue;
         iLen = ((AbstractMLItem)saObjs [i]).getNumCursorPositions();
         // A slot match returns above, so this loop only handles positions that fall inside a
         // child.
         if (iCurIndex >= _iIndices [i] && iCurIndex < _iIndices [i] + iLen) {
            g2.translate (_ptLocations [i].x, _ptLocations [i].y);
            ((AbstractMLItem)saObjs [i]).drawCursor (g2);
            g2.translate (-_ptLocations [i].x, -_ptLocations [i].y);
            return;
         }
      }
   }

   // Adds the given MathML data to this handler, at the given index position,
   // and returns the index of the item before and after the insertion item.
   //    [0]: end index.
   //    [1]: start index.
   //    [2]: length of text inserted into the page.
   public int [] add (String sData, int iPos, boolean bValidate) {

      // Make sure that the things are somewhat sane and exit if anything does not look good.
      int iParentIndex = _parent == null? 0 : _parent.getIndexOfChild (this);
      int iCurIndex = iPos - iParentIndex;
      // A position equal to _iLength is rejected, so it cannot be used to add past the last cursor
      // position.
      if (iCurIndex < 0 || iCurIndex >= _iLength)
         return null;
      int iIndices [] = new int [3];
      String sMathData = sData.trim();

      // Strip an enclosing <math> element from the data, and check whether
      // the remaining data is MathML or plain text.
      if (sMathData.startsWith("<math xmlns=\"http://www.w3.org/1998/Math/MathML\">") && sMathData.endsWith("</math>")) {
         sMathData = sMathData.substring ("<math xmlns=\"http://www.w3.org/1998/Math/MathML\">".length());
         sData = sMathData.substring(0, sMathData.length()-"</math>".length()).trim();
         sMathData = sData;
      }
      boolean bIsMathML = MathMLUtils.isMathML (sMathData);
      if (bIsMathML)
         sData = sMathData;

      // Search for the MathML element currently at the given index, and if it
      // is possible for this current index to act as input to that item, pass
      // the call on down the chain recursively.
      Object objArray [] = _vMLItems.toArray();
      for (int i = 0; i < objArray.length; i++) {
         AbstractMLItem objItem = (AbstractMLItem)objArray [i];
         if (objItem instanceof MLNone)
            continue;
         int iLen = objItem.getNumCursorPositions();

         // The first editable child whose range contains the position handles the insert, and its
         // result ends the call.
         if (objItem.isEditable() && iCurIndex >= _iIndices [i] && iCurIndex < _iIndices [i] + iLen) {

            // If MathML is added to an MText item, put it in the place of the
            // MText item if that one is empty; otherwise wrap the item in an
            // MRow or split the MText item and insert the MathML in between.
            if (objItem instanceof MLText && bIsMathML) {

               // If the MText item is empty, just put in the MathML item.
               if (((MLText)objItem).isEmpty()) {
                  StringBuffer sb = new StringBuffer (sData.replace('\n', ' ').replace('\r', ' ').trim());
                  // The closing tag is appended so that parseMLItemList has a terminator to stop
                  // at.
                  sb.append (" </math>");
                  String sData2 = sb.toString ();
                  StringTokenizer stk = new StringTokenizer (sData2, "<");
                  Vector vItems = MathMLUtils.parseMLItemList ("/math>", stk, this);
                  // The data has to parse to exactly one item, or nothing is changed.
                  if (vItems == null || vItems.size() != 1)
                     return null;
                  int iNumCPos = ((AbstractMLItem)vItems.firstElement()).getNumCursorPositions();
                  // The empty text had occupied positions; the replacement adds iNumCPos, and this
                  // adjusts styles and indices by that difference.
                  stretchStyleRegions (iCurIndex, iNumCPos - 2);
                  shiftIndexPositions (_iIndices [i] + 1, iNumCPos-1);
                  iIndices [1] = iCurIndex;
                  iIndices [2] = iNumCPos - 1;
                  if (!(((AbstractMLItem)vItems.firstElement()) instanceof MLText) &&
                      !(((AbstractMLItem)vItems.firstElement()) instanceof MLRow))
                     iIndices[2] += 2;
                  iIndices [0] = iIndices [1] + iIndices [2];
                  _vMLItems.removeElementAt (i);
                  _vMLItems.insertElementAt (vItems.firstElement(), i);
                  ((AbstractMLItem)vItems.firstElement()).layoutItem(_vLocalStyles);
               }

               // In a size-limited item, create an MRow around the MText
               // item, then attempt the add there.
               else if (_iSize != -1) {

                  // Create the MRow by taking the MathML of the MLText item
                  // and appending "</mrow>" to the end.
                  String sText = objItem.getText();
                  StringBuffer sb = new StringBuffer (sText);
                  sb.append (" </mrow>");
                  StringTokenizer stk = new StringTokenizer (sb.toString(), "<");
                  MLRow objRow = (MLRow)(new MLRow().parse("mrow>", stk, this));

                  // Add the data to the subtree of the MRow.
                  if (objRow != null) {
                     _vMLItems.removeElementAt (i);
                     _vMLItems.insertElementAt (objRow, i);
                     objRow.layoutItem(_vLocalStyles);
                     iIndices = objRow.add (sData, iPos, true);
                     // The row reports indices relative to itself; adding this child's start index
                     // moves them into this item's space.
                     iIndices [0] += _iIndices [i];
                     iIndices [1] += _iIndices [i];
                     shiftIndexPositions (iIndices [1], iIndices [2]);
                  }
               }

               // Splits the MLText item at the index given, if the index is
               // inside the text, and inserts the new MathML item in between.
               else {
                  boolean bSplitOccurredBefore = false;
                  StringTokenizer stkCheck = new StringTokenizer (sData.replace('\n', ' ').replace('\r', ' ').trim() + " </math>", "<");
                  Vector vCheck = MathMLUtils.parseMLItemList ("/math>", stkCheck, this);
                  if (vCheck == null || vCheck.size() != 1 || vCheck.firstElement() instanceof MLNone)
                     return null;
                  // The text is split only for a strictly interior position; at either edge the
                  // new item goes next to the text unchanged.
                  if (iCurIndex > _iIndices [i] && iCurIndex < (_iIndices [i] + iLen - 1)) {
                     splitMLTextAt (i, (iCurIndex - _iIndices [i]));
                     bSplitOccurredBefore = true;
                  }
                  iIndices = insertMathMLBetweenItems (sData, iCurIndex);
                  if (bSplitOccurredBefore)
                     iIndices [2] += 1;
               }
            }

            // Attempt to ask the child to add itself to the subtree.
            else {
               iIndices = objItem.add (sData, iPos, true);
               if (iIndices == null)
                  return null;
               iIndices [0] += _iIndices [i];
               iIndices [1] += _iIndices [i];
               shiftIndexPositions (iIndices [1], iIndices [2]);
            }

            // Every branch leaves the number of positions it added in iIndices[2], which keeps
            // _iLength consistent.
            _iLength += iIndices [2];
            return iIndices;
         }
      }

      // Plain text data is wrapped in an mtext element.
      if (!bIsMathML) {
         StringBuffer sb = new StringBuffer ();
         sb.append ("<mtext> ");
         // Plain text is encoded before it is wrapped, so markup characters in it are not read as
         // tags.
         sb.append (MathMLUtils.encodeSpecialCharacters(sData));
         sb.append (" </mtext>");
         sData = sb.toString();
      }

      // Otherwise, see if we are at one of the special locations that has
      // empty space in between to MathML items and if so, do the adding of the
      // fragment of MathML there.
      Object saObjs [] = vSpecialCursorLocations.toArray();
      SpecialCursorLocation scl = null;
      for (int i = 0; i < saObjs.length; i++) {
         scl = (SpecialCursorLocation)saObjs [i];
         if (iCurIndex == scl.iIndex) {
            if (_iSize == UNLIMITED_SIZE) {
               iIndices = insertMathMLBetweenItems (sData, scl);
            } else {

               // Create the MRow object that wraps around this item
               // and replaces it in the list.
               AbstractMLItem objItem = scl.mlBefore == null?scl.mlAfter:scl.mlBefore;
               int iIndex = scl.mlBefore == null? scl.mlAfterIndex : scl.mlBeforeIndex;
               String sText = objItem.getText();
               StringBuffer sb = new StringBuffer (sText);
               sb.append (" </mrow>");
               StringTokenizer stk = new StringTokenizer (sb.toString(), "<");
               MLRow objRow = (MLRow)(new MLRow().parse("mrow>", stk, this));

               // Add the data to the subtree of the MRow after shift the
               // indices by one to the left.
               if (objRow != null) {
                  _vMLItems.removeElementAt (iIndex);
                  _vMLItems.insertElementAt (objRow, iIndex);
                  objRow.layoutItem(_vLocalStyles);
                  // Inside the new row the slot's position moves by one, and the start offset
                  // below is one lower to match.
                  iIndices = objRow.add (sData, iPos+1, true);
                  iIndices [0] += _iIndices [iIndex]-1;
                  iIndices [1] += _iIndices [iIndex]-1;
                  shiftIndexPositions (iIndices [1], iIndices [2]);
               }
            }
            _iLength += iIndices [2];
            return iIndices;
         }
      }

      return null;
   }

   // Adjusts the style items around an insertion of iLen cursor positions at
   // the given location (iPos): styles that begin after the insertion are
   // shifted, and styles that contain the insertion point are stretched.
   protected void stretchStyleRegions (int iPos, int iLen) {

      // Make sure that there are styles to update.
      if (_vLocalStyles == null)
         return;

      // Get the parent index of this handler so that all style positions can be
      // adjusted by the parent.
      int iParentIndex = _parent == null ? 0 :_parent.getIndexOfChild(this);
      // All positions in this method are absolute, so the insertion point is shifted by this
      // item's own index.
      int iStart = 0;
      int iEnd = 0;
      LocalStyleInfo info = null;

      // Loop through all of the style items and update their indices
      // accordingly.
      Enumeration enumStyles = _vLocalStyles.elements ();
      iStart = iPos + iParentIndex;
      iEnd = iStart + iLen;
      while (enumStyles.hasMoreElements()) {
         info = (LocalStyleInfo)enumStyles.nextElement();

         // If the style item begins after this insertion area, then adjust
         // it's indices by the length of the current text being input.
         if (info._startIndex >= iEnd) {
            info._startIndex += iLen;
            info._endIndex += iLen;
         }

         // If the style item begins after the insertion position, move it
         // past the inserted region, keeping its length.
         else if (info._startIndex > iStart) {
            int iLenItem = info._endIndex - info._startIndex;
            info._startIndex = iEnd + (info._startIndex - iStart);
            info._endIndex = info._startIndex + iLenItem;
         }

         // The input location is somewhere inside the style item, so
         // accomodate for the new length.
         else if (info._endIndex > iStart)
            info._endIndex += iLen;
      }
   }


   // Adjusts all the indices after (and including) the given index by the
   // given offset amount.
   protected void shiftIndexPositions (int iStart, int iOffset) {

      // Shift the indices of the items.
      for (int i = 0; i < _iIndices.length; i++) {
         // The comparison includes iStart, so an item that begins exactly at the insertion point
         // is moved as well.
         if (_iIndices [i] >= iStart)
            _iIndices [i] += iOffset;
      }

      // Now change the index of the special cursor locations of empty spaces.
      SpecialCursorLocation scl = null;
      for (int i = 0; i < vSpecialCursorLocations.size(); i++) {
         scl = (SpecialCursorLocation)vSpecialCursorLocations.elementAt(i);
         if (scl.iIndex >= iStart)
            scl.iIndex += iOffset;
      }
   }

   // Splits one of the MLText items into two MLText items at the given
   // position inside its text, so that a new MathML item can be inserted
   // between them.
   protected void splitMLTextAt (int iItemIndex, int iItemPos) {

      MLText mltItem = (MLText)_vMLItems.elementAt(iItemIndex);

      // Stretch the index position of the handler and the styles, in advance,
      // to accomodate the fact that a new item will be added to the list.
      stretchStyleRegions (_iIndices [iItemIndex], 1);
      // The index array gets one new slot right after the split item, for the right half.
      int iIndices [] = new int [_iIndices.length + 1];
      System.arraycopy (_iIndices, 0, iIndices, 0, iItemIndex+1);
      System.arraycopy (_iIndices, iItemIndex+1, iIndices, iItemIndex+2, _iIndices.length - (iItemIndex+1));
      _iIndices = iIndices;
      shiftIndexPositions (_iIndices [iItemIndex] + 2, 1);
      // Example: text at 4 split at 2 gives a right half at index 4 + 2 + 1 = 7.
      _iIndices [iItemIndex + 1] = _iIndices [iItemIndex] + iItemPos + 1;

      // Create the left and right data strings from the position.
      String sText = mltItem.getText();
      // This removes the 7-character "<mtext>" and the 8-character "</mtext>", so it assumes the
      // text has exactly that form.
      sText = sText.substring (7, sText.length() - 8);
      sText = sText.trim();
      sText = MathMLUtils.decodeSpecialCharacters(sText);
      String sLeftData = sText.substring (0, iItemPos);
      sLeftData = MathMLUtils.encodeSpecialCharacters(sLeftData) + " </mtext>";
      String sRightData = sText.substring (iItemPos);
      sRightData = MathMLUtils.encodeSpecialCharacters(sRightData) + " </mtext>";

      // Create the MLText items out of each of the text items and put them in
      // place of the original item.
      AbstractMLItem objLeft = (AbstractMLItem)mltItem.parse ("mtext>",
            new StringTokenizer(sLeftData, "<"), this);
      AbstractMLItem objRight = (AbstractMLItem)mltItem.parse ("mtext>",
            new StringTokenizer(sRightData, "<"), this);
      _vMLItems.removeElementAt (iItemIndex);
      // Inserting the right half first and then the left at the same index leaves the order left,
      // right.
      _vMLItems.insertElementAt (objRight, iItemIndex);
      _vMLItems.insertElementAt (objLeft, iItemIndex);

      // Update the special cursor locations that refer to the item that was
      // just split or to the items after it.
      SpecialCursorLocation scl = null;
      for (int i = 0; i < vSpecialCursorLocations.size(); i++) {
         scl = (SpecialCursorLocation)vSpecialCursorLocations.elementAt(i);
         if (scl.mlAfterIndex == iItemIndex)
            scl.mlAfter = (AbstractMLItem)objLeft;
         // Before-references at or after the split move up by one because the list gained an item.
         // After this increment the equality test below can never hold.
         if (scl.mlBeforeIndex >= iItemIndex) {
            ++scl.mlBeforeIndex;
            if (scl.mlBeforeIndex == iItemIndex) {
               scl.mlBefore = (AbstractMLItem)objRight;
            }
         }
      }

      // Last but not least, do the layout on the new MathML items.
      ((AbstractMLItem)objLeft).layoutItem(_vLocalStyles);
      ((AbstractMLItem)objRight).layoutItem(_vLocalStyles);
   }

   // Inserts the given MathML data string into the list within this handler,
   // put in the proper place according to the parameters given, and returns
   // the trio of indice values.
   protected int [] insertMathMLBetweenItems (String sData, SpecialCursorLocation scl) {
      return insertMathMLBetweenItems (sData, scl.iIndex, scl.mlBeforeIndex, scl.mlAfterIndex);
   }
   protected int [] insertMathMLBetweenItems (String sData, int iCurIndex) {

      // Find the items before and after this cursor location.  If no element
      // is found in one direction, -1 is used for that element.
      int iBeforeIndex = -1;
      int iAfterIndex = -1;
      Object objArray [] = _vMLItems.toArray();
      for (int i = 0; i < objArray.length; i++) {
         if (objArray [i] instanceof MLNone)
            continue;
         // Children that start before the cursor give the before item; the first child at or after
         // the cursor gives the after item.
         if (_iIndices [i] < iCurIndex)
            iBeforeIndex = i;
         if (_iIndices [i] >= iCurIndex) {
            iAfterIndex = i;
            break;
         }
      }

      return insertMathMLBetweenItems (sData, iCurIndex, iBeforeIndex, iAfterIndex);
   }
   protected int [] insertMathMLBetweenItems (String sData, int iCurIndex, int iBeforeIndex, int iAfterIndex) {

      // Parse the list of items that are wrapped around and make sure that
      // only one is really coming out.
      StringBuffer sb = new StringBuffer (sData.replace('\n', ' ').replace('\r', ' ').trim());
      sb.append (" </math>");
      StringTokenizer stk = new StringTokenizer (sb.toString(), "<");
      Vector vItems = MathMLUtils.parseMLItemList ("/math>", stk, this);
      if (vItems == null || vItems.size() != 1)
         return null;
      // An MLNone cannot be inserted, because it would take no cursor positions.
      if (((AbstractMLItem)vItems.firstElement()) instanceof MLNone)
         return null;

      // Insert the new item according to which of the items before and after
      // it exist: none of them (the list is replaced), only the before item
      // (append), only the after item (insert at the front), or both (insert
      // between them). Items that are neither rows nor text take extra cursor
      // positions around them.
      int iNumCPos = ((AbstractMLItem)vItems.firstElement()).getNumCursorPositions();
      // The name is kept as it stands: the value is true for rows and text, which need no extra
      // slots.
      boolean bNeedQuotes = false;
      if ((((AbstractMLItem)vItems.firstElement()) instanceof MLRow) ||
          (((AbstractMLItem)vItems.firstElement()) instanceof MLText))
         bNeedQuotes = true;
      int iIndices [] = new int [3];
      iIndices [1] = iCurIndex;
      iIndices [2] = iNumCPos;
      AbstractMLItem objBefore = iBeforeIndex == -1? null : (AbstractMLItem)_vMLItems.elementAt(iBeforeIndex);
      AbstractMLItem objAfter = iAfterIndex == -1? null : (AbstractMLItem)_vMLItems.elementAt(iAfterIndex);
      boolean bNeedBeforeQuotes = objBefore == null? true : (objBefore instanceof MLRow || objBefore instanceof MLText);
      boolean bNeedAfterQuotes = objAfter == null? true : (objAfter instanceof MLRow || objAfter instanceof MLText);

      int iNewIndices [] = new int [_iIndices.length + 1];
      System.arraycopy (_iIndices, 0, iNewIndices, 0, _iIndices.length);
      int iNewItemIndex = 0;

      if (objBefore == null && objAfter == null) {
         // With no neighbours the new item replaces the whole list and its slots.
         _vMLItems.clear();
         _vMLItems.add (vItems.firstElement());
         vSpecialCursorLocations.clear();
         int iLen = iNumCPos;
         if (bNeedQuotes)
            iIndices [1] = 0;
         else {
            iIndices [1] = 1;
            SpecialCursorLocation scl = new SpecialCursorLocation ();
            scl.iIndex = 0;
            scl.mlAfter = ((AbstractMLItem)vItems.firstElement());
            // With a single child these stored indices refer to the only list index, 0.
            scl.mlAfterIndex = 0;
            vSpecialCursorLocations.add (scl);
            scl = new SpecialCursorLocation ();
            scl.iIndex = 1 + iNumCPos;
            scl.mlBefore = ((AbstractMLItem)vItems.firstElement());
            scl.mlBeforeIndex = 0;
            vSpecialCursorLocations.add (scl);
            iLen += 2;
         }
         iIndices [0] = iIndices [1] + iIndices [2];
         stretchStyleRegions (0, iLen);
         return iIndices;
      }

      // At least one of the before or after items in non-null.
      else {

         // There is nothing after it, so just find the before item, and add
         // the new item at the length of the array.
         if (objAfter == null) {
            _vMLItems.add (vItems.firstElement());
            iNewItemIndex = iNewIndices.length-1;
            iNewIndices [iNewItemIndex] = _iIndices [iBeforeIndex] + objBefore.getNumCursorPositions();
            // Because operators start one index early, one is added back to reach the true end of
            // the before item.
            if (objBefore instanceof MLOperator)
                  iNewIndices [iNewItemIndex]++;
            iIndices [1] = iNewIndices [iNewItemIndex];
            if (!bNeedQuotes) {
               if (!bNeedBeforeQuotes)
                  iNewIndices [iNewItemIndex]++;
            } else if (!bNeedBeforeQuotes)
               iIndices [2]--;
         }

         // There is nothing before it, so add it to the location that is in
         // front of the after item.
         else if (objBefore == null) {
            _vMLItems.insertElementAt (vItems.firstElement(), 0);
            System.arraycopy (_iIndices, 0, iNewIndices, 1, _iIndices.length);
            iNewItemIndex = 0;
            iNewIndices [iNewItemIndex] = 0;
            iIndices [1] = 0;
            if (!bNeedQuotes) {
               // A non-text, non-row item added at the front gets a slot before it, so its start
               // moves up by one.
               iNewIndices [iNewItemIndex]++;
               iIndices [2]++;
            } else if (!bNeedAfterQuotes)
               iIndices [2]--;
         }

         // Both items exist, so make the check against them both.
         else {
            _vMLItems.insertElementAt (vItems.firstElement(), iAfterIndex);
            System.arraycopy (_iIndices, iAfterIndex, iNewIndices, iAfterIndex+1, _iIndices.length-iAfterIndex);
            iNewItemIndex = iAfterIndex;
            if (!bNeedQuotes) {
               if (bNeedBeforeQuotes && bNeedAfterQuotes)
                  iIndices [1] = _iIndices [iAfterIndex];
               if (!bNeedBeforeQuotes && bNeedAfterQuotes)
                  iNewIndices [iNewItemIndex]++;
               if (!bNeedBeforeQuotes || !bNeedAfterQuotes)
                  iIndices [2]++;
            } else if (!bNeedBeforeQuotes && !bNeedAfterQuotes) {
               // When both neighbours already supply slots, a text or row placed between them
               // reuses one, which saves a position.
               iIndices [2]--;
               iNewIndices [iNewItemIndex]--;
            }
         }
      }

      _iIndices = iNewIndices;
      iIndices [0] = iIndices [1] + iIndices [2];

      // The index of the new item itself is kept while the others are shifted.
      int iNewItemPos = _iIndices [iNewItemIndex];
      shiftIndexPositions (iIndices [1], iIndices [2]);
      _iIndices [iNewItemIndex] = iNewItemPos;
      stretchStyleRegions (iIndices [1], iIndices [2]);
      AbstractMLItem objItem = (AbstractMLItem)vItems.firstElement();
      objItem.layoutItem (_vLocalStyles);

      return iIndices;
   }

   // Returns the selection state of this item for the given range: 1 if any
   // child is partially selected or if fully selected and unselected children
   // are mixed, 2 if all non-empty children are fully selected, and 0
   // otherwise.
   public int getSelectionType (int iStart, int iEnd) {

      // The result is 1 as soon as a full child and an unselected child have both been seen, so
      // the loop can end early.
      Object objArray [] = _vMLItems.toArray();
      boolean bFull = false;
      boolean bNone = false;
      for (int i = 0; i < objArray.length; i++) {
         AbstractMLItem objItem = (AbstractMLItem)objArray [i];
         if (objItem instanceof MLNone)
            continue;
         switch (objItem.getSelectionType(iStart, iEnd)) {
            case 2:
               bFull = true;
               if (bNone)
                  return 1;
               break;
            case 1:
               return 1;
            case 0:
               bNone = true;
               if (bFull)
                  return 1;
               break;
         }
      }
      // Children that are all MLNone, or an empty list, give 0.
      if (bFull)
         return 2;
      else
         return 0;
   }

   // Removes the selected range of elements and returns their MathML, or
   // null if nothing was removed. Fully selected children are taken out of
   // the list if this item is unlimited in size, and replaced by empty MLText
   // items otherwise. Partially selected children remove the range
   // themselves. More than one removed fragment is wrapped in an mrow.
   public String remove (int iStart, int iEnd) {

      StringBuffer sb = new StringBuffer ();
      String sFragment = null;
      // A clone is iterated, so the replacements made below leave the loop's positions unchanged.
      Object objArray [] = ((Vector)_vMLItems.clone()).toArray ();
      Vector vRemoveItems = null;
      int iCount = 0;
      // In unlimited items the fully selected children are removed after the loop, and the list is
      // refilled with empty text if it would become empty.
      boolean bGreyer = _iSize == UNLIMITED_SIZE;
      for (int i = 0; i < objArray.length; i++) {
         AbstractMLItem objItem = (AbstractMLItem)objArray [i];
         switch (objItem.getSelectionType(iStart, iEnd)) {
            case 0:
               break;
            case 1:

               // Let the child remove the part of the range inside it.
               sFragment = ((AbstractMLItem)objArray[i]).remove(iStart, iEnd);
               if (sFragment != null) {
                  sb.append (sFragment);
                  sb.append (" ");
                  iCount++;
               }
               break;
            case 2:
               if (bGreyer) {
                  if (vRemoveItems == null)
                     vRemoveItems = new Vector (2);
                  vRemoveItems.add (objItem);
               } else {
                  // Limited items keep their child count, so the removed child is replaced by an
                  // empty text in the same place.
                  if (!(objItem instanceof MLNone)) {
                     _vMLItems.removeElementAt (i);
                     _vMLItems.insertElementAt (createMText(), i);
                  }
               }
               sb.append (objItem.getText());
               sb.append (" ");
               iCount++;
               break;
         }
      }

      // Remove (if appropriate) the elements in the list marked for deletion.
      // If it removed the last element, replace this empty array with an
      // MLText with empty text.
      if (vRemoveItems != null) {
         // Neither _iIndices nor the slots are recomputed here, so they still reflect the list as
         // it was before the removal.
         _vMLItems.removeAll (vRemoveItems);
         if (_vMLItems.isEmpty()) {
            _vMLItems.add (createMText());
         }
      }
      if (sb.length() == 0)
         return null;
      // Several removed fragments are wrapped in a row so that the returned MathML is a single
      // element.
      if (iCount > 1) {
         sb.insert (0, "<mrow> ");
         sb.append ("</mrow>");
      }

      return sb.toString();
   }

   // Creates an empty MLText mathML element that serves as a filler for blank
   // spaces in the list.
   public MLText createMText () {
      MLText mltNew = new MLText ();
      mltNew.initialize ("", this);
      return mltNew;
   }

   // Gets the number of cursor positions inside this item.
   public int getNumCursorPositions () {
      return _iLength;
   }

   ////////////////////////////////////////////////////////////////////////
   //  The following methods of this handler contain default
   //  implementations of MathML navigation methods on the item.
   ////////////////////////////////////////////////////////////////////////

   // Returns the start index of the line at the given index in the handler.
   public int getIndexOfLineStart (int iIndex) {

      // Don't check if index is out of range, just check the elements
      // recursively and return the start index.
      int iParentIndex = _parent == null? 0 : _parent.getIndexOfChild(this);
      Object objArray [] = _vMLItems.toArray();
      AbstractMLItem objItem = null;
      for (int i = 0; i < objArray.length; i++) {
         objItem = (AbstractMLItem)objArray [i];
         if (iIndex >= iParentIndex+_iIndices [i] && 
            iIndex < iParentIndex+_iIndices [i]+objItem.getNumCursorPositions()) {
            return objItem.getIndexOfLineStart(iIndex); 
         }
      }
      return iParentIndex;
   }

   // Returns the end of the line at the given index in the handler.
   public int getIndexOfLineEnd (int iIndex) {

      // Don't check if index is out of range, just check the elements
      // recursively and return the end index.
      int iParentIndex = _parent == null? 0 : _parent.getIndexOfChild(this);
      Object objArray [] = _vMLItems.toArray();
      AbstractMLItem objItem = null;
      for (int i = 0; i < objArray.length; i++) {
         objItem = (AbstractMLItem)objArray [i];
         if (iIndex >= iParentIndex+_iIndices [i] && 
            iIndex < iParentIndex+_iIndices [i]+objItem.getNumCursorPositions()) {
            return objItem.getIndexOfLineEnd(iIndex);
         }
      }
      return iParentIndex;
   }

   // Returns the index that will be jumped to if a right-arrow is pressed. The
   // child at the given index is asked first; if it does not move the index,
   // the next cursor position is returned.
   public int getIndexOfNextElement (int iIndex) {

      // Just get the item at the given index and call it recursively...
      int iNewIndex = iIndex;
      int iParentIndex = _parent == null? 0 : _parent.getIndexOfChild(this);
      Object objArray [] = _vMLItems.toArray();
      AbstractMLItem objItem = null;
      for (int i = 0; i < objArray.length; i++) {
         objItem = (AbstractMLItem)objArray [i];
         if (iIndex >= iParentIndex+_iIndices [i] && 
            iIndex < iParentIndex+_iIndices [i]+objItem.getNumCursorPositions()) {
            iNewIndex = objItem.getIndexOfNextElement(iIndex);
            break;
         }
      }
      // If the child did not move, the cursor steps one position forward and may reach the end of
      // this item.
      if (iNewIndex == iIndex && iNewIndex < iParentIndex + getNumCursorPositions())
         iNewIndex++;
      return iNewIndex;
   }

   // Returns the index that will be jumped to if a left-arrow is pressed. The
   // child at the given index is asked first; if it does not move the index,
   // the previous cursor position is returned.
   public int getIndexOfPrevElement (int iIndex) {

      // Just get the item at the given index and call it recursively...
      int iNewIndex = iIndex;
      int iParentIndex = _parent == null? 0 : _parent.getIndexOfChild(this);
      Object objArray [] = _vMLItems.toArray();
      AbstractMLItem objItem = null;
      for (int i = 0; i < objArray.length; i++) {
         objItem = (AbstractMLItem)objArray [i];
         if (iIndex >= iParentIndex+_iIndices [i] &&
            iIndex < iParentIndex+_iIndices [i]+objItem.getNumCursorPositions()) {
            iNewIndex = objItem.getIndexOfPrevElement(iIndex);
            break;
         }
      }
      // The lower limit is the absolute 0, not this item's start index.
      if (iNewIndex == iIndex && iNewIndex > 0)
         iNewIndex--;
      return iNewIndex;
   }

   // Gets the text position of the line that is above the given position in
   // the mathml text. If no child contains the position, the start index of
   // this item is returned.
   public int getIndexOfLineAbove (int iIndex, double dXColPos) {

      // Just get the item at the given index and call it recursively...
      int iParentIndex = _parent == null? 0 : _parent.getIndexOfChild(this);
      Object objArray [] = _vMLItems.toArray();
      AbstractMLItem objItem = null;
      for (int i = 0; i < objArray.length; i++) {
         objItem = (AbstractMLItem)objArray [i];
         if (iIndex >= iParentIndex+_iIndices [i] && 
            iIndex < iParentIndex+_iIndices [i]+objItem.getNumCursorPositions()) {
            return objItem.getIndexOfLineAbove(iIndex, dXColPos);
         }
      }
      return iParentIndex;
   }

   // Gets the text position of the line that is below the given position in
   // the mathml text. If no child contains the position, the start index of
   // this item is returned.
   public int getIndexOfLineBelow (int iIndex, double dXColPos) {

      // Just get the item at the given index and call it recursively...
      int iParentIndex = _parent == null? 0 : _parent.getIndexOfChild(this);
      Object objArray [] = _vMLItems.toArray();
      AbstractMLItem objItem = null;
      for (int i = 0; i < objArray.length; i++) {
         objItem = (AbstractMLItem)objArray [i];
         if (iIndex >= iParentIndex+_iIndices [i] && 
            iIndex < iParentIndex+_iIndices [i]+objItem.getNumCursorPositions()) {
            return objItem.getIndexOfLineBelow(iIndex, dXColPos);
         }
      }
      return iParentIndex;
   }

   // Returns the drawing location of the text position with respect to this
   // MathML string.  The position can be one past the end of the string.  If
   // iPos is out of range, this method will return null.
   public Rectangle2D.Double getBoundsOfTextPos (int iPos) {

      // Get the item at the given cursor position and ask the child to
      // compute the value.
      int iParentIndex = _parent == null? 0 : _parent.getIndexOfChild(this);
      Object objArray [] = _vMLItems.toArray();
      AbstractMLItem objItem = null;
      for (int i = 0; i < objArray.length; i++) {
         if (iPos < iParentIndex + _iIndices [i])
            continue;
         objItem = (AbstractMLItem)objArray [i];
         // The comparison includes the end, so a position just after a child still belongs to that
         // child, and earlier children take priority.
         if (iPos <= iParentIndex + _iIndices [i] + objItem.getNumCursorPositions())
            return objItem.getBoundsOfTextPos(iPos);
      }
      return null;
   }


   // Returns the index into the mathml string with respect to the point in
   // coordinates local to this mathml list, or -1 if there is no item.
   public int getIndexAtPoint (Point2D pt) {

      // Look at the actual mathml items to see if the points are inside of any
      // of them.  If yes, then ask that item for the point.  If no, then if it
      // is the case that the point is a neighbor to one of the cursor
      // locations, return that location.  If it false as well, return the
      // closest item to the point.
      Object objArray [] = _vMLItems.toArray ();
      AbstractMLItem objItem = null;
      AbstractMLItem objClosestItem = null;
      int iParentIndex = _parent == null? 0 : _parent.getIndexOfChild(this);
      int iIndex = -1;
      Rectangle2D.Double objBounds = null;
      double dDist = 0.0f;
      // This is a large starting distance, so the first child that is measured always becomes the
      // closest.
      double dDistClosest = 9999999.0;
      for (int i = 0; i < objArray.length; i++) {
         objItem = (AbstractMLItem)objArray [i];

         // Don't ask for these items since their dimensions are not real.
         if (objItem instanceof MLNone)
            continue;

         // If the point is inside of this particular mathml item, ask the
         // child for the index at the point first.
         objBounds = objItem.getBounds2D ();
         // The child location is absolute, so the test is only meaningful when pt is in the same
         // absolute space.
         Point2D.Double ptChild = getLocationOfChild(objItem);
         objBounds.x = ptChild.x;
         objBounds.y = ptChild.y;
         if (objBounds.contains(pt)) {
            iIndex = objItem.getIndexAtPoint(pt);
            if (iIndex > -1)
               return iIndex;
            objClosestItem = objItem;
            // If the containing child returns no index, the search stops and that child is used
            // for the fallback.
            break;
         }

         // The point is outside of this particular mathml item, so compute
         // the distance between the point and the the closest side of the
         // bounding rectangle and obtain the minimum.
         dDist = 0.0f;
         if (pt.getX() < objBounds.x)
            dDist += Math.pow (objBounds.x-pt.getX(), 2);
         else if (pt.getX() > objBounds.x+objBounds.width)
            dDist += Math.pow (pt.getX()-(objBounds.x+objBounds.width), 2);
         if (pt.getY() < objBounds.y)
            dDist += Math.pow(objBounds.y-pt.getY(), 2);
         else if (pt.getY() > objBounds.y+objBounds.height)
            dDist += Math.pow(pt.getY()-(objBounds.y+objBounds.height), 2);
         dDist = Math.sqrt(dDist);
         if (dDist < dDistClosest) {
            dDistClosest = dDist;
            objClosestItem = objItem;
         }
      }

      // Check to see the location of the point with respect to any of the
      // special cursor locations, and use one of them if it contains the point
      // or is closer than the closest item.
      Object saObjs [] = vSpecialCursorLocations.toArray();
      SpecialCursorLocation scl = null;
      int iPos = -1;
      for (int i = 0; i < saObjs.length; i++) {
         scl = (SpecialCursorLocation)saObjs [i];
         if (scl.mlAfter == null && scl.mlBefore == null)
            continue;
         Rectangle2D.Double rcThis = null;
         if (scl.mlAfter != null) {
            if (_iSize == UNLIMITED_SIZE) {
               rcThis = getBounds2D();
               rcThis.width = 1.0;
            } else {
               rcThis = (Rectangle2D.Double)scl.mlAfter.getBounds2D();
               rcThis.y += _ptLocations [scl.mlAfterIndex].y;
               rcThis.width = 1.0;
            }
            // Slots are thin strips one pixel wide, beside their child, and they win whenever they
            // are nearer than any child.
            rcThis.x = _ptLocations [scl.mlAfterIndex].x - 1;
         } else {
            if (_iSize == UNLIMITED_SIZE) {
               rcThis = getBounds2D();
               rcThis.x += rcThis.width;
               rcThis.width = 1.0;
            } else {
               rcThis = (Rectangle2D.Double)scl.mlBefore.getBounds2D();
               rcThis.x += rcThis.width + _ptLocations [scl.mlBeforeIndex].x + 1;
               rcThis.y += _ptLocations [scl.mlBeforeIndex].y;
               rcThis.width = 1.0;
            }
         }
         if (rcThis != null) {
            if (rcThis.contains(pt)) {
               iPos = scl.iIndex;
               break;
            }
            dDist = 0.0f;
            if (pt.getX() < rcThis.x)
               dDist += Math.pow(rcThis.x-pt.getX(), 2);
            else if (pt.getX() > rcThis.x+rcThis.width)
               dDist += Math.pow(pt.getX()-(rcThis.x+rcThis.width), 2);
            if (pt.getY() < rcThis.y)
               dDist += Math.pow(rcThis.y-pt.getY(), 2);
            else if (pt.getY() > rcThis.y+rcThis.height)
               dDist += Math.pow(pt.getY()-(rcThis.y+rcThis.height), 2);
            dDist = Math.sqrt(dDist);
            if (dDist < dDistClosest) {
               dDistClosest = dDist;
               iPos = scl.iIndex;
            }
         }
      }
      if (iPos != -1)
         return iParentIndex + iPos;

      // No special cursor location closer, so just ask the closest child to
      // find the index of this location.
      if (objClosestItem == null)
         return -1;
      iIndex = objClosestItem.getIndexAtPoint(pt);
      if (iIndex > -1)
         return iIndex;

      // The child gave no index. Just return either the start or end of this
      // item for the current location.
      Point2D.Double ptChild = getLocationOfChild(objItem);
      if (pt.getX() < ptChild.x)
         return iParentIndex;
      // A point to the right goes to this item's last cursor position.
      return iParentIndex + getNumCursorPositions() - 1;
   }

   // This method returns the location of the cursor at the given text
   // position, as computed by the child that contains the position, or null
   // if no child contains it.
   public Point getCursorBoundsAt (int iPos) {

      // Check the location of the item and get the object and location, then
      // get the coordinate from the item.
      int iParentIndex = _parent == null? 0 : _parent.getIndexOfChild(this);
      Object objArray [] = _vMLItems.toArray();
      AbstractMLItem objItem = null;
      for (int i = 0; i < objArray.length; i++) {
         if (iPos < iParentIndex + _iIndices [i])
            continue;
         objItem = (AbstractMLItem)objArray [i];
         // As in getBoundsOfTextPos, the end position counts as part of the child and the first
         // match is used.
         if (iPos <= iParentIndex + _iIndices [i] + objItem.getNumCursorPositions())
            return objItem.getCursorBoundsAt(iPos);
      }

      return null;
   }

   // Gets the selected text within a mathml string. The return value is a
   // region of text in MathML that is relative to this handler and corresponds
   // to the region that is shaded between the start and end cursor positions.
   // If no text is within this range, a null value is returned.
   public String getSelectedText () {

      // No selection, so just return null.
      if (_iSelStart == -1 || _iSelEnd == -1)
         return null;

      // Collect the MathML of fully selected children and the selected text
      // of partially selected children.
      StringBuffer sb = new StringBuffer ();
      String sMathData = null;
      Object objArray [] = _vMLItems.toArray();
      AbstractMLItem objItem = null;
      int iCount = 0;
      for (int i = 0; i < objArray.length; i++) {
         objItem = (AbstractMLItem)objArray [i];
         switch (objItem.getSelectionType(_iSelStart, _iSelEnd)) {
            case 2:
               sb.append (objItem.getText());
               sb.append (" ");
               iCount++;
               break;
            case 1:
               sMathData = ((AbstractMLItem)objArray[i]).getSelectedText();
               if (sMathData != null) {
                  sb.append (sMathData);
                  sb.append (" ");
                  iCount++;
               }
               break;
            case 0:
               break;
         }
      }

      // Return the appropriate result.
      if (sb.length() == 0)
         return null;
      // Several fragments are wrapped in one mrow, the same way remove does.
      if (iCount > 1) {
         sb.insert (0, "<mrow> ");
         sb.append ("</mrow>");
      }
      return sb.toString();
   }
}
