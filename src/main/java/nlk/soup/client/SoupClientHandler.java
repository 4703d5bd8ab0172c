package nlk.soup.client;

public class SoupClientHandler
{
}
