package nlk.indexer;

public class ThreadPoolImpl
{
}
