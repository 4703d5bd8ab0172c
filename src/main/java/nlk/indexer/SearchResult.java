package nlk.indexer;

public class SearchResult
{
}
