package nlk.indexer;

public class ResultTableModel
{
}
