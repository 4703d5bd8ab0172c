package nlk.dtclient.gui.treeTable;

public interface SelectionListener
{
}
