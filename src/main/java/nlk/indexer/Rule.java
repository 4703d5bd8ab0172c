package nlk.indexer;

public class Rule
{
}
