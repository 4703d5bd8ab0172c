package nlk.indexer;

public class CellTextArea
{
}
