/*
 * Lays out a string into lines and style runs using Java2D text layouts, and draws it with a
 * selection highlight and a caret. It also maps between text positions, caret boxes, word and line
 * boundaries and points for an editor. Positions passed in and returned are absolute: the parent's
 * getIndexOfChild result is added to indices local to _sText, and style ranges in _vStyles are
 * absolute too. initialize stores the text and parent, and layoutItem takes the styles and runs
 * computeTextInfo, which rebuilds _vLineInfos and _txtBnds and then runs computeHighlights and
 * computeAlignmentPos. add and remove change the text and shift style ranges, but the layout stays
 * as it was until layoutItem runs again.
 */
package nlk.util.nodeTextHandlers;

import core.util.SysUtils;
import core.util.graphics.CoreGraphicsUtils;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.Shape;
import java.awt.font.FontRenderContext;
import java.awt.font.LineBreakMeasurer;
import java.awt.font.TextAttribute;
import java.awt.font.TextLayout;
import java.awt.geom.AffineTransform;
import java.awt.geom.Area;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.text.AttributedCharacterIterator;
import java.text.AttributedString;
import java.text.CharacterIterator;
import java.util.HashMap;
import java.util.Map;
import java.util.Vector;

import nlk.base.ExtColor;
import nlk.base.GraphicalNode;
import nlk.base.LocalStyleInfo;

/**
 * A leaf DrawHandler: getIndexOfChild always answers -1 and getLocationOfChild null, so all
 * position maths uses this handler's own offset within its parent.
 */
public class TextDrawHandler implements DrawHandler
{
    /**
     * Supplies the index offset and the drawing location of this text; null gives offset 0 and
     * origin (0,0) in the conversions below.
     */
    protected DrawHandler _parent = null;
    protected boolean _bDrawAsTextEdit = false;
    protected boolean _bDrawCursor     = false;
    /**
     * Stored as given apart from the upper clamp in setCursorPos; drawCursor subtracts the parent
     * offset before looking it up.
     */
    protected int     _iCursorPos      = 0;
    /**
     * Absolute selection bounds, with -1 meaning no selection; setSelection stores them ordered so
     * start is not above end.
     */
    protected int     _iSelStart       = -1;
    protected int     _iSelEnd         = -1;
    /**
     * One TextLineInfo per laid-out line, top to bottom, replaced wholesale by computeTextInfo.
     */
    protected Vector  _vLineInfos      = new Vector(3);
    /**
     * computeAlignmentPos reads 1 as centre and 3 as right; 2 and any other value give left
     * alignment.
     */
    protected int     _iHorAlign       = 2;        // left
    protected String  _sText           = "";
    /**
     * LocalStyleInfo ranges over absolute indices with exclusive ends; -99 marks a range that
     * applies to the whole text. layoutItem replaces this reference with the caller's vector.
     */
    protected Vector  _vStyles         = new Vector(2);
    /**
     * Union of all run boxes from the last layout, in text coordinates before alignment;
     * getBounds2D hands out copies.
     */
    protected Rectangle2D.Double _txtBnds = new Rectangle2D.Double();

    /**
     * Ends a line like '\n' but marks the next line as a continuation, so override leading rather
     * than blank-line height sets the spacing.
     */
    public static final char   SOFT_EOLN   = 11;       // soft line break (vertical tab)
    public static final char   EOLN        = '\n';

    /**
     * The only separator the word-movement methods test with indexOf; newlines and every other
     * character count as word characters unless checked separately.
     */
    public static final String WHITE_SPACE = " ";
    /**
     * cleanUpString expands each tab to these four spaces, so inserting one tab adds four
     * characters.
     */
    public static final String TAB      = "    ";

    /**
     * Identity transform with antialiasing and fractional metrics, shared by all instances, so
     * every layout and line break is measured in unscaled units.
     */
    private static FontRenderContext _fontContext = new FontRenderContext(new AffineTransform(), true, true);

    //
    // DrawHandler Interface Implementation
    //
    public DrawHandler getNewInstance(){ return new TextDrawHandler(); }

    public boolean canHandleText(String sText){ return true; }
    public String  getText(){ return _sText; }
    /**
     * Converts the absolute selection to local indices and clips it to the text. Example: offset
     * 10, text length 5 and selection 8..12 give local -2..2, clipped to 0..2, the first two
     * characters. No selection, or a selection wholly before or after the text, gives null.
     */
    public String  getSelectedText()
    {
        if(_iSelStart == -1) return null;

        int iOffset = _parent==null?0:_parent.getIndexOfChild(this);
        int iSelStart = _iSelStart - iOffset;
        int iSelEnd   = _iSelEnd- iOffset;

        int iLen = _sText.length();
        if(iSelStart > iLen || iSelEnd <= 0) return null;
        if(iSelStart < 0) iSelStart = 0;
        if(iSelEnd > iLen) iSelEnd = iLen;

        return _sText.substring(iSelStart, iSelEnd);
    }
    public String  toString(){ return getText(); }

    public Rectangle2D.Double getBounds2D(){ return (Rectangle2D.Double)_txtBnds.clone(); }

    public void draw(Graphics2D g2d)
    {
        // Snapshot arrays of lines and runs; both passes translate to the line origin and then to
        // the run origin, and undo each translation afterwards.
        Object[] o1 = _vLineInfos.toArray();
        Object[] o2 = null;
        TextLineInfo tli;
        TextRunInfo tri;
        // ********************************************************************
        // ****************************************************** highlight ***
        Color cText = g2d.getColor();
        // Highlights are painted only in text-edit mode and before the text, so glyphs stay on
        // top; txtHighlight is in line coordinates, hence the translation.
        if(_bDrawAsTextEdit)
        {
            g2d.setColor(CoreGraphicsUtils.SELECTION_COLOR);
            for(int i = 0; i < o1.length; i++)
            {
                tli = (TextLineInfo) o1[i];
                if(tli.txtHighlight != null)
                {
                    g2d.translate(tli.x, tli.y);
                    g2d.fill(tli.txtHighlight);
                    g2d.translate(-tli.x, -tli.y);
                }
            }
        }
        // ********************************************************************
        // ********************************************************** text ***
        g2d.setColor(cText);
        // The colour captured before the highlight pass is the default for runs without their own
        // foreground.
        for(int i = 0; i < o1.length; i++)
        {
            tli = (TextLineInfo) o1[i];
            o2 = tli.vRunInfos.toArray();
            g2d.translate(tli.x, tli.y);
            for(int j = 0; j < o2.length; j++)
            {
                tri = (TextRunInfo) o2[j];
                // Whitespace-only runs draw nothing; their layout contains a placeholder
                // underscore that must not appear.
                if(tri.bEmpty) continue;
                // A transparent ExtColor hides the run, while its bounds still take part in layout
                // and hit testing.
                if((tri.txtColor != null) && (tri.txtColor.isTransparent())) continue;

                g2d.translate(tri.x, tri.y);
                if(tri.txtColor != null) g2d.setColor(tri.txtColor);
                // With the static flag set, the run's precomputed outline is filled; otherwise the
                // drawing layout renders itself at the run origin.
                if(_bDrawAsShape)
                    g2d.fill(tri.txtShape);
                else
                    tri.tl.draw(g2d, 0, 0);
                g2d.translate(-tri.x, -tri.y);
            }
            g2d.translate(-tli.x, -tli.y);
        }
    }

    protected boolean _bDrawnAsScript = false;
    /**
     * isDrawnAsScript also turns true when the parent reports it, and computeTextInfo then lays
     * out with reduced SIZE styles.
     */
    public void setDrawAsScript(boolean bUnderNoClipModalScript){ _bDrawnAsScript = bUnderNoClipModalScript; }
    public boolean isDrawnAsScript()
    {
        return _bDrawnAsScript ||
               ((_parent != null) && (_parent.isDrawnAsScript()));
    }

    public boolean isEditable(){ return true; }

