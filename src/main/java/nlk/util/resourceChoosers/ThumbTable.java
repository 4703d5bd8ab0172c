/*
 * Shows ViewEntry items as a grid of thumbnails, with selection and focus kept in its own
 * ThumbSelectionModel instead of JTable's selection. Mouse and key listeners send events to
 * handleInputEvent, which picks plain, toggle or range selection and updates the model and the
 * range anchor. A selection listener sets a flag and cancels any pending edit timer, so a click on
 * an item's title opens the editor after EDIT_DELAY only when that item was already selected. On
 * resize the column count is recomputed, and selected and focused entries are saved and then found
 * again by id. It also sets scrolling increments and throttled drag autoscroll.
 */
package nlk.util.resourceChoosers;

import core.util.SysUtils;

import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.dnd.Autoscroll;
import java.awt.event.ComponentEvent;
import java.awt.event.ComponentListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import javax.swing.JTable;
import javax.swing.JViewport;
import javax.swing.table.TableCellRenderer;
import javax.swing.table.TableColumnModel;

import nlk.base.ObjectId;

public class ThumbTable extends JTable implements ComponentListener, Autoscroll {
    /**
     * Delay between clicking the title of a selected item and opening its editor; a selection
     * change within this time cancels the edit.
     */
    public static final long EDIT_DELAY = 1000;//ms
    /**
     * Minimum milliseconds between two autoscroll steps, checked at the start of autoscroll.
     */
    public static final long AUTOSCROLL_MAX_SPEED = 250;
    /**
     * Pixel gap used as both column and row margin and added to the row height.
     */
    public static final int CELL_MARGIN = 20;

    private ThumbCellRenderer _renderer = null;
    private ThumbCellEditor _editor = null;
    private ThumbTableModel _model = null;

    /**
     * Set by the selection listener and cleared by the next mouseClicked, so a click that changed
     * the selection does not also start an edit.
     */
    private boolean _selectionChanged = false;
    /**
     * Pending edit timer, or null when none is waiting.
     */
    private CellEditorTimer _cellEditorTimer;

    /**
     * Starts at 0, so the first autoscroll call always passes the throttle.
     */
    private long _lastAutoscroll;
    /**
     * Width of the autoscroll band in pixels, used both for the insets and for the upward-scroll
     * test.
     */
    private int _margin = 12;

    //selection model informations
    private ThumbSelectionModel _selModel;

    //all lead selections (shift, ctrl)
    private int _leadSelRow;
    /**
     * Anchor for range selection: moved by plain and toggle mouse presses, reset to (0,0) by
     * clearSelection, and left unchanged by the range selection itself.
     */
    private int _leadSelCol = 0;
    
