package nlk.indexer;

public class CBRSearchResult
{
}