    public void drawCursor(Graphics2D g2d)
    {
        if(!(_bDrawAsTextEdit&&_bDrawCursor)) return;

        // The cursor needs both edit mode and the cursor flag; its position is made local, and a
        // position before this text draws nothing.
        int iCursorPos = _iCursorPos;

        int iOffset = 0;
        if(_parent != null)
        {
            iOffset   = _parent.getIndexOfChild(this);
            iCursorPos -= _parent.getIndexOfChild(this);
            if(iCursorPos < 0) return;
        }

        TextRunInfo   tri  = null;
        TextLineInfo  tli  = null;
        Object[] o1 = null;
        Object[] o2 = null;

        o1 = _vLineInfos.toArray();
        // Lines are scanned from the last one and runs left to right, with both ends inclusive. A
        // position shared by a wrapped line's end and the next line's start is therefore drawn on
        // the later line.
        for(int i = o1.length - 1; i >= 0; i--)
        {
            tli = (TextLineInfo)o1[i];
            o2 = tli.vRunInfos.toArray();
            for(int j = 0; j < o2.length; j++)
            {
                tri = (TextRunInfo) o2[j];
                if((iCursorPos >= tri.sIndex )&& (iCursorPos <= (tri.sIndex + tri.sLen)))
                {
                    g2d.translate(tli.x, tli.y); // translate to the line.
                    g2d.translate(tri.x, tri.y); // translate to the run.
                    // getCaretShapes on the posture-free layout yields a strong caret and, at a
                    // direction boundary in mixed-direction text, a weak one drawn in red.
                    Shape[] sCursor = tri.tl_NI.getCaretShapes(iCursorPos - tri.sIndex);

                    g2d.setColor(Color.darkGray);
                    g2d.draw(sCursor[0]);
                    if(sCursor[1] != null)
                    {
                        g2d.setColor(Color.red);
                        g2d.draw(sCursor[1]);
                    }

                    g2d.translate(-tri.x, -tri.y); // translate back from the run.
                    g2d.translate(-tli.x, -tli.y); // translate back from the line.
                    return;
                }
            }
        }
    }

    /**
     * Swaps reversed endpoints, then recomputes only the highlight rectangles from the current
     * layout; nothing is laid out again.
     */
    public void setSelection(int iSelectionStart, int iSelectionEnd)
    {
        if(iSelectionStart < iSelectionEnd)
          { _iSelStart = iSelectionStart; _iSelEnd = iSelectionEnd; }
        else
          { _iSelStart = iSelectionEnd;   _iSelEnd = iSelectionStart; }
        computeHighlights();
    }

    /**
     * Only the line x offsets change; line breaking is untouched.
     */
    public void setHorizontalAlignment(int iAlignment)
    {
        _iHorAlign = iAlignment;
        computeAlignmentPos();
    }

    public boolean initialize(Object oText, DrawHandler dhParent)
    {
        // Stores the object's string form and the parent. Nothing is laid out until layoutItem
        // runs, so the line list stays empty before that.
        if((oText == null)||((_sText = (String) oText.toString())==null)) return false;
        _parent = dhParent;
        return true;
    }

    public Vector getStyles(){ return _vStyles; }

    /**
     * Keeps the given vector itself and removes from its front the entries for maximum width,
     * leading and blank-line height, storing their Float values in fields. Only a consecutive run
     * of them at the front is consumed, so such an entry after an ordinary style stays in the
     * list. Any value that is not a Float fails with ClassCastException.
     */
    public void layoutItem(Vector vStyles)
    {
        _vStyles = vStyles;
        if(_vStyles != null && _vStyles.size()>0)
        {
            LocalStyleInfo lsi = (LocalStyleInfo) _vStyles.firstElement();
            while(lsi != null &&
                    (lsi._attrib==ExtraTextAttributes.MAX_WIDTH ||
                    lsi._attrib==ExtraTextAttributes.FONT_LEADING||
                    lsi._attrib==ExtraTextAttributes.PARAGRAPH_BLANKLINE_HEIGHT))
            {
                _vStyles.remove(0); // each time remove the first
                if (lsi._attrib == ExtraTextAttributes.MAX_WIDTH)
                {
                    _fMaxWidth = ((Float)lsi._value).floatValue();
                }
                else if (lsi._attrib==ExtraTextAttributes.FONT_LEADING)
                {
                    _dOverrideLeading = ((Float)lsi._value).floatValue();
                }
                else if (lsi._attrib == ExtraTextAttributes.PARAGRAPH_BLANKLINE_HEIGHT)
                {
                    _dBlankLineHeight=((Float)lsi._value).floatValue();
                }
                lsi = _vStyles.isEmpty() ? null : (LocalStyleInfo) _vStyles.firstElement();
            }
        }
        // Runs after the settings are read, so the new width and spacing take part in this layout.
        computeTextInfo();
    }    

    /**
     * No lines give 0, and a single line gives its baseline tli.y, which is the line top plus its
     * ascent; more lines give half the bounds height plus a fixed 8.
     */
    public double getBaseline(){
        if (_vLineInfos == null || _vLineInfos.isEmpty()) {
            return 0;
        }
        if (_vLineInfos.size() > 1) {
            return (_txtBnds.height / 2) + 8;
        }
        return ((TextLineInfo) _vLineInfos.elementAt(0)).y;
    }
    /**
     * The part of the bounds height below that baseline.
     */
    public double getDecent(){
        return _txtBnds.height - this.getBaseline();
    }

    public void setDrawAsTextEdit(boolean bTextEdit){ _bDrawAsTextEdit = bTextEdit; }

    public void setDrawCursor(boolean bDrawCursor){ _bDrawCursor = bDrawCursor; }

    public void setCursorPos(int iCursorPos)
    {
        // Clamps only from above, to the text length, since getNumCursorPositions is one more than
        // it; "abc" allows at most 3, and negatives are stored unchanged.
        if(iCursorPos >= getNumCursorPositions()) iCursorPos = getNumCursorPositions()-1;
        _iCursorPos = iCursorPos;
    }
    public int  getCursorPos(){ return _iCursorPos; }

    /**
     * Inserts a string into the contained text.
     *
     * @param sAdd the string to insert.
     * @param iStartReplace is the location in the text string to insert at.
     * @param bOverWrite if false the character at the insertion point is replaced, if true the text is only inserted.
     * @return int[] containing the new cursor position, the insertion offset and the length of the added string,
     *               or null if the location lies outside of this text.
     */
    public int[] add(String sAdd, int iStartReplace, boolean bOverWrite)
    {
        // Local insertion offset; an offset equal to the length appends, and anything outside
        // returns null with the text unchanged.
        int iOffset = iStartReplace - ((_parent == null) ? 0 : _parent.getIndexOfChild(this));

        if(iOffset < 0 || iOffset > _sText.length())
          return null;

        int[] iSized = new int[3]; // new Cursor Pos, insertion offset, added length
        // Tabs and line endings are normalised before any length is taken, so all three result
        // values count cleaned characters.
        String sWorkAdd = cleanUpString(sAdd);
        iSized[0] = iOffset + sWorkAdd.length();
        iSized[1] = iOffset;
        iSized[2] = sWorkAdd.length();

        StringBuffer sBuf = new StringBuffer(_sText);
        // The returned cursor and length are computed after tab expansion and line-ending
        // cleanup, so they match the number of characters inserted.

        if(!bOverWrite && iOffset < _sText.length())
        {
            // In the replace path the character at the offset is removed first. The cursor value
            // and the added length each drop by one, so the third entry is the net growth of the
            // text. At the end of the text there is nothing to replace, and plain insertion
            // happens.
            sBuf.deleteCharAt(iOffset);
            iSized[0]--;
            iSized[2]--;

            // shift all styles from iStartReplace to the remove of the text...
            // but we are not adding back just take one away
            shrinkStyles(_vStyles, iStartReplace, iStartReplace+1);

        }
        sBuf.insert(iOffset, sWorkAdd);
        // Styles move by the inserted length in absolute indices; expandStyles decides which
        // ranges grow and which shift.
        expandStyles(_vStyles, iStartReplace, iStartReplace + sWorkAdd.length());

        // Only the text and styles change here; lines, bounds and highlights still describe the
        // old text until layoutItem lays it out again.
        _sText = sBuf.toString();

        return iSized;
    }

