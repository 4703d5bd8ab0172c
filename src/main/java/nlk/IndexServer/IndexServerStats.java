package nlk.IndexServer;

public class IndexServerStats
{
}
