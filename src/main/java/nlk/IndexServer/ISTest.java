package nlk.IndexServer;

public class ISTest
{
}
