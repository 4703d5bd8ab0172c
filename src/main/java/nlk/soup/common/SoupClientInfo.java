package nlk.soup.common;

public class SoupClientInfo
{
}
