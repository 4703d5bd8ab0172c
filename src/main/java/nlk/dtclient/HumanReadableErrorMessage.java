package nlk.dtclient;

public class HumanReadableErrorMessage
{
}
