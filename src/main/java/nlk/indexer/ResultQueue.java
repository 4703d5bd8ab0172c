package nlk.indexer;

public class ResultQueue
{
}
