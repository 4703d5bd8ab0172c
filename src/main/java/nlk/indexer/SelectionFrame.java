package nlk.indexer;

public class SelectionFrame
{
}
