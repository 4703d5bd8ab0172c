package nlk.indexer;

public class RuleSet
{
}
