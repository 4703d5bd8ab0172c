package nlk.soup.common;

public class SoupDTInfo
{
}
