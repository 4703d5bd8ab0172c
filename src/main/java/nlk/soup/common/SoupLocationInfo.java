package nlk.soup.common;

public class SoupLocationInfo
{
}
