package nlk.soup.common;

public class SoupUserPublicInfo
{
}