    public ThumbTable(ThumbTableModel dm, boolean canEditTitles) {
        super(dm);
        setBackground(Color.WHITE);
        _model = dm;
        setShowGrid(false);
        
        _editor = new ThumbCellEditor(canEditTitles, this);
        _renderer = new ThumbCellRenderer(canEditTitles);
        _editor.getPreferredSize();
        getColumnModel().setColumnMargin(CELL_MARGIN);
        setRowMargin(CELL_MARGIN);
        // Row height is the editor's preferred height plus the margin, e.g. 100 + 20 = 120.
        setRowHeight((int)_editor.getPreferredSize().getHeight() + CELL_MARGIN);
        setTableHeader(null);
        setColumnSelectionAllowed(true);
        setRowSelectionAllowed(true);

        // clearSelection checks _selModel for null because it is unset until this line runs.
        _selModel = new ThumbSelectionModel(this);
        _selModel.addThumbSelectionListener(new MyThumbSelectionListener());

        // Resize is off so the fixed widths set in componentResized are kept.
        setAutoResizeMode(JTable.AUTO_RESIZE_OFF);

        // The table listens to its own size changes to recompute the column count.
        addComponentListener(this);

        setDefaultEditor(Object.class, _editor);

        addMouseMotionListener(new MouseMotionListener() {
            public void mouseDragged(MouseEvent e) {
                // Dragging over blank space, outside any image or title, drops the whole
                // selection.
                if (getViewEntryAtPoint(e.getX(), e.getY()) == null) {
                    clearSelection();
                }
            }

            public void mouseMoved(MouseEvent e) {
            }
        });

        addKeyListener(new KeyAdapter() {
            public void keyPressed(KeyEvent e) {
                handleInputEvent(e);
            }
        });

        addMouseListener(new MouseAdapter() {
            public void mousePressed(MouseEvent e) {
                // A press on blank space clears the selection; a press on an item goes to the
                // selection logic.
                if (getViewEntryAtPoint(e.getPoint().x, e.getPoint().y) == null) {
                    clearSelection();
                } else {
                	handleInputEvent(e);
                }
            	
            }

            public void mouseReleased(MouseEvent e) {
                // A release over blank space does nothing, so a selection made on press is kept.
                if (getViewEntryAtPoint(e.getPoint().x, e.getPoint().y) == null) {
            		return;
            	} else {
            		handleInputEvent(e);
            	}
            	                
            }

            //this is what we'll use for displaying the cell editor
            public void mouseClicked(MouseEvent e) {
                // The first click after a selection change only clears the flag, so one click on
                // an unselected item selects it without starting an edit.
                if (_selectionChanged) {
                    _selectionChanged = false;
                    return;
                }
                if (!SysUtils.isLeftClick(e)) {
                    return;
                }
                if (e.getClickCount() != 1) {
                    return;
                }

                int row = ThumbTable.super.rowAtPoint(e.getPoint());
                int col = ThumbTable.super.columnAtPoint(e.getPoint());
                if (row < 0 || col < 0) {
                    return;
                }
                if (!_selModel.isSelected(row, col)) {
                    return;
                }
                Dimension textSize = _renderer.getTextSizeAt(row, col);
                Dimension itemSize = _renderer.getPreferredSizeAt(row, col);

                Point p = getCellRect(row, col, false).getLocation();

                //text has to be centered
                Point textCellPoint = new Point(p.x + itemSize.width / 2 - textSize.width / 2, p.y + itemSize.height - textSize.height);
                // The title rectangle is centred horizontally and sits on the cell's bottom: an
                // item of 136x120 with text 60x16 at cell origin (0,0) gives a rectangle at
                // (38,104) of size 60x16.
                Rectangle textRect = new Rectangle(textCellPoint, textSize);
                if (textRect.contains(e.getPoint())) {
                    // The timer opens the editor after EDIT_DELAY unless a selection change calls
                    // die first.
                    _cellEditorTimer = new CellEditorTimer(row, col);
                    _cellEditorTimer.start();
                }

            }
        });

        //keeps key presses from starting cell edits
        putClientProperty("JTable.autoStartsEdit", Boolean.FALSE);
    }

    // Something in selection model has changed -- cancel any edits that are happening
    private class MyThumbSelectionListener implements ThumbSelectionModel.ThumbSelectionListener {
        public void selectionChanged() {
            // Any selection change cancels a pending edit so the editor never opens on a cell that
            // is no longer the clicked selection.
            _selectionChanged = true;
            if (_cellEditorTimer != null) {
                _cellEditorTimer.die();
                _cellEditorTimer = null;
            }
        }
    }

    /**
     * Waits EDIT_DELAY in construct, then finished opens the editor on the stored cell unless die
     * was called.
     */
    private class CellEditorTimer extends SwingWorker {
        private int _row;
        private int _col;
        private boolean _die = false;

        public CellEditorTimer(int row, int col) {
            _row = row;
            _col = col;
        }

        public void die() {
            _die = true;
        }

        public Object construct() {
            try {
                // A failed sleep is only printed; construct still returns null.
                Thread.sleep(EDIT_DELAY);
            } catch (Exception e) {
                e.printStackTrace();
            }
            return null;
        }

        public void finished() {
            if (_die) {
                return;
            }
            // The row and column are those stored when the click happened.
            editCellAt(_row, _col);
        }
    }

