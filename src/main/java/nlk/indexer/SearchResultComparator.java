package nlk.indexer;

public class SearchResultComparator
{
}
