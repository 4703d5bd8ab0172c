package nlk.dtclient.gui.treeTable;

import core.util.I18N;
import java.text.DateFormat;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeModel;
import nlk.dtservice.data.message.MessageHeader;

/**
 * The messages of a discussion thread as a tree (replies under the message they answer) with the
 * columns Subject (the tree), From and Date. Each node's user object is a MessageHeader.
 */
public class DTMessagesModel extends DefaultTreeModel implements TreeTableModel
{
	public DTMessagesModel(DefaultMutableTreeNode root)
	{
		super(root);
		I18N i18n = new I18N("nlk.dtclient.encodings.DTPanel");
		_columnNames = new String[] { i18n.getString("columnSubject"), i18n.getString("columnFrom"),
		                              i18n.getString("columnDate") };
	}

	public int getColumnCount()
	{
		return _columnNames.length;
	}

	public String getColumnName(int column)
	{
		// No range check: only 0, 1 and 2 are valid.
		return _columnNames[column];
	}

	public Class getColumnClass(int column)
	{
		// TreeTableModel.class marks column 0 as the tree column.
		return column == 0 ? TreeTableModel.class : String.class;
	}

	public Object getValueAt(Object node, int column)
	{
		Object o = ((DefaultMutableTreeNode)node).getUserObject();
		// Nodes without a MessageHeader, such as a plain root, show empty cells.
		if (!(o instanceof MessageHeader))
			return "";
		MessageHeader h = (MessageHeader)o;
		switch (column)
		{
			case 0:
				return h.getSubject();
			case 1:
				// A message without a sender shows an empty From.
				return h.getSender() == null ? "" : h.getSender().getFullName();
			default:
				// The arrive time is taken as milliseconds since the epoch.
				return _dateFormat.format(new java.util.Date(h.getArriveTime()));
		}
	}

	/** The value the rows are sorted by in a column (dates compare as dates). */
	public Comparable getSortKey(DefaultMutableTreeNode node, int column)
	{
		Object o = node.getUserObject();
		if (column == 2 && o instanceof MessageHeader)
			return new Long(((MessageHeader)o).getArriveTime());
		Object v = getValueAt(node, column);
		// Other columns sort by lower-cased text.
		return v == null ? "" : v.toString().toLowerCase();
	}

	private final String[] _columnNames;
	private final DateFormat _dateFormat = DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT);
}
