package nlk.indexer;

public class WebSearchResult
{
}
