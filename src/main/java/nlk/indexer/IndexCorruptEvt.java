package nlk.indexer;

public class IndexCorruptEvt extends Exception
{
}
