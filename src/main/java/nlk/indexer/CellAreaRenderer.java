package nlk.indexer;

import java.awt.Component;

import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

/**
 * Shows the CellTextArea of a search result in a table, in the table's selection colours
 * when it is selected.
 */
public class CellAreaRenderer extends DefaultTableCellRenderer
{
	public Component getTableCellRendererComponent(JTable table, Object value,
			boolean isSelected, boolean hasFocus, int row, int column)
	{
		// Values other than a CellTextArea are drawn by the default renderer.
		if (!(value instanceof CellTextArea))
			return super.getTableCellRendererComponent(table, value, isSelected, hasFocus, row, column);
		// A focused cell is drawn in the selection colours too.
		if (isSelected || hasFocus) {
			((CellTextArea) value).setForeground(table.getSelectionForeground());
			((CellTextArea) value).setBackground(table.getSelectionBackground());
		} else {
			((CellTextArea) value).setForeground(table.getForeground());
			((CellTextArea) value).setBackground(table.getBackground());
		}
		// The value itself is the component, so the colours set here stay on it until it is drawn
		// again.
		return ((CellTextArea) value);
	}
}
