package nlk.soup.common;

public class PublishedSoupClaimPublisherInfo
{
}
