package nlk.indexer;

public interface IndexListener
{
}
