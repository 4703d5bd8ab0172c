package nlk.soup.utils;

public class SoupUtils
{
}
