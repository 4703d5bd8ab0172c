package nlk.indexer;

public class SearchLocation
{
}
