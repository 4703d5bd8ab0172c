package nlk.soup.common;

public class SoupProposition
{
}