    /**
     * Maps an arrow key to the neighbour of the focused cell and space to the focused cell itself;
     * other keys give null. With no focus the start is (-1,-1) and is clamped, so Right gives
     * (-1,0) and then (0,0).
     */
    private ThumbSelectionModel.TableIndex getTargetIndex(KeyEvent e) {
        ThumbSelectionModel.TableIndex focused = _selModel.getFocus();
        int row = -1, col = -1;
        if (focused != null) {
            row = focused.row;
            col = focused.col;
        }

        if (e.getKeyCode() == KeyEvent.VK_RIGHT) {
            col++;
        } else if (e.getKeyCode() == KeyEvent.VK_LEFT) {
            col--;
        } else if (e.getKeyCode() == KeyEvent.VK_UP) {
            row--;
        } else if (e.getKeyCode() == KeyEvent.VK_DOWN) {
            row++;
        } else if (e.getKeyCode() != KeyEvent.VK_SPACE) {
            return null;
        }

        // Without focus, negative indices are raised to 0, so any handled key targets the first
        // cell.
        if (focused == null) {
            if (row < 0) {
                row = 0;
            }
            if (col < 0) {
                col = 0;
            }
        } else {
            // A move off the grid returns null, so an arrow at an edge is ignored and does not
            // wrap to the next row.
            if (row < 0 || row >= getRowCount() || col < 0 || col >= getColumnCount()) {
                return null;
            }

        }

        return new ThumbSelectionModel.TableIndex(row, col);

    }

