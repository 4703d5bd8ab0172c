package nlk.indexer.search;

public class GenericSearchWorker
{
}
