package nlk.IndexServer.index;

public class ChangeIndex
{
}
