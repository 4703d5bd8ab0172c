package nlk.soup.common;

public class PublishedSoupClaim
{
}
