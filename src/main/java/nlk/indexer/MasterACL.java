package nlk.indexer;

public class MasterACL
{
}
