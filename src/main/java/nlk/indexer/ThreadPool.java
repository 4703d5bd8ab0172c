package nlk.indexer;

public interface ThreadPool
{
}
