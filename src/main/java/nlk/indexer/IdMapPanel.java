package nlk.indexer;

public class IdMapPanel
{
}
