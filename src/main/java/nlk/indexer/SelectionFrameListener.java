package nlk.indexer;

public interface SelectionFrameListener
{
}
