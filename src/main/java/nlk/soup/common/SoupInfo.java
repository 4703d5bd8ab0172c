package nlk.soup.common;

public class SoupInfo
{
}
