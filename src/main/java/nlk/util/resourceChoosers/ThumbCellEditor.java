package nlk.util.resourceChoosers;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.AbstractCellEditor;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTable;
import javax.swing.JTextField;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;

/**
 * Edits the name of an entry of a thumbnail table in place (when titles can be edited): the
 * picture stays, the name becomes a text field; Enter ends the edit.
 */
public class ThumbCellEditor extends AbstractCellEditor implements TableCellEditor {

	private boolean _canEditTitles;

	private ThumbTable _table;

	private JPanel _panel;

	private JLabel _picture;

	private JTextField _field;

	public ThumbCellEditor(boolean canEditTitles, ThumbTable table) {
		_canEditTitles = canEditTitles;
		_table = table;
		_panel = new JPanel(new BorderLayout());
		_picture = new JLabel();
		_picture.setHorizontalAlignment(SwingConstants.CENTER);
		// This matches the renderer's picture area (ITEM_WIDTH by THUMB_SIZE + 4), so a cell keeps
		// its size when editing starts.
		_picture.setPreferredSize(new Dimension(ThumbCellRenderer.ITEM_WIDTH,
				ThumbCellRenderer.THUMB_SIZE + 4));
		_field = new JTextField();
		_field.setHorizontalAlignment(SwingConstants.CENTER);
		// Enter commits the name. The table then reads the text through getCellEditorValue and
		// passes it to the model's setValueAt.
		_field.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				stopCellEditing();
			}
		});
		_panel.add(_picture, BorderLayout.CENTER);
		_panel.add(_field, BorderLayout.SOUTH);
	}

	/** the size of a cell's drawing: the picture and one line of name. */
	public Dimension getPreferredSize() {
		return _panel.getPreferredSize();
	}

	/**
	 * The event is not looked at: any way of starting an edit is allowed when titles can be
	 * edited. The model still limits editing to ViewEntry cells.
	 */
	public boolean isCellEditable(java.util.EventObject e) {
		return _canEditTitles;
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected,
			int row, int column) {
		_panel.setBackground(table.getBackground());
		if (value instanceof FolderEntry) {
			_picture.setIcon(ThumbCellRenderer.pictureOf((FolderEntry) value));
			_field.setText(((FolderEntry) value).getName());
		}
		else {
			_picture.setIcon(null);
			_field.setText("");
		}
		return _panel;
	}

	public Object getCellEditorValue() {
		return _field.getText();
	}
}
