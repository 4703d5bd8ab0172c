package nlk.indexer;

public class CardPanel
{
}
