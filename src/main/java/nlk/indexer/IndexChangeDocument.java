package nlk.indexer;

public class IndexChangeDocument
{
}
