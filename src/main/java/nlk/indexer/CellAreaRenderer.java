package nlk.indexer;

public class CellAreaRenderer
{
}
