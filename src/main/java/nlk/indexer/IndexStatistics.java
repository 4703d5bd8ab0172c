package nlk.indexer;

public class IndexStatistics
{
}
