package nlk.indexer;

public interface SearchPanelListener
{
}