    // returns the removed String...
    public String remove(int iSelStart, int iSelEnd)
    {
        int iOffset = _parent==null?0:_parent.getIndexOfChild(this);

        int iLen = _sText.length();

        // Returns null when the absolute range misses this text; otherwise the ends are clipped to
        // local indices. Example: offset 10, length 5 and removal 8..12 clip to local 0..2 and
        // delete the first two characters.
        if(iSelEnd < iOffset || iSelStart >= iOffset + iLen)
          return null;
        if(iSelStart <= iOffset)
          iSelStart = 0;
        else
          iSelStart = iSelStart - iOffset;
        if(iSelEnd > iOffset + iLen)
            iSelEnd = iLen;
        else
            iSelEnd = iSelEnd - iOffset;

        // An empty clipped range changes nothing and returns null.
        if(iSelStart == iSelEnd) return null;

        String sRemoved = _sText.substring(iSelStart, iSelEnd);
        StringBuffer sBuf = new StringBuffer(_sText);
        sBuf.delete(iSelStart, iSelEnd);

        // Style ranges are absolute, so the local range is shifted back by the offset before
        // shrinking.
        shrinkStyles(_vStyles, iOffset + iSelStart, iOffset + iSelEnd);

        _sText = sBuf.toString();

        return sRemoved;
    }

    /**
     * Adjusts absolute style ranges after the characters iRemSrt..iRemEnd were removed, and
     * returns how many ranges were dropped or resized; shifted ranges are not counted. It iterates
     * a snapshot array, so dropping elements from the vector leaves the loop intact. The examples
     * below remove 5..8, a delta of 3.
     */
    protected int shrinkStyles(Vector vStyles, int iRemSrt, int iRemEnd)
    {
        // Only deals with remove...
        Object[] o = vStyles.toArray();
        int iShiftDelta = iRemEnd - iRemSrt;
        LocalStyleInfo lsi = null;

        int iNumShrinks = 0;

        for(int i = 0; i < o.length; i++)
        {
            lsi = (LocalStyleInfo) o[i];
            // -99 marks a style that applies to the whole text
            if(lsi._startIndex == -99 || lsi._endIndex == -99)
              continue;

            // A range ending at or before the removal start, such as 0..5, is untouched.
            if(lsi._endIndex <= iRemSrt)
              continue;

            if((iRemSrt <= lsi._startIndex) && (lsi._endIndex <= iRemEnd))
            {  // remove Style Range, Remove StyleInfo...
               // A range inside the removed span, such as 6..7 or 5..8, is dropped.
               vStyles.removeElement(lsi);
               iNumShrinks++;
            }
            else if(iRemEnd <= lsi._startIndex)
            { // afterwards, check this against iRemEnd and shift the StyleInfo..
                // A range starting at or after the removal end, such as 9..12, moves left to 6..9.
                lsi._startIndex-=iShiftDelta;
                lsi._endIndex-=iShiftDelta;
            }
            else if(iRemSrt < lsi._startIndex)
            {
                // A range starting inside the removal and ending after it, such as 6..10, becomes
                // 5..7.
                lsi._endIndex-= iShiftDelta;
                lsi._startIndex = iRemSrt;
                iNumShrinks++;
            }
            else if(iRemEnd >= lsi._endIndex)
            {
                // A range starting before the removal and ending inside it, such as 2..7, is cut
                // to 2..5.
                lsi._endIndex = iRemSrt;
                iNumShrinks++;
            }
            else
            {
                // A range spanning the removal, such as 2..10, or starting exactly at its start,
                // such as 5..10, keeps its start and loses 3 from its end, giving 2..7 or 5..7.
                lsi._endIndex-= iShiftDelta;
                iNumShrinks++;
            }
        }
        return iNumShrinks;
    }


    /**
     * Adjusts absolute style ranges after an insertion at iInsStart..iInsEnd, and returns how many
     * were shifted or extended. Example, inserting 3 characters at 5: a range 5..8 moves to 8..11,
     * so text typed at a range's start does not take its style, while 2..5 grows to 2..8, so text
     * typed at its end does.
     */
    protected int expandStyles(Vector vStyles, int iInsStart, int iInsEnd)
    {
            Object[] o = vStyles.toArray();
            int iShiftDelta = iInsEnd - iInsStart;
            LocalStyleInfo lsi = null;

            int iNumShrinks = 0;

            for (int i = 0; i < o.length; i++) {
                lsi = (LocalStyleInfo) o[i];
                if (lsi._startIndex >= iInsStart ) {
                    // whole styleInfo range is above the insertion start...
                    lsi._startIndex += iShiftDelta;
                    lsi._endIndex += iShiftDelta;
                    iNumShrinks ++;
                    continue;
                } else if (lsi._endIndex >= iInsStart) {
                    // insertion starts in the middle of style info...
                    lsi._endIndex+=iShiftDelta;
                    iNumShrinks ++;
                } else {
                    // Ranges ending before the insertion point stay unchanged, and so do
                    // whole-text -99 markers when the insertion point is not negative.
                    continue;
                }
            }
            return iNumShrinks;
    }

    /**
     * One caret position before each character, plus one after the last.
     */
    public int getNumCursorPositions() {
        return _sText.length()+1;
    }
    public int getIndexOfLineStart(int iFrom) {
        // this computation should be relative to the parent
        int iOffset = _parent==null?0:_parent.getIndexOfChild(this);

        // Positions at or before this text's start come back unchanged, and positions past its end
        // are clamped to the end.
        if(iFrom <= iOffset)
          return iFrom;

        int iLen = _sText.length();
        if(iFrom >= iOffset + iLen)
          iFrom = iOffset + iLen;

        TextLineInfo tli = null;
        TextRunInfo tri = null;
        // Finds the run containing the local position, ends inclusive, scanning the last line
        // first so a wrap boundary counts as the start of the following line. It returns the
        // absolute start index of the first matching run; with no lines it returns the text start.
        for(int i = _vLineInfos.size() - 1; i >= 0; i--)
        {
            tli = (TextLineInfo)_vLineInfos.elementAt(i);
            for(int j = 0; j < tli.vRunInfos.size(); j++)
            {
                tri = (TextRunInfo) tli.vRunInfos.elementAt(j);
                if(tri.sIndex > iFrom - iOffset || tri.sIndex + tri.sLen < iFrom - iOffset)
                  continue;

                return iOffset + tri.sIndex;
            }
        }
        return iOffset;
    }
    public int getIndexOfLineEnd(int iFrom) {
        int iOffset = _parent==null?0:_parent.getIndexOfChild(this);
        int iLen = _sText.length();
        // Positions at or past this text's end come back unchanged; positions before it start from
        // the first character.
        if(iFrom >= iOffset + iLen)
          return iFrom;
        if(iFrom < iOffset)
          iFrom = iOffset;

        TextLineInfo tli = null;
        TextRunInfo tri = null;
        for(int i = _vLineInfos.size() - 1; i >= 0; i--)
        {
            tli = (TextLineInfo)_vLineInfos.elementAt(i);
            for(int j = 0; j < tli.vRunInfos.size(); j++)
            {
                tri = (TextRunInfo) tli.vRunInfos.elementAt(j);
                if(tri.sIndex > iFrom - iOffset || tri.sIndex + tri.sLen < iFrom - iOffset)
                  continue;

                // The end of the matching run in absolute terms. With "ab\ncd" at offset 0, a
                // start at 1 returns 2, the position of the newline.
                iFrom = iOffset + (tri.sIndex + tri.sLen);

                // On a wrapped line that end is also the first position of the next line, which
                // the reverse scans here and in drawCursor assign to the next line, so one is
                // taken off to stay on this line.
                if(tli.bIsWordWrapped)
                  iFrom--;

                return iFrom;
            }
        }
        return iOffset + iLen;
    }
    /**
     * Moves to the start of the next word, treating only spaces as separators and stopping at line
     * breaks. Example: "ab cd" at offset 0, starting from 0, steps to 1, walks over "b" to the
     * space at 2, skips it and returns 3, the start of "cd".
     */
    public int getIndexOfNextElement(int iFrom) {
        // this computation should be relative to the parent
        int iOffset = _parent==null?0:_parent.getIndexOfChild(this);

        int iLen = _sText.length();

        if(iFrom >= iOffset + iLen)
          return iOffset + iLen;

        if(iFrom < iOffset)
          iFrom = iOffset;

        int i = iFrom - iOffset;
        i++;

        // After stepping over a newline onto a non-space, the cursor already stands at the start
        // of a word on the next line.
        if((i < _sText.length()) &&
            (_sText.charAt(i-1) == '\n')
            && (WHITE_SPACE.indexOf(_sText.charAt(i)) == -1)) return i+iOffset;


        while(i<_sText.length() &&
            WHITE_SPACE.indexOf(_sText.charAt(i)) == -1)
          {
              // A newline met during the walk stops the cursor just before it, at the end of the
              // current line.
              if(_sText.charAt(i) == '\n') return i + iOffset;
              i++;
          }


        // Following spaces are skipped, so the result lands on the next word's first character, or
        // on the text end.
        while(i<_sText.length() &&
              WHITE_SPACE.indexOf(_sText.charAt(i)) != -1)
            i++;


        return i+iOffset;
    }

