package nlk.indexer;

public class IndexingDataFrame
{
}
