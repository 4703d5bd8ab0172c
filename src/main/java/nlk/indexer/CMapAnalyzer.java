package nlk.indexer;

public class CMapAnalyzer
{
}
