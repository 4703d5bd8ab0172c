package nlk.soup.utils;

public class SoupFilter
{
}
