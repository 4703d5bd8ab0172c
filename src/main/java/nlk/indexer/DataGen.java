package nlk.indexer;

public class DataGen
{
}
