package nlk.soup.utils;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import javax.swing.AbstractCellEditor;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellEditor;

/**
 * Edits a Boolean cell as a radio button: clicking it chooses it (the value becomes true; the
 * table model clears the other choices of the row).
 */
public class RadioButtonTableCellEditor extends AbstractCellEditor implements TableCellEditor
{
	public RadioButtonTableCellEditor(JTable table)
	{
		_table = table;
		_button.setHorizontalAlignment(SwingConstants.CENTER);
		// A click ends the edit at once, so the table stores the value right away and needs no
		// second click.
		_button.addActionListener(new ActionListener() {
			public void actionPerformed(ActionEvent e) {
				fireEditingStopped();
			}
		});
	}

	public Component getTableCellEditorComponent(JTable table, Object value, boolean isSelected, int row, int column)
	{
		_button.setSelected(Boolean.TRUE.equals(value));
		// Always shown with the selection colour, whether or not the row is selected.
		_button.setBackground(table.getSelectionBackground());
		return _button;
	}

	/** A radio button chosen stays chosen: the value is always true. */
	public Object getCellEditorValue()
	{
		// Clicking a chosen button again still stores true, so a choice can't be cleared from
		// here.
		return Boolean.TRUE;
	}

	public JTable getTable()
	{
		return _table;
	}

	private final JTable _table;
	private final JRadioButton _button = new JRadioButton();
}
