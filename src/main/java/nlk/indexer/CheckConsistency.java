package nlk.indexer;

public class CheckConsistency
{
}