    /**
     * Reads the target cell and modifiers from a mouse or key event, then applies one of three
     * modes: toggle for multiSelect, range from the anchor for consecutiveSelect, or a plain
     * single selection. Key events come only from keyPressed, so for keys isPress is always true.
     */
    private void handleInputEvent(InputEvent e) {
        int targetRow = 0, targetCol = 0;
        boolean multiSelect = false, consecutiveSelect = false, isPress = false, isMouse = false;
        boolean allBlank = true;

        if (e instanceof MouseEvent) {
            MouseEvent me = (MouseEvent) e;
            // Only left-button events change the selection.
            if (!SysUtils.isLeftClick(me)) {
                return;
            }
            isMouse = true;
            // Press and release are handled apart: toggle and range act on press, and the plain
            // mode can also act on release.
            isPress = (me.getID() == MouseEvent.MOUSE_PRESSED);
            targetRow = rowAtPoint(me.getPoint());
            targetCol = columnAtPoint(me.getPoint());
            multiSelect = SysUtils.isMultiSelect(me);
            consecutiveSelect = SysUtils.isConsecutiveSelect(me);

        } else if (e instanceof KeyEvent) {
            KeyEvent ke = (KeyEvent) e;
            isPress = (ke.getID() == KeyEvent.KEY_PRESSED);
            ThumbSelectionModel.TableIndex target = getTargetIndex(ke);
            if (target == null) {
                return;
            }
            targetRow = target.row;
            targetCol = target.col;

            multiSelect = SysUtils.isMultiSelect(ke);
            consecutiveSelect = SysUtils.isConsecutiveSelect(ke);
        } else {
            // Only the mouse and key listeners above call this, so other event types are not
            // expected.
            throw new IllegalArgumentException("InputEvent must be MouseEvent or KeyEvent");
        }

        // In toggle mode a mouse press flips the cell and moves the anchor; with keys, space flips
        // the focused cell and arrows only move focus without selecting.
        if (multiSelect) {

            if (isMouse) {
                if (isPress) {
                    _selModel.setSelected(targetRow, targetCol, !_selModel.isSelected(targetRow, targetCol));
                    if (!_selModel.isSelected(targetRow, targetCol)) {
                        // Focus is set here only when the toggle left the cell unselected.
                        _selModel.setFocus(targetRow, targetCol);
                    }
					_leadSelRow = targetRow;
					_leadSelCol = targetCol;
                }
            } else {
                if (((KeyEvent) e).getKeyCode() == KeyEvent.VK_SPACE) {
                    boolean selected = !_selModel.isSelected(targetRow, targetCol);
                    _selModel.setSelected(targetRow, targetCol, selected);
                    if (!selected) {
                        _selModel.setFocus(targetRow, targetCol);
                    }
                } else {
                    _selModel.setFocus(targetRow, targetCol);
                }
            }

        } //we're passed the single-add condition
        else if (consecutiveSelect) {
			// A range press clears everything and selects in reading order from the earlier to the
			// later of anchor and target. With 4 columns, anchor (0,2) and target (1,1) select row
			// 0 columns 2 to 3 and row 1 columns 0 to 1.
			if (isPress) {
				_selModel.clearSelection();
				int startRow, endRow, startCol, endCol;
				// Endpoints are ordered by row, and by column when both are on the same row.
				if (targetRow > _leadSelRow) {
					startRow = _leadSelRow;
					startCol = _leadSelCol;
					endRow = targetRow;
					endCol = targetCol;
				} else if (_leadSelRow > targetRow) {
					startRow = targetRow;
					startCol = targetCol;
					endRow = _leadSelRow;
					endCol = _leadSelCol;
				} else { //targetRow = _leadSelRow;
					startRow = endRow = targetRow;
					//order the columns
					if (_leadSelCol > targetCol) {
						startCol = targetCol;
						endCol = _leadSelCol;
					} else {
						startCol = _leadSelCol;
						endCol = targetCol;
					}
				}

				// Inner rows span all columns; only the first row starts at startCol and only the
				// last stops at endCol.
				for (int row = startRow; row <= endRow; row++) {
					int s = 0;
					int f = getColumnCount() - 1;
					if (row == startRow) {
						s = startCol;
					}
					if (row == endRow) {
						f = endCol;
					}
					for (int col = s; col <= f; col++) {
						_selModel.setSelected(row, col, true);
					}
				}

				if (endRow != targetRow || endCol != targetCol) {
					_selModel.setSelected(targetRow, targetCol, true);
				}
				//note we do NOT reset the _leadSel
			}
        

        } else {
            // A plain press on an unselected item makes it the only selection; a press on an
            // already selected item leaves the group as it is until release.
            if (isMouse && isPress) {
                if (!_selModel.isSelected(targetRow, targetCol)) {
                    _selModel.setOnlySelection(targetRow, targetCol);
                    _leadSelRow = targetRow;
                    _leadSelCol = targetCol;
                }
            } else {
                if (isMouse) {
                    if (!SysUtils.isLeftClick((MouseEvent) e)) {
                        return;
                    }
                }
                // allBlank turns false when some cell other than the target is selected, or when
                // the target itself is not; either case needs a reset to the target alone. With A
                // and B selected, releasing on A leaves only A.
                allBlank = true;
                for (int row = 0; row < getRowCount(); row++) {
                    for (int col = 0; col < getColumnCount(); col++) {
                        if ((row == targetRow) && (col == targetCol)) {
                            if (!_selModel.isSelected(row, col)) {
                                allBlank = false;
                                break;
                            }
                            continue;
                        }
                        if (_selModel.isSelected(row, col)) {
                            allBlank = false;
                            break;
                        }
                    }
                }
                // When the target was already the only selected cell, nothing changes and the
                // anchor stays.
                if (!allBlank) {
                    //not blank -- just select one
                    _selModel.setOnlySelection(targetRow, targetCol);
                    _leadSelRow = targetRow;
                    _leadSelCol = targetCol;
                }
            }
        }
    }

    public void clearSelection() {
        // Resetting the anchor makes the next range selection start at the first cell.
        _leadSelRow = 0;
        _leadSelCol = 0;
		if (_selModel != null) {
			_selModel.clearSelection();
		}
        super.clearSelection();
    }

    public ThumbSelectionModel getThumbSelectionModel() {
        return _selModel;
    }

    /**
     * Hit test that counts only the image area (full item width, item height minus text height,
     * from the cell origin) and the centred title strip; space beside the title is blank. With
     * item 136x120 and text 60x16 the image area is 136x104 at the origin.
     */
    public ViewEntry getViewEntryAtPoint(int x, int y) {
        Point p = new Point(x, y);
        int col = columnAtPoint(p);
        int row = rowAtPoint(p);
        if (col < 0 || row < 0) {
            return null;
        }

        Rectangle rect = getCellRect(row, col, false);

        Dimension itemSize = _renderer.getPreferredSizeAt(row, col);
        Dimension textSize = _renderer.getTextSizeAt(row, col);
		// No text size from the renderer means the point counts as blank.
		if (textSize == null) {
			return null;
		}
        Point p2 = rect.getLocation();

        //clean rect
        Rectangle cleanRect = new Rectangle(p2, new Dimension(itemSize.width, itemSize.height - textSize.height));

        //text has to be centered
        Point textCellPoint = new Point(p2.x + itemSize.width / 2 - textSize.width / 2, p2.y + itemSize.height - textSize.height);
        Rectangle textRect = new Rectangle(textCellPoint, textSize);
        if (cleanRect.contains(p) || textRect.contains(p)) {
            return getViewEntryAt(row, col);
        }

        return null;
    }

