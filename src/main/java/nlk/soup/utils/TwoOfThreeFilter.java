package nlk.soup.utils;

public class TwoOfThreeFilter
{
}
