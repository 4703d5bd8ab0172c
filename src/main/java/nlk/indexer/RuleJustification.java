package nlk.indexer;

public class RuleJustification
{
}
