package nlk.util.resourceChoosers;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.FontMetrics;
import java.awt.Image;
import javax.swing.BorderFactory;
import javax.swing.Icon;
import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.UIManager;
import javax.swing.table.TableCellRenderer;

/**
 * Draws a cell of a thumbnail table: the entry's picture (its thumbnail scaled into
 * THUMB_SIZE, else its icon) over its name. A selected entry has its name highlighted; a disabled
 * (cut) entry is greyed. It also tells the size of an entry's drawing and of its name, which the
 * table uses to find where a click falls.
 */
public class ThumbCellRenderer implements TableCellRenderer {

	/** the width and height the picture is scaled into. */
	public static final int THUMB_SIZE = 96;

	/** the width of an entry's drawing. */
	public static final int ITEM_WIDTH = 116;

	private boolean _canEditTitles;

	private JPanel _panel;

	private JLabel _picture;

	private JLabel _text;

	private JTable _table;

	public ThumbCellRenderer(boolean canEditTitles) {
		_canEditTitles = canEditTitles;
		_panel = new JPanel(new BorderLayout());
		_panel.setOpaque(true);
		_picture = new JLabel();
		_picture.setHorizontalAlignment(SwingConstants.CENTER);
		_picture.setPreferredSize(new Dimension(ITEM_WIDTH, THUMB_SIZE + 4));
		_text = new JLabel();
		_text.setHorizontalAlignment(SwingConstants.CENTER);
		_text.setOpaque(true);
		_panel.add(_picture, BorderLayout.CENTER);
		_panel.add(_text, BorderLayout.SOUTH);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
			boolean hasFocus, int row, int column) {
		// The table is kept so that getTextSizeAt can read entries from its model. Before the
		// first cell is drawn, every name counts as empty.
		_table = table;
		_panel.setBackground(table.getBackground());
		boolean selected = false, focus = false;
		// Selection and focus are taken from the ThumbSelectionModel per cell, not from the flags
		// JTable passes. An index the selection model doesn't hold yet counts as unselected.
		if (table instanceof ThumbTable && row < table.getRowCount() && column < table.getColumnCount()) {
			ThumbSelectionModel sm = ((ThumbTable) table).getThumbSelectionModel();
			try {
				selected = sm.isSelected(row, column);
			}
			catch (ArrayIndexOutOfBoundsException e) {
				selected = false;
			}
			ThumbSelectionModel.TableIndex f = sm.getFocus();
			focus = f != null && f.row == row && f.col == column;
		}
		if (!(value instanceof FolderEntry)) {
			_picture.setIcon(null);
			_text.setText("");
			_text.setBackground(table.getBackground());
			_text.setBorder(null);
			return _panel;
		}
		FolderEntry entry = (FolderEntry) value;
		_picture.setIcon(pictureOf(entry));
		_text.setText(entry.getName());
		_text.setBackground(selected ? UIManager.getColor("Table.selectionBackground")
				: table.getBackground());
		Color fg = selected ? UIManager.getColor("Table.selectionForeground") : table.getForeground();
		// A disabled entry is grey whether or not it is selected.
		_text.setForeground(entry.isEnabled() ? fg : Color.GRAY);
		_text.setBorder(focus ? BorderFactory.createLineBorder(Color.GRAY) : null);
		return _panel;
	}

	/** the entry's thumbnail scaled to fit, or its icon. */
	static Icon pictureOf(FolderEntry entry) {
		if (entry instanceof ViewEntry) {
			Icon th = ((ViewEntry) entry).getThumbnail();
			// A thumbnail of width 0 or less falls back to the entry's icon.
			if (th instanceof ImageIcon && th.getIconWidth() > 0) {
				int w = th.getIconWidth(), h = th.getIconHeight();
				if (w > THUMB_SIZE || h > THUMB_SIZE) {
					// The scale fits both sides into 96. For example, 200×100 gives s = min(0.48,
					// 0.96) = 0.48, so 96×48. Math.max keeps a thin side at least 1 pixel: 1000×5
					// gives 96×0, drawn as 96×1.
					double s = Math.min((double) THUMB_SIZE / w, (double) THUMB_SIZE / h);
					return new ImageIcon(((ImageIcon) th).getImage().getScaledInstance(
							Math.max(1, (int) (w * s)), Math.max(1, (int) (h * s)), Image.SCALE_SMOOTH));
				}
				// A thumbnail within 96×96 is shown at its own size and never enlarged.
				return th;
			}
		}
		return entry.getIcon();
	}

	/** the size of the name of the entry at the cell. */
	public Dimension getTextSizeAt(int row, int col) {
		FolderEntry entry = entryAt(row, col);
		FontMetrics fm = _text.getFontMetrics(_text.getFont());
		String name = entry != null && entry.getName() != null ? entry.getName() : "";
		// The width is the name plus 4 pixels, capped at ITEM_WIDTH. A 40-pixel name gives 44; a
		// 150-pixel name gives 116. The height is one line plus 2.
		return new Dimension(Math.min(ITEM_WIDTH, fm.stringWidth(name) + 4), fm.getHeight() + 2);
	}

	/** the size of the drawing of the entry at the cell (picture and name). */
	public Dimension getPreferredSizeAt(int row, int col) {
		Dimension t = getTextSizeAt(row, col);
		// This is the picture area of THUMB_SIZE + 4 = 100 pixels plus the name's height, the same
		// layout as the panel drawn.
		return new Dimension(ITEM_WIDTH, THUMB_SIZE + 4 + t.height);
	}

	private FolderEntry entryAt(int row, int col) {
		if (_table == null)
			return null;
		Object o = _table.getModel().getValueAt(row, col);
		return o instanceof FolderEntry ? (FolderEntry) o : null;
	}

	public boolean canEditTitles() {
		return _canEditTitles;
	}
}
