/*
 * Draws a Boolean cell as a centered radio button, selected only for Boolean.TRUE, in the table's
 * selection colours when the row is selected.
 */
package nlk.soup.utils;

import java.awt.Component;
import javax.swing.JRadioButton;
import javax.swing.JTable;
import javax.swing.SwingConstants;
import javax.swing.table.TableCellRenderer;

/**
 * Shows a Boolean cell as a radio button (the columns of a row form one choice).
 */
public class RadioButtonTableCellRenderer extends JRadioButton implements TableCellRenderer
{
	public RadioButtonTableCellRenderer()
	{
		setHorizontalAlignment(SwingConstants.CENTER);
	}

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,
	                                               boolean hasFocus, int row, int column)
	{
		setSelected(Boolean.TRUE.equals(value));
		setBackground(isSelected ? table.getSelectionBackground() : table.getBackground());
		setForeground(isSelected ? table.getSelectionForeground() : table.getForeground());
		// A cell that can't be edited is greyed out unless it holds the chosen value, so a fixed
		// choice still shows clearly.
		setEnabled(table.isCellEditable(row, column) || Boolean.TRUE.equals(value));
		return this;
	}
}
