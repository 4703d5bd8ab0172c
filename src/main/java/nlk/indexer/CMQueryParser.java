package nlk.indexer;

public class CMQueryParser
{
}
