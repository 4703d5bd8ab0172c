package nlk.indexer;

public class FindIndexServers
{
}
