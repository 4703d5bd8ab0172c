package nlk.indexer;

public class LocationTableModel
{
}
