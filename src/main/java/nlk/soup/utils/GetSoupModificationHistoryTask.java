package nlk.soup.utils;

public class GetSoupModificationHistoryTask
{
}
