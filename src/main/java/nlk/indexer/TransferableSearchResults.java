package nlk.indexer;

public class TransferableSearchResults
{
}
