package nlk.soup.utils;

public class ExceptionsDialog
{
}
