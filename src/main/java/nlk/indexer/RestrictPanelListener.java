package nlk.indexer;

public interface RestrictPanelListener
{
}
