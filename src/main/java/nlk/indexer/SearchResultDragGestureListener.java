package nlk.indexer;

public class SearchResultDragGestureListener
{
}
