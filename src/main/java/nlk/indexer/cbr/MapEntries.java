package nlk.indexer.cbr;

public class MapEntries
{
}