    /**
     * Moves back towards the start of the previous word. The position is clamped to the last
     * character, and positions below 2 fall back to the text start.
     */
    public int getIndexOfPrevElement(int iFrom) {
        // this computation should be relative to the parent
        int iOffset = _parent==null?0:_parent.getIndexOfChild(this);

        int iLen = _sText.length();
        int i = iFrom - iOffset;
        if(i>=iLen)
            i = iLen-1;

        if(i<2)
          return iOffset;

        i--; // always go back at least one...

        // A newline just before the cursor is stepped over, so the walk continues on the previous
        // line.
        if(_sText.charAt(i) == '\n')
          i--;

        if(i < 1)
          return iOffset;

        // When the cursor sits on a space or just after one, the run of spaces is crossed first,
        // so the walk starts inside the preceding word.
        if((WHITE_SPACE.indexOf(_sText.charAt(i-1)) != -1) ||
            (WHITE_SPACE.indexOf(_sText.charAt(i)) != -1))
        {
            i--;
            while(i>0 && WHITE_SPACE.indexOf(_sText.charAt(i)) != -1) i--;
        }

        // Walks back over word characters; meeting a newline returns the position just after it,
        // the start of that line.
        while(i>0 && WHITE_SPACE.indexOf(_sText.charAt(i)) == -1)
        {
            if(_sText.charAt(i) == '\n') return iOffset + i + 1;
            i--;
        }

        // Stopping on a space means the word begins one character later.
        if(WHITE_SPACE.indexOf(_sText.charAt(i)) != -1)
            i++;

        return iOffset + i;
    }

    /**
     * Finds the line holding the local position by scanning from the bottom, then hit-tests the
     * line above it through getIndexAtPoint, which returns an absolute index. d is used unchanged
     * as the probe's x, so it must be in the coordinates getIndexAtPoint expects. On the first
     * line, or when no run holds the position, the position comes back unchanged.
     */
    public int getIndexOfLineAbove(int iFrom,  double d) {
        Point2D.Double pt2D = new Point2D.Double(0,0);
        int iOffset = 0;
        if(_parent != null)
        {
            pt2D = _parent.getLocationOfChild(this);
            iOffset = _parent.getIndexOfChild(this);
            if(pt2D == null) pt2D = new Point2D.Double(0,0);
            if(iOffset < 0) iOffset = 0;
        }
        Point2D.Double pt = new Point2D.Double(d, pt2D.y);

        iFrom=iFrom-iOffset;

        TextLineInfo tli = null;
        TextRunInfo tri = null;

        boolean bFound = false;

        for(int i = _vLineInfos.size() - 1; i >= 0; i--)
        {
            tli = (TextLineInfo) _vLineInfos.elementAt(i);
            // bFound is tested at the top of the next iteration, so the matching line's own runs
            // never trigger the probe.
            if(bFound)
             {
                // The probe sits at the vertical middle of the line; with parent y 40 and a line
                // spanning 0..18 it is at y 49.
                pt.y = pt2D.y + tli.lineBounds.y + (tli.lineBounds.height/2);
                return getIndexAtPoint(pt);
             }

            for(int j = 0; j < tli.vRunInfos.size(); j++)
            {
                tri = (TextRunInfo)tli.vRunInfos.elementAt(j);

                if(tri.sIndex > iFrom || tri.sIndex + tri.sLen < iFrom)
                  continue;

                bFound = true;
            }
        }

        return iOffset + iFrom;
    }

    /**
     * Works like getIndexOfLineAbove but scans downward, so the probe goes to the line after the
     * one holding the position.
     */
    public int getIndexOfLineBelow(int iFrom,  double d)
    {
        Point2D.Double pt2D = new Point2D.Double(0,0);
        int iOffset = 0;
        if(_parent != null)
        {
            pt2D = _parent.getLocationOfChild(this);
            iOffset = _parent.getIndexOfChild(this);
            if(pt2D == null) pt2D = new Point2D.Double(0,0);
            if(iOffset < 0) iOffset = 0;
        }
        Point2D.Double pt = new Point2D.Double(d, pt2D.y);

        iFrom=iFrom-iOffset;

        TextLineInfo tli = null;
        TextRunInfo tri = null;

        boolean bFound = false;

        for(int i = 0; i < _vLineInfos.size(); i++)
        {
            tli = (TextLineInfo) _vLineInfos.elementAt(i);
            if(bFound)
             {
                pt.y = pt2D.y + tli.lineBounds.y + (tli.lineBounds.height/2);
                return getIndexAtPoint(pt);
             }

            for(int j = 0; j < tli.vRunInfos.size(); j++)
            {
                tri = (TextRunInfo)tli.vRunInfos.elementAt(j);

                // On a wrapped line the last position is excluded because it also starts the next
                // line, so a boundary position counts as being on the next line, matching where
                // drawCursor shows it.
                if(tri.sIndex > iFrom || tri.sIndex + tri.sLen - (tli.bIsWordWrapped?1:0) < iFrom)
                  continue;

                bFound = true;
            }
        }

        return iOffset + iFrom;
    }

    public Point2D.Double getLocationOfChild(DrawHandler dh){ return null; } // TextDrawHandler has no children...

    /**
     * Returns a range rather than a point: x is the absolute start and y the absolute exclusive
     * end of the word or space run holding the position. At or past the end both are the end, and
     * on a newline both are that newline's position.
     */
    public Point getCursorBoundsAt(int iTextPos)
    {
        int iOffset = _parent==null?0:_parent.getIndexOfChild(this);

        Point pt = new Point();

        int iLen = _sText.length();
        iTextPos-=iOffset;
        if(iTextPos>=iLen)
        {
            pt.x = iOffset + iLen;
            pt.y = pt.x;
            return pt;
        }

        if(_sText.charAt(iTextPos) == '\n')
        {
            pt.x = iTextPos+iOffset;
            pt.y = pt.x;
            return pt;
        }

        pt.x = 0;
        pt.y = iLen;

        // could check left an right to make shure are contained
        if(WHITE_SPACE.indexOf(_sText.charAt(iTextPos)) != -1)
        {
            // A space extends over neighbouring spaces both ways; "a   b" from 2 gives 1..4.
            pt.x = iTextPos;
            while(pt.x >= 0 && WHITE_SPACE.indexOf(_sText.charAt(pt.x)) != -1) pt.x--;
            pt.x++;

            pt.y = iTextPos;
            while(pt.y < iLen && WHITE_SPACE.indexOf(_sText.charAt(pt.y)) != -1) pt.y++;
        }
        else
          {
              // A word extends to the nearest space or newline on each side; "ab cd" from 4 gives
              // 3..5.
              pt.x = iTextPos;
              while(pt.x >= 0 &&
                    WHITE_SPACE.indexOf(_sText.charAt(pt.x)) == -1 &&
                    _sText.charAt(pt.x) != '\n')
                pt.x--;
              pt.x++;

              pt.y = iTextPos;
              while(pt.y < iLen &&
                    WHITE_SPACE.indexOf(_sText.charAt(pt.y)) == -1 &&
                    _sText.charAt(pt.y) != '\n')
                pt.y++;
          }

        pt.x=pt.x+iOffset;
        pt.y=pt.y+iOffset;

        return pt;
    }

