package nlk.soup.common;

public class SoupClaim
{
}
