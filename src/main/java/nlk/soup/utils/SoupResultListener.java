package nlk.soup.utils;

public interface SoupResultListener
{
}