    /**
     * Bounds of the caret at a position, in the parent's coordinates. It takes the zero-length
     * logical highlight at that index and moves it by the parent location, the line alignment
     * offset and baseline, and the run offset. Lines are searched from the last, so a wrap
     * boundary maps to the next line; a position outside every run gives null.
     */
    public Rectangle2D.Double getBoundsOfTextPos(int iIndex)
    {
        Point2D.Double pt = new Point2D.Double(0,0);
        int iOffset = 0;
        if(_parent != null)
        {
            pt = _parent.getLocationOfChild(this);
            iOffset = _parent.getIndexOfChild(this);
            if(pt == null) pt = new Point2D.Double(0,0);
            if(iOffset < 0) iOffset = 0;
        }

        TextLineInfo tli = null;
        TextRunInfo tri = null;

        Shape shape = null;
        iIndex -= iOffset;

        for(int i = _vLineInfos.size() - 1; i >= 0; i--)
        {
            tli = (TextLineInfo) _vLineInfos.elementAt(i);
            for(int j = 0; j < tli.vRunInfos.size(); j++)
            {
                tri = (TextRunInfo) tli.vRunInfos.elementAt(j);
                if(iIndex < tri.sIndex || iIndex > tri.sIndex + tri.sLen)
                   continue;

                shape = tri.tl_NI.getLogicalHighlightShape(iIndex - tri.sIndex, iIndex - tri.sIndex);
                Rectangle2D.Double rect = new Rectangle2D.Double();
                rect.setFrame(shape.getBounds2D());
                rect.x += pt.x + tli.x + tri.x;
                rect.y += pt.y + tli.y + tri.y;
                // A zero-length highlight has no width and may have no height; a minimum of 1
                // keeps the returned box non-empty.
                if(rect.height == 0) rect.height = 1;
                if(rect.width == 0) rect.width = 1;
                return rect;
            }
        }
        return null;
    }

    // Returns -1 to -4 when the point lies above, below, left or right of this text.
    public int getIndexAtPoint(Point2D pt)
    {
        // The point is checked against the text box at the parent's location of this child only
        // when there is a parent; without one, every point is walked through the lines.
        Point2D.Double ptTemp = new Point2D.Double(0,0);
        int iOffset = 0;
        if(_parent != null)
        {
            ptTemp = _parent.getLocationOfChild(this);
            iOffset = _parent.getIndexOfChild(this);
            if(ptTemp == null) ptTemp = new Point2D.Double(0,0);
            if(iOffset < 0) iOffset = 0;

            if(pt.getY() < ptTemp.y)
              return -1;
            if(pt.getY() > ptTemp.y + _txtBnds.height)
              return -2;
            if(pt.getX() < ptTemp.x)
              return -3;
            if(pt.getX() > ptTemp.x + _txtBnds.width)
              return -4;
        }

        TextLineInfo tli = null;
        TextRunInfo tri = null;

        Rectangle2D.Double rrTri = new Rectangle2D.Double();

        int index = 0;

        int iIndex = 0;

        // Lines are walked top to bottom, and iIndex accumulates the local index of the text
        // passed so far.
        lines:
        for(int i = 0, iLines = _vLineInfos.size(); i < iLines; i++)
        {
            tli = (TextLineInfo) _vLineInfos.elementAt(i);

            for(int j = 0; j < tli.vRunInfos.size(); j++)
            {
                tri = (TextRunInfo) tli.vRunInfos.elementAt(j); // get text Run...

                // Each run is tested as a box of its own width and the full line height, so points
                // above or below its glyphs within the line still hit it.
                rrTri.x = ptTemp.x + tli.x + tri.x;
                rrTri.y = ptTemp.y + tli.lineBounds.y; // whole line height
                rrTri.width = tri.txtBounds.width;
                rrTri.height = tli.lineBounds.height;

                if(rrTri.contains(pt))
                {
                    // The hit test takes coordinates relative to the run's baseline origin and
                    // returns the insertion index inside the run.
                    index = tri.tl_NI.hitTestChar((float)(pt.getX() - ptTemp.x - tli.x - tri.x),
                                                  (float)(pt.getY() - ptTemp.y - tli.y - tri.y)).getInsertionIndex();
                    // An empty line's run is laid out on a placeholder underscore, so its hit
                    // result is ignored and the index stays at the line start.
                    if(tri.sLen > 0)
                      iIndex += index;
                    break lines;
                }
                else if(pt.getX() < rrTri.x &&
                        pt.getY() >= rrTri.y &&
                        pt.getY() <= rrTri.y + rrTri.height)
                {
                    // A point left of the line's first left-to-right run means the line start; for
                    // right-to-left text, left of the last run means the line end.
                    if(tri.tl.isLeftToRight() && j == 0)
                      break lines;
                    else if(!(tri.tl.isLeftToRight()) && j >= tli.vRunInfos.size()-1)
                      {
                          iIndex += tri.sLen;
                          break lines;
                      }
                }
                else if(pt.getX() >= rrTri.x + rrTri.width &&
                        pt.getY() <= rrTri.y + rrTri.height)
                {
                    // A point right of the last left-to-right run means the line end, one less on
                    // a wrapped line, since that end position belongs to the next line.
                    if(!(tri.tl.isLeftToRight()) && j == 0)
                      break lines;
                    else if((tri.tl.isLeftToRight()) && j >= tli.vRunInfos.size()-1)
                      {
                          iIndex += (tri.sLen - (tli.bIsWordWrapped?1:0));
                          break lines;
                      }
                }
                // Runs passed without a hit add their length.
                iIndex += tri.sLen;
            }
            // count the line break character
            if(!tli.bIsWordWrapped)
              iIndex++;
        }
        return iIndex + iOffset;
    }

    // TextDrawHandler can't have any children...
    public int getIndexOfChild(DrawHandler dh){ return -1; }

    public DrawHandler getParent(){ return null; }

    /**
     * Orders the ends, then answers 0 when the absolute range misses this text, 2 when it covers
     * all of it, and 1 otherwise. Example: offset 10, length 5 and (12, 8) become 8..12 and give
     * 1.
     */
    public int getSelectionType(int iSelStart, int iSelEnd)
    {
        int iOffset = _parent==null?0:_parent.getIndexOfChild(this);

        int temp = iSelStart;
        if(iSelStart > iSelEnd)
        {
            temp = iSelEnd;
            iSelEnd = iSelStart;
            iSelStart = temp;
        }

        // nothing selected
        if((iSelEnd <= iOffset) || (iSelStart >= iOffset + _sText.length()))
          return 0;
        // whole text selected
        if((iSelStart <= iOffset) && (iSelEnd >= (iOffset + _sText.length())))
          return 2;

        // part of the text selected
        return 1;
    }


    //
    // Replaces tabs with spaces and normalizes line endings to '\n'.
    //
    protected String cleanUpString(String sFrom)
    {
        int i;

        // Each tab becomes four spaces wherever it stands, without column alignment.
        while((i=sFrom.indexOf('\t'))!= -1)
          sFrom = sFrom.substring(0,i) + TAB + sFrom.substring(i+1,sFrom.length());

        // Pairs are replaced before lone carriage returns, so "a\r\nb" becomes "a\nb" with one
        // line break instead of two.
        while((i=sFrom.indexOf("\r\n"))!= -1)
          sFrom = sFrom.substring(0,i) + EOLN + sFrom.substring(i+2,sFrom.length());

        while((i=sFrom.indexOf("\n\r"))!= -1)
          sFrom = sFrom.substring(0,i) + EOLN + sFrom.substring(i+2,sFrom.length());

        while((i=sFrom.indexOf("\r"))!= -1)
          sFrom = sFrom.substring(0,i) + EOLN + sFrom.substring(i+1,sFrom.length());

        return sFrom;
    }

