package nlk.dtclient.gui.treeTable.sorting;

public class TreeTableMouseHandler
{
}
