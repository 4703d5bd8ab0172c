package nlk.soup.utils;

public interface GetSoupModificationHistoryTaskHandler
{
}