    /*
     * Lays the text out into lines and style runs. Characters listed in SpecialChars get their font family
     * (and weight) overridden so they are rendered with a font that contains the symbol.
     */
    protected void computeTextInfo()
    {
        // Style ranges are absolute, so the offset turns local line positions into style
        // coordinates.
        int iOffset = _parent==null?0:_parent.getIndexOfChild(this);

        _vLineInfos.clear();
        int sStartG, sLenG;

        TextLineInfo tli = null;

        String s = null, sFull = null;
        TextRunInfo tri = null;

        Map m = null, mLocal = null;
        Object o = null;

        // The working copy lets script scaling and the special-character styles apply to this
        // layout only, leaving _vStyles untouched.
        Vector vs = _vStyles;
        if(vs != null)
        {
            // script text is drawn at 60% of its font size
            vs = (Vector)_vStyles.clone();

            if(isDrawnAsScript())
            {
               Object[] oTemp = vs.toArray();
               LocalStyleInfo lsi = null;
               LocalStyleInfo lsiTemp = null;
               for(int i = 0; i < oTemp.length; i++)
               {
                  lsi = (LocalStyleInfo) oTemp[i];
                  if((lsi._attrib == null) || (lsi._value == null ))
                    continue;

                  if(lsi._attrib == TextAttribute.SIZE)
                  {
                      // A new LocalStyleInfo replaces the entry at the same index, so the original
                      // keeps its size. The indices line up because nothing has been added to the
                      // copy yet.
                      lsiTemp = new LocalStyleInfo(lsi);
                      lsiTemp._value = new Float( ((Float)lsi._value).floatValue() * .6f);
                      vs.removeElementAt(i);
                      vs.insertElementAt(lsiTemp, i);
                  }
              }
            }

            // Each character found in a SpecialChars row gets a one-character FAMILY style with
            // that row's family name and, when the row has one, a WEIGHT style; this happens only
            // when styles exist. They are appended after the other styles, and later addAttribute
            // calls overwrite earlier values on the same range, so they take precedence over a
            // family set by the document.
            char[] ca = _sText.toCharArray();
            for(int i = 0; i < ca.length; i++)
              for(int j = 0; j < SpecialChars.length; j++)
                 {
                     if(((String)SpecialChars[j][0]).indexOf(ca[i])==-1)
                        continue;

                     // Character was found so build up style info and add...

                     // Replace the FamilyName:
                     LocalStyleInfo lsi = new LocalStyleInfo();

                     lsi._startIndex = iOffset + i;
                     lsi._endIndex   = iOffset + i+1;
                     lsi._attrib = TextAttribute.FAMILY;
                     lsi._value =  SpecialChars[j][1];
                     vs.add(lsi);
                     if(SpecialChars[j][2]!=null)
                     {
                        LocalStyleInfo lsiCopy = new LocalStyleInfo(lsi);
                        lsiCopy._attrib = TextAttribute.WEIGHT;
                        lsiCopy._value = SpecialChars[j][2];
                        vs.add(lsiCopy);
                     }
                 }
        }

        // will be used to hold the bounding box for alignment
        Area a = new Area();

        double dAscent = 0, dDescent = 0, dLeading = 0, dLineWidth = 0;
        double dLastD = 0, lastLeading=0;

        // sEnd starts at -1, so the first line begins at index 0.
        int sStart = -1, sEnd  = -1;                  // where in the document string we are initially.
        double d_Y  = 0;

        boolean bFirstLine = true;
        boolean bDone = false;
        double dMaxLineWidth = 0;

        int iPara = 0;
        int iLastPara = 0;
        // Each pass builds one line, ending at the next '\n', earlier at a SOFT_EOLN, or earlier
        // still where word wrapping breaks it. bDone holds only when no '\n' remains and no soft
        // break or wrap cut the line short. "ab\ncd" gives "ab" then "cd", empty text gives one
        // empty line, and text ending in '\n' gives a last empty line.
        while(!bDone)
        {
            // Remembers whether the previous line ended at a hard '\n' (1) or at a soft break or
            // wrap (0); the spacing code below chooses by it.
            iLastPara = iPara;
            iPara = 1; // cleared when the line ends in a soft break or is word wrapped
            sStart = sEnd + 1;
            if((sEnd = _sText.indexOf('\n', sStart)) == -1)
            {
                bDone = true;
                sEnd = _sText.length();
            }
            // A soft break before the newline shortens the line and keeps the loop going.
            if(((sLenG = _sText.indexOf(SOFT_EOLN, sStart)) != -1) && (sLenG < sEnd))
            {
                iPara = 0;
                bDone = false;
                sEnd = sLenG;
            }

            // One before the line start, so run positions sStartG + 1 + t are local indices into
            // _sText.
            sStartG = sStart - 1;
            s = sFull = _sText.substring(sStart, sEnd);

            tli = new TextLineInfo();

            AttributedString as;

            // ********************************
            //        Set Style Thing
            while(true)
            {
                // The inner loop builds the attributed string and, when the line is too wide,
                // repeats once with the shortened text. The bIsWordWrapped test lets each line
                // wrap only once, and the rest of the text becomes later lines.
                sLenG = s.length();

                if( s.trim().length() <= 0 )
                { // whitespace-only lines are laid out with placeholder underscores
                    sFull = "_";
                    {
                        // The placeholder has the same length as s, keeping style offsets aligned;
                        // an empty line still gets one underscore, so it has height.
                        for(sLenG = 1; sLenG < s.length(); sLenG++)
                            sFull+="_";
                    }
                }

                as = new AttributedString(sFull);

                // Process Styles into Real Info:
                if(vs != null && !vs.isEmpty())
                {

                    int start=0;
                    int end=0;
                    Object[] oa = vs.toArray();
                    LocalStyleInfo styleInfo = null;
                    for(int i = 0; i < oa.length; i++)
                      {
                          styleInfo = (LocalStyleInfo) oa[i];
                          if((styleInfo._attrib == null) || (styleInfo._value == null ))
                            continue;

                          if(styleInfo._startIndex == -99)
                          { // style applies to the whole text
                              start = 0;
                              end = sLenG;
                          }
                          else if((styleInfo._startIndex <= iOffset + sStart + sLenG-1)&&
                                  (styleInfo._endIndex  > ((iOffset + sStart))))
                            {
                                // Set Appropriate Styles
                                if(styleInfo._startIndex <= iOffset + sStart && styleInfo._endIndex >= iOffset + sStart + sLenG)
                                  {
                                      start = 0;
                                      end = sLenG;
                                  }
                                else
                                  {
                                    // Clips the overlapping part of a style range to line-local
                                    // offsets. Example: a line starting at absolute 10 with 6
                                    // characters and a style over 8..12 gets 0..2. Ranges missing
                                    // the line are skipped.
                                    if(styleInfo._startIndex <= iOffset + sStart)
                                      start = 0;
                                    else
                                      start = styleInfo._startIndex - (iOffset + sStart);

                                    if(styleInfo._endIndex >= iOffset + sStart + sLenG)
                                      end = sLenG;
                                    else
                                      end = styleInfo._endIndex - (iOffset + sStart);
                                  }
                            }
                          else
                            continue;

                          // UNDERLINE_OFF is not handed to AttributedString, which leaves
                          // underlining off. Empty ranges are skipped because addAttribute rejects
                          // them; any other rejection is printed and the remaining styles still
                          // apply.
                          try{
                             if((styleInfo._attrib.equals(TextAttribute.UNDERLINE)) &&
                                (styleInfo._value.equals(GraphicalNode.UNDERLINE_OFF)))
                               continue;
                             if(start != end)
                                as.addAttribute(styleInfo._attrib, styleInfo._value, start, end);
                          }
                          catch(IllegalArgumentException iae){ iae.printStackTrace(); }
                      }
                }

                // word wrap
                if(_fMaxWidth > 0 && !tli.bIsWordWrapped)
                {

                    // LineBreakMeasurer.nextOffset returns where a first line of at most
                    // _fMaxWidth would end, and a result below the line length means the line
                    // wraps. A width of 0 or less, such as the default -1, turns wrapping off.
                    AttributedCharacterIterator aci = as.getIterator();
                    LineBreakMeasurer lbm = new LineBreakMeasurer(aci, _fontContext);
                    int t=lbm.nextOffset(_fMaxWidth);

                    if(t<sLenG)
                    {
                        tli.bIsWordWrapped=true;
                        iPara = 0;
                        // sEnd is moved back to the last character before the break, t-1, so the
                        // next line starts at t; sLenG 40 and t 30 move sEnd back by 11. The line
                        // keeps that character, which is a letter when a long word is broken, and
                        // the retry runs on the trimmed text, so a space at the break is not drawn.
                        sEnd = sEnd - (sLenG-t+1);
                        s = _sText.substring(sStart, sEnd + 1).trim();
                        sFull = s;
                        // The rest of the text must form further lines even when this was the last
                        // stretch without a newline.
                        bDone = false;
                        continue;
                    }
                }
                break;
            }


            // Measure the Max Ascent, Descent, Leading Line Offset and layout the runs:
            dAscent = dDescent = dLeading = dLineWidth = 0;
            // Walks the attribute runs of the final attributed string; each maximal span with
            // constant attributes becomes one TextRunInfo.
            AttributedCharacterIterator aci = as.getIterator();
            int t=0;
            int rTemp;

            tli.x=0;

            while(aci.current() != CharacterIterator.DONE)
            {
                m =aci.getAttributes();
                mLocal = m;
                // on Mac OS (4) the caret and hit test layout is built without posture
                if((SysUtils.currentOS()==SysUtils.OS_MAC)&&(mLocal.containsKey(TextAttribute.POSTURE)))
                {
                    // Only a non-zero Float posture triggers the posture-free copy; otherwise both
                    // layouts share one TextLayout.
                    o = mLocal.get(TextAttribute.POSTURE);
                    if((o instanceof Float) && ((Float)o).floatValue()!=0)
                    {
                        mLocal = new HashMap(m);
                        mLocal.remove(TextAttribute.POSTURE);
                    }
                }

                rTemp = aci.getRunLimit();

                // Measurements are done loosely as Rectangle2D.x measurements will often return <0 ...
                // the run limit may be larger than the amount of characters being measured...
                tri = new TextRunInfo();

                // FOREGROUND values must be ExtColor or this cast throws; a missing one leaves the
                // run colour null, and draw then keeps the current colour.
                tri.txtColor = (ExtColor)m.get(TextAttribute.FOREGROUND);

                // For an empty line s is shorter than the one-underscore placeholder, so the limit
                // is clamped and tri.s becomes "" with length 0.
                tri.s = s.substring(t, rTemp>s.length()?s.length():rTemp);
                tri.bEmpty = ((tri.s.trim().length()<=0)?true:false);
                tri.sLen   = tri.s.length();
                tri.sIndex = sStartG + 1 + t;

                // Whitespace layouts are built on the text plus an underscore, and only the
                // underscore is highlighted. Its left edge sits at the advance of the spaces,
                // which becomes the run width with x at 0, so three spaces get the width of three
                // spaces and the underscore's height. That box also serves as the run's shape.
                if(tri.bEmpty)
                {
                    tri.tl = new TextLayout(tri.s + "_", m, _fontContext);
                    if(m==mLocal)
                      tri.tl_NI = tri.tl;
                    else
                      tri.tl_NI = new TextLayout(tri.s + "_", mLocal, _fontContext);

                    tri.txtShape = tri.tl.getLogicalHighlightShape(tri.sLen, tri.sLen+1);

                    tri.txtBounds.setFrame(tri.txtShape.getBounds2D());

                    tri.txtBounds.width = tri.txtBounds.x;
                    tri.txtBounds.x = 0;

                    tri.txtShape = tri.txtBounds;
                }
                else
                  {
                    tri.tl = new TextLayout(tri.s, m, _fontContext);
                    if(m==mLocal)
                      tri.tl_NI = tri.tl;
                    else
                      tri.tl_NI = new TextLayout(tri.s, mLocal, _fontContext);

                    // The drawing layout supplies the outline that draw fills; the posture-free
                    // layout supplies the logical box that carets and hit tests rely on.
                    tri.txtShape = tri.tl.getOutline(null);
                    tri.txtBounds.setFrame(tri.tl_NI.getLogicalHighlightShape( 0, tri.s.length()).getBounds2D());

                    // extend the highlight bounds to the outline bounds
                    Rectangle2D rect2D = tri.txtShape.getBounds2D();

                    tri.txtBounds.y = rect2D.getY();
                    tri.txtBounds.height = rect2D.getHeight();
                    if(rect2D.getX() < tri.txtBounds.x)
                    {
                        tri.txtBounds.width += (tri.txtBounds.x - rect2D.getX());
                        tri.txtBounds.x = rect2D.getX();
                    }
                    if(rect2D.getWidth() > tri.txtBounds.width)
                      tri.txtBounds.width = rect2D.getWidth();
                  }
                tli.vRunInfos.add(tri);

                // Line width is the sum of the run widths.
                tli.lineBounds.width += tri.txtBounds.width;

                // The first line measures its ascent from the run's actual top, so its top sits
                // close to the box top; later lines use the layout's ascent.
                if(bFirstLine)
                {
                    if(dAscent < -tri.txtBounds.y)
                      dAscent = -tri.txtBounds.y;
                }
                else
                  {
                      if(dAscent < tri.tl.getAscent())
                        dAscent = tri.tl.getAscent();
                  }

                if(dLeading < tri.tl.getLeading())
                  dLeading = tri.tl.getLeading();

                if(dDescent < tri.tl.getDescent())
                  dDescent = tri.tl.getDescent();

                t=rTemp;
                aci.setIndex(rTemp);
            }

            // The public override fields replace the measured ascent and descent of every line
            // when they are not NaN.
            if(!Double.isNaN(_dOverrideAcent))
                dAscent = _dOverrideAcent;

            if(!Double.isNaN(_dOverrideDecent))
                dDescent = _dOverrideDecent;

            tli.lineBounds.height = dAscent + dDescent + dLeading;
            // After a hard newline with a blank-line height set, the previous line's descent and
            // leading are taken back and that height is added. The gap from the previous baseline
            // to this line's top then equals that height: baseline 20, height 10 and ascent 12 put
            // this baseline at 42. After a soft break or wrap with an override leading, the new
            // baseline sits exactly that far below the previous one, so 20 plus 18 gives 38.
            if(!bFirstLine)
            {
                if (iLastPara!=0)
                {
                    if (!Double.isNaN(_dBlankLineHeight))
                    {
                        d_Y-=(lastLeading+dLastD);
                        d_Y += this._dBlankLineHeight;
                    }
                }
                else
                {
                    if (!Double.isNaN(_dOverrideLeading))
                    {
                        d_Y-=(lastLeading+dLastD);
                        d_Y += this._dOverrideLeading;
                        d_Y-=(dAscent);
                    }
                }
            }

            // lineBounds.y is the line top and tli.y its baseline, both in text coordinates; d_Y
            // then moves on to the next line's top.
            tli.lineBounds.y = d_Y;

            tli.y = d_Y+dAscent;

            d_Y=tli.y+((dDescent)+dLeading);

            if(bFirstLine) bFirstLine=false;

            // the absolute Y value for the line of text should come after the height has been measured...

            lastLeading = dLeading;
            // Kept so the next line can take back this line's descent and leading.
            dLastD = dDescent;

            // non drawing x modification of the text runs
            Object[] oa = tli.vRunInfos.toArray();
            double dx = 0;

            Rectangle2D.Double tb = new Rectangle2D.Double();

            for(int i = 0; i < oa.length; i++)
              {
                  tri = (TextRunInfo)oa[i];

                  // Run boxes were relative to the baseline; adding tli.y puts them in text
                  // coordinates for the bounds area.
                  tri.txtBounds.y += (tli.y);


                  if(tri.tl.isLeftToRight())
                  {
                    tri.x = tri.txtBounds.x += dx;
                    dx = tri.txtBounds.x + tri.txtBounds.width;
                  }
                  else
                  {
                    dx += tri.txtBounds.width;
                    tri.x = tri.txtBounds.x += tli.lineBounds.width - dx;
                  }

                  tb.setFrame(tri.txtBounds);

                  // An Area built from an empty rectangle is empty, so a tenth of a unit keeps
                  // zero-size runs inside the bounds.
                  if(tb.width <= 0) tb.width = .1;
                  if(tb.height <= 0) tb.height = .1;

                  a.add(new Area(tb));
              }

            if(tli.lineBounds.width > dMaxLineWidth)
              {
                  dMaxLineWidth = tli.lineBounds.width;
              }

            _vLineInfos.addElement(tli);
         }
        // The union of every run box becomes _txtBnds, whose width alignment uses.
        _txtBnds.setFrame(a.getBounds2D());
        // End of multi line code, layout boundaries, Text Area, etc.,

        computeHighlights();
        // Highlights and alignment both read the new lines, so they run after the lines are
        // complete.
        computeAlignmentPos();
    }

