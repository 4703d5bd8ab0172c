package nlk.indexer;

public class CMIndex
{
}
