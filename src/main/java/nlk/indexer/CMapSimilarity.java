package nlk.indexer;

public class CMapSimilarity
{
}