    /**
     * Set from a MAX_WIDTH style in layoutItem; -1 disables wrapping.
     */
    protected float _fMaxWidth = -1;
    /**
     * NaN means no override for each of these; computeTextInfo tests them with Double.isNaN.
     */
    public double _dOverrideAcent    = Double.NaN;
    public double _dOverrideDecent   = Double.NaN;
    public double _dOverrideLeading  = Double.NaN;
    public double _dBlankLineHeight  = Double.NaN;


    @Override
    public void setOverrideBlankLineHeight(double y) {
        System.out.println("*&*&*&*&*&*&*&>>> Setting Override BlankLineHeight to : "+ y);
        // Stores the value for the next computeTextInfo; nothing is laid out again here.
        this._dBlankLineHeight=y;
    }

    @Override
    public void setOverrideLeading(double y) {
        System.out.println("*&*&*&*&*&*&*&>>> Setting Override Leading to : "+ y);
        // Like the blank-line height, this affects only the next layout.
        _dOverrideLeading = y;
    }

    // Computes the selection highlight rectangle of each line; called after layout and by setSelection.
    protected void computeHighlights()
    {
        // Selection in local indices; a run is skipped when there is no selection or the selection
        // misses it.
        int iOffset = _parent==null?0:_parent.getIndexOfChild(this);
        int sStart = _iSelStart - iOffset;
        int sEnd   = _iSelEnd   - iOffset;

        TextLineInfo tli = null;
        Object[] oRun = null;
        TextRunInfo tri = null;
        Rectangle2D.Double rect = null;
        Rectangle2D.Double rectNext = null;

        Object[] o1 = _vLineInfos.toArray();

        for(int i = 0; i < o1.length; i++)
        {
            tli = (TextLineInfo) o1[i];
            rect = null;
            oRun = tli.vRunInfos.toArray();
            for(int j = 0; j < oRun.length; j++)
            {
                tri = (TextRunInfo) oRun[j];
                if(_iSelStart < 0 || tri.sIndex > sEnd || tri.sIndex + tri.sLen < sStart)
                  continue;

                // Run-local range of the selected part. Example: local selection 2..7 and a run at
                // 5 of length 4 give 0..2.
                int start = sStart > tri.sIndex ? sStart - tri.sIndex: 0;
                int end = sEnd > tri.sIndex + tri.sLen ? tri.sLen: sEnd - tri.sIndex;

                // An empty line's layout holds only the placeholder underscore, so highlighting it
                // marks the selected empty line.
                if(tri.sLen == 0)
                  {
                      // hack
                      start = 0;
                      end = 1;
                  }

                // The first matching run starts the line's rectangle and later ones are merged in,
                // giving one box per line in line coordinates.
                if(rect == null)
                {
                    rect = new Rectangle2D.Double();
                    rect.setFrame(tri.tl_NI.getLogicalHighlightShape(start, end).getBounds2D());
                    rect.x += tri.x;
                    rect.y += tri.y;
                }
                else
                  {
                      rectNext = new Rectangle2D.Double();
                      rectNext.setFrame(tri.tl_NI.getLogicalHighlightShape(start, end).getBounds2D ());
                      rectNext.x += tri.x;
                      rectNext.y += tri.y;

                      Rectangle2D.union(rect, rectNext, rect);
                  }
            }

            // null when nothing on this line is selected, and draw skips such lines.
            tli.txtHighlight = rect;
        }
    }

