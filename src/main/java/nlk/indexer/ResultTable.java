package nlk.indexer;

public class ResultTable
{
}