    public ViewEntry getViewEntryAt(int row, int col) {
        Object o = _model.getValueAt(row, col);
        // Cells whose value is not a ViewEntry, including null, give null.
        return (o instanceof ViewEntry) ? (ViewEntry) o : null;
    }

    public TableCellRenderer getCellRenderer(int row, int column) {
        // One renderer draws every cell.
        return _renderer;
    }

    /**
     * Collects selected ViewEntry values in row-major order, skipping selected cells with other
     * values.
     */
    public List getSelectedItems() {
        List list = new Vector();

        ThumbTableModel model = (ThumbTableModel) getModel();
        Object o;
        for (int row = 0; row < getRowCount(); row++) {
            for (int col = 0; col < getColumnCount(); col++) {
                if (_selModel.isSelected(row, col)) {
                    o = model.getValueAt(row, col);
                    if (o instanceof ViewEntry) {
                        list.add(o);
                    }
                }
            }
        }

        return list;
    }

    /**
     * kind of hacky way to preserve selection through model changes.
     * this guy gets you the id you should look for to find any given viewentry.
     */
    public static ObjectId getViewEntryId(ViewEntry ve) {
        // Places are keyed by a new ObjectId from their server id, others by resource id; without
        // resource info the result is null.
        if (ve.isPlace()) {
            return new ObjectId(ve.getServerInfo().getServerId());
        } else {
            if (ve.getResourceInfo() != null) {
                return ve.getResourceInfo().getResourceId();
            }
        }
        return null;
    }

    /**
     * Selects the cells now holding entries with the same ids as the given ones; items must be
     * ViewEntry objects, entries without an id are printed and skipped, and entries no longer in
     * the model are skipped.
     */
    public void setSelectedItems(List items) {
        ThumbSelectionModel selModel = getThumbSelectionModel();
        selModel.clearSelection();

        for (Iterator it = items.iterator(); it.hasNext(); ) {
            ViewEntry ve = (ViewEntry) it.next();
            ObjectId id = getViewEntryId(ve);
            if (id == null) {
                System.err.println("ThumbTable.setSelectedItems: unexpected selection: " + ve.getName());
                continue;
            }

            ViewEntry newveToSelect = _model.getViewEntry(id);
            if (newveToSelect != null) {
                int row = _model.getRowForEntry(newveToSelect);
                int col = _model.getColumnForEntry(newveToSelect);
                if (row < 0 || col < 0) {
                    continue;
                }

                selModel.setSelected(row, col, true);
            }
        }
    }

    /**
     * Returns the value at the focused cell, or null with no focus.
     */
    public ViewEntry getFocusItem() {
        ThumbSelectionModel selModel = getThumbSelectionModel();

        ThumbSelectionModel.TableIndex focused = selModel.getFocus();
        if (focused != null) {
            return (ViewEntry) _model.getValueAt(focused.row, focused.col);
        }

        return null;
    }

    /**
     * Moves focus to the cell now holding an entry with the same id as focusItem; nothing changes
     * when no such entry or cell is found.
     */
    public void setFocusItem(ViewEntry focusItem) {
        ObjectId id = getViewEntryId(focusItem);
        if (id == null) {
            System.err.println("ThumbTable.setFocusItem: unexpected selection: " + focusItem.getName());
            return;
        }

        ViewEntry newveToSelect = _model.getViewEntry(id);
        if (newveToSelect != null) {
            int row = _model.getRowForEntry(newveToSelect);
            int col = _model.getColumnForEntry(newveToSelect);
            if (row < 0 || col < 0) {
                return;
            }

            getThumbSelectionModel().setFocus(row, col);
        }
    }