    protected void computeAlignmentPos()
    {
        Object[] o1 = _vLineInfos.toArray();
        double x = 0;
        for(int i = 0; i < o1.length; i++)
        {
            TextLineInfo tli = (TextLineInfo)o1[i];
            switch(_iHorAlign)
            {
                case 1: // center
                    x = (_txtBnds.width - tli.lineBounds.width)/2;
                    break;
                case 3: // right
                    x = (_txtBnds.width - tli.lineBounds.width);
                    break;
                default:
                    x = 0;
                    break;
            }

            tli.x = x;
        }
    }

    /**
     * Static, so the choice applies to every instance at once.
     */
    protected static boolean _bDrawAsShape = true; // or just draw with the draw Method...
    public static void setDrawAsShape(boolean b){ _bDrawAsShape = b; }

    //
    // helper inner  classes
    //
    public class TextLineInfo
    {
        /**
         * x is the alignment offset set by computeAlignmentPos, and y is the baseline in text
         * coordinates.
         */
        public double x, y;             // offset of the text on the plane
        /**
         * True when the line was cut by wrapping rather than by '\n' or a soft break; no separator
         * character then sits between it and the next line, which the index methods allow for.
         */
        public boolean bIsWordWrapped = false;
        public Vector vRunInfos = new Vector(1);
        /**
         * y is the line top, height is ascent plus descent plus leading, and width is the sum of
         * the run widths.
         */
        public Rectangle2D.Double lineBounds = new Rectangle2D.Double();
        /**
         * Selection box in line coordinates, from computeHighlights.
         */
        public Rectangle2D.Double txtHighlight = null;
        public Vector vCursors = new Vector(2);
        public Vector vCursorsExtra = new Vector(2);
    }

    public class TextRunInfo
    {
        /**
         * x is the run's offset within the line, set during layout; y is not assigned by this
         * class.
         */
        public double x = 0, y = 0;    // offset of the text on the line
        public String s;
        /**
         * Local index in _sText of the run's first character; sLen is the length of its text.
         */
        public int sIndex;
        public int sLen;
        /**
         * True for whitespace-only runs, whose layouts carry a placeholder underscore.
         */
        public boolean bEmpty;
        public TextLayout tl;           // layout used for drawing
        public TextLayout tl_NI;        // layout without posture, used for carets, highlights and hit tests
        /**
         * null when the run has no foreground style.
         */
        public ExtColor txtColor = null;
        /**
         * What draw fills in shape mode: the glyph outline, or the box for whitespace runs.
         */
        public Shape txtShape = null;
        /**
         * Logical box widened to the outline and shifted into text coordinates during layout.
         */
        public Rectangle2D.Double txtBounds = new Rectangle2D.Double();
    }

    public static final String sSpecialCharsLucidaSans = "\u00b1\u2213\u00d7\u00f7\u2217\u22c5\u2218\u2219\u2297\u2295\u2190\u2194\u2192\u2191\u2195\u2193\u21d0\u21d4\u21d2\u21d1\u21d5\u21d3\u21a6\u21b2\u2329";

    public static final String sSpecialCharsSerif = "\u2264\u2265\u227a\u227b\u22b2\u22b3\u2260\u2261\u2248\u2245\u221d\u2202\u2207\u221e\u2111\u211c\u2135\u2220\u22a5\u221f\u2113\u2118\u00b0\u210f\u222b\u22c4\u220f\u2210\u2211\u2234\u2235\u220d\u2203\u2200\u00ac\u2227\u2228\u2208\u2209\u222a\u2229\u22c3\u22c2\u2282\u2283\u2286\u2287\u2284\u2205\u03b1\u03b2\u03c7\u03b4\u03b5\u03d5\u03c6\u03b3\u03b7\u03b9\u03ba\u03bb\u03bc\u03bd\u03bf\u03c0\u03d6\u03b8\u03d1\u03c1\u03c3\u03c2\u03c4\u03c5\u03c9" +
                                                  "\u03be\u03c8\u03b6\u0391\u0392\u03a7\u0394\u0395\u03a6\u0393\u0397\u0399\u039a\u039b\u039c\u039d\u039f\u03a0\u0398\u03a1\u03a3\u03a4" +
                                                  "\u03a5\u03a9\u039e\u03a8\u0396\u222c\u222d\u222e\u222f\u2230";
    /**
     * Rows of a character set, a family name and an optional weight; computeTextInfo gives every
     * character of a row's set that family and, when present, that weight.
     */
    public static final Object[][] SpecialChars = { {sSpecialCharsLucidaSans, "Lucida Sans", TextAttribute.WEIGHT_REGULAR},
                                                    {sSpecialCharsSerif, "Serif", null}};
}
