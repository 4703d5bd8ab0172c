package nlk.IndexServer.index;

public class DBTmpDir
{
}