    ////////// ComponentListener /////////////////

    public void componentHidden(ComponentEvent e) {
    }

    public void componentMoved(ComponentEvent e) {
    }

    public void componentShown(ComponentEvent e) {
        // Showing runs the same layout as a resize, so the column count is set on first display.
        componentResized(e);
    }

    public void componentResized(ComponentEvent e) {
        // Each column takes 136 pixels plus the margin: width 700 with margin 20 gives 700 / 156 =
        // 4 columns, with a floor of 1.
        int cols = getSize().width / (136 + getColumnModel().getColumnMargin());
        if (cols < 1) {
            cols = 1;
        }
        // Selection and focus are saved as entries before setColumnCount and restored by id
        // afterwards, because cell positions are read from the model again after the change.
        if (cols != _model.getColumnCount()) {
            List selection = getSelectedItems();
            ViewEntry focus = getFocusItem();
            _model.setColumnCount(cols);

            TableColumnModel cm = getColumnModel();
            // Every column but the last gets a fixed width of 136 plus the margin; the last keeps
            // its own width.
            for (int i = 0; i < getColumnCount() - 1; i++) {
                cm.getColumn(i).setPreferredWidth(136 + cm.getColumnMargin());
                cm.getColumn(i).setMaxWidth(136 + cm.getColumnMargin());
            }
            setSelectedItems(selection);

            if (focus != null) {
                setFocusItem(focus);
            }
        }
    }

    /////////////////////// Scrollable overrides ////////////////

    public boolean getScrollableTracksViewportHeight() {
        Component parent = getParent();
        if (parent instanceof JViewport) {
            // When the viewport is taller than the rows, the table fills it, so a press below the
            // last row still reaches the table and clears the selection.
            return ((JViewport) parent).getHeight() > getPreferredSize().height;
        }
        return false;
    }

    public boolean getScrollableTracksViewportWidth() {
        Component parent = getParent();
        if (parent instanceof JViewport) {
            return ((JViewport) parent).getWidth() > getPreferredSize().width;
        }
        return false;
    }

    public int getScrollableBlockIncrement(Rectangle visibleRect, int orientation, int direction) {
        // Block scroll is 80% of a row, e.g. 96 for a row height of 120; unit scroll is half a
        // row.
        return (getRowHeight() * 8) / 10;
    }

    public int getScrollableUnitIncrement(Rectangle visibleRect, int orientation, int direction) {
        return getRowHeight() / 2;
    }

    /////////// Autoscroll overrides ////////////////

    public void autoscroll(Point location) {
        // Calls within AUTOSCROLL_MAX_SPEED of the last step are ignored to limit scrolling speed.
        if (System.currentTimeMillis() - _lastAutoscroll < AUTOSCROLL_MAX_SPEED) {
            return;
        }

        int row = super.rowAtPoint(location);
        int col = 0;

        Rectangle bounds = getBounds();

        // bounds.y is the table's offset in its parent, so location.y + bounds.y is the pointer's
        // visible position; within _margin of the top scrolls up one row, otherwise down one row,
        // clamped to the first and last rows. Column 0 is used because only vertical scrolling is
        // needed.
        if (location.y + bounds.y <= _margin) {
            row = (row < 1) ? 0 : row - 1;
        } else {
            row = (row < getRowCount() - 1) ? row + 1 : row;
        }

        scrollRectToVisible(getCellRect(row, col, true));
        _lastAutoscroll = System.currentTimeMillis();
    }

    public Insets getAutoscrollInsets() {
        Rectangle bounds = getBounds();
        Rectangle parentBounds = getParent().getBounds();
        // Each inset is the distance from a table edge to the matching edge of the parent's bounds
        // plus _margin, giving a _margin-wide band inside the visible area.
        return new Insets(parentBounds.y - bounds.y + _margin, parentBounds.x - bounds.x + _margin, bounds.height - parentBounds.height - parentBounds.y + bounds.y + _margin, bounds.width - parentBounds.width - parentBounds.x + bounds.x + _margin);
    }

}
