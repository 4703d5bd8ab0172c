package nlk.indexer;

public class ResourceSearchResult
{
}
