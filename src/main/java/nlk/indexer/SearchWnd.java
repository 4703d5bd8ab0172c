package nlk.indexer;

public class SearchWnd
{
}
