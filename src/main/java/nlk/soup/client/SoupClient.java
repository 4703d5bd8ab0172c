package nlk.soup.client;

public class SoupClient
{
}
