package nlk.indexer;

public class ThreadedQuery
{
}
