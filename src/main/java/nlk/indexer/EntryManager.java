package nlk.indexer;

public class EntryManager
{
}
