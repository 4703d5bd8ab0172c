package nlk.IndexServer;

public class IndexServerFeed
{
}
