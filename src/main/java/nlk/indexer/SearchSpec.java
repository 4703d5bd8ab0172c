package nlk.indexer;

public class SearchSpec
{
}
