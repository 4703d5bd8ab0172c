package nlk.indexer;

public class IdMap
{
}
