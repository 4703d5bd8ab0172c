package nlk.indexer;

public class IdMapCellRenderer
{
}
