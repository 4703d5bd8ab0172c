package nlk.indexer;

public class CMQuery
{
}
