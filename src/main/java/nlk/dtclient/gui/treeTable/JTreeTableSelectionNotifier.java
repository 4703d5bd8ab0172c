package nlk.dtclient.gui.treeTable;

public class JTreeTableSelectionNotifier
{
}
