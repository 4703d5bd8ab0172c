/*
 * Renders a table cell holding a Node. Nodes whose first graphical representation uses a
 * TextDrawHandler show as a label of their whitespace-collapsed text, and the others as a
 * MathDrawingComp, with the row grown to fit the drawing.
 */
package nlk.listView.gui;

import java.awt.Component;

import javax.swing.JLabel;
import javax.swing.JTable;
import javax.swing.table.DefaultTableCellRenderer;

import nlk.base.GraphicalNode;
import nlk.base.Node;
import nlk.util.nodeTextHandlers.TextDrawHandler;

public class MathTableCellRenderer extends DefaultTableCellRenderer
{

	public Component getTableCellRendererComponent(JTable table, Object value, boolean isSelected,  boolean hasFocus,  int row, int column)
	{
		// Only the first graphical representation is consulted, so the value must be a Node with
		// at least one.
		Node node = (Node) value;
		GraphicalNode gn = (GraphicalNode) node.getGraphicalRepRefs().nextElement();
		if ( gn.getDrawHandler() instanceof TextDrawHandler )
		{
			// A new label is made on each call. It is opaque only when selected, so unselected
			// cells show the table's own background.
			JLabel renderLabel = new JLabel( cleanup(node.getLabel()) );
			if (isSelected)
			{
				renderLabel.setOpaque(true);
				renderLabel.setBackground(table.getSelectionBackground());
				renderLabel.setForeground(table.getSelectionForeground());
			}

			return renderLabel;
		}else{
			Component graphComp = null;
			graphComp =  new MathDrawingComp(gn);
			
			// Rows only grow: a drawing 40 high in a row of 16 sets the row to 40, while a drawing
			// 12 high leaves it at 16.
			int prefHeight = Math.max(graphComp.getPreferredSize().height, table.getRowHeight(row));
			
			// adjust the table row height if necessary
			if ( table.getRowHeight(row) != prefHeight )
			{
				table.setRowHeight(row, prefHeight);
			}

			return graphComp;
		}
	}

	/**
	 * Collapses each run of whitespace to one space and trims the ends, e.g. "  a   b " becomes "a
	 * b". Null is passed through.
	 */
	private static String cleanup(String str) {
		if (str == null) {
			return null;
		}

		return str.replaceAll("\\s+", " ").trim();
	}
}
