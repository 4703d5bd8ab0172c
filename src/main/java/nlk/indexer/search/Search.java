package nlk.indexer.search;

public class Search
{
}
