package nlk.indexer;

public class CMScore
{
}
