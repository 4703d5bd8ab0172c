package nlk.IndexServer;

public class ISRHClient
{
}
