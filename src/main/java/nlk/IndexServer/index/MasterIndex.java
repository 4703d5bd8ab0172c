package nlk.IndexServer.index;

public class MasterIndex
{
}
