package nlk.soup.utils;

public class NoFilter
{
}
